/*
 * Connects HistoryMedalView to the history-medal API. A load request goes to MedalHistoryApiImpl
 * with this presenter as the callback, so results come back through onHistoryMedalsLoaded or
 * onFailure. These are forwarded unchanged to the view's list or error display.
 */
package com.ralreren.albatross.activity.personal.medal.presenter.impl;

import com.ralreren.albatross.activity.personal.medal.api.MedalHistoryApi;
import com.ralreren.albatross.activity.personal.medal.api.impl.MedalHistoryApiImpl;
import com.ralreren.albatross.activity.personal.medal.presenter.HistoryMedalCallback;
import com.ralreren.albatross.activity.personal.medal.presenter.HistoryMedalPresenter;
import com.ralreren.albatross.activity.personal.medal.view.HistoryMedalView;
import com.ralreren.albatross.entity.medal.HistoryMedalEntity;

import java.util.List;

public class HistoryMedalPresenterImpl implements HistoryMedalPresenter, HistoryMedalCallback {
    private HistoryMedalView view;
    private MedalHistoryApi api;
    public HistoryMedalPresenterImpl(HistoryMedalView view) {
        this.view = view;
        // Each presenter creates its own API instance, so no request state is shared between
        // presenters.
        api = new MedalHistoryApiImpl();
    }
    @Override
    public void loadHistoryMedals(String userId, int page, int size) {
        // Passing this as the callback routes the asynchronous response back into the two methods
        // below.
        api.loadHistoryMedals(userId, page, size, this);
    }

    @Override
    public void onHistoryMedalsLoaded(List<HistoryMedalEntity> medals, boolean hasNext) {
        view.showHistoryMedals(medals, hasNext);
    }

    @Override
    public void onFailure() {
        view.showLoadError();
    }
}
