/*
 * Connects MedalView to the medal API. It passes itself as the callback, then hands the loaded
 * list to the view and picks the list's first entry as the main medal.
 */
package com.ralreren.albatross.activity.personal.medal.presenter.impl;

import com.ralreren.albatross.activity.personal.medal.api.MedalApi;
import com.ralreren.albatross.activity.personal.medal.api.impl.MedalApiImpl;
import com.ralreren.albatross.activity.personal.medal.presenter.MedalCallback;
import com.ralreren.albatross.activity.personal.medal.presenter.MedalPresenter;
import com.ralreren.albatross.activity.personal.medal.view.MedalView;
import com.ralreren.albatross.entity.medal.MedalEntity;

import java.util.List;

public class MedalPresenterImpl implements MedalPresenter, MedalCallback {
    private MedalView view;
    private MedalApi api;
    public MedalPresenterImpl(MedalView view) {
        this.view = view;
        api = new MedalApiImpl();
    }
    @Override
    public void loadMedal(String userId) {
        // The result arrives later through onMedalLoaded; failures also arrive there with a null
        // list.
        api.loadMedal(userId,this);
    }

    @Override
    public void onMedalLoaded(List<MedalEntity> medals) {
        view.showMedals(medals);
        // The first medal becomes the main medal. A null or empty list gives null, which the view
        // shows as the empty state, so [a, b] shows a and [] shows none.
        view.showMainMedal(medals == null || medals.isEmpty() ? null : medals.get(0));
    }

    @Override
    public void onFailure() {

    }
}
