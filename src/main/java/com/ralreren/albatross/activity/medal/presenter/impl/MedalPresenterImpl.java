/*
 * Connects a MedalListView to a network medal request. load starts a MedalListRequestImpl with
 * this object as its callback, and both outcomes end in showMedals2, with null standing for
 * failure.
 */
package com.ralreren.albatross.activity.medal.presenter.impl;

import com.ralreren.albatross.activity.medal.presenter.MedalListCallback;
import com.ralreren.albatross.activity.medal.presenter.MedalPresenter;
import com.ralreren.albatross.activity.medal.request.MedalListRequest;
import com.ralreren.albatross.activity.medal.request.impl.MedalListRequestImpl;
import com.ralreren.albatross.activity.medal.ui.MedalListView;
import com.ralreren.albatross.entity.medal.MedalEntity;

import java.util.List;

public class MedalPresenterImpl implements MedalPresenter, MedalListCallback {
    private MedalListView view;
    private MedalListRequest request;

    public MedalPresenterImpl(MedalListView view) {
        this.view = view;
        // Each presenter builds its own request, so the request type cannot be swapped from
        // outside.
        this.request = new MedalListRequestImpl();
    }

    @Override
    public void load() {
        request.loadMedals(this);
    }

    @Override
    public void onMedalsLoaded(List<MedalEntity> medals) {
        view.showMedals2(medals);
    }

    @Override
    public void onMedalsFailed() {
        // Failure reaches the view as null, so showMedals2 must treat null as the error or empty
        // case.
        view.showMedals2(null);
    }
}
