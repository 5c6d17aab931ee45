/*
 * Contract for loading one page of a user's history medals and reporting the outcome through a
 * HistoryMedalCallback.
 */
package com.ralreren.albatross.activity.personal.medal.api;

import com.ralreren.albatross.activity.personal.medal.presenter.HistoryMedalCallback;

public interface MedalHistoryApi {
    public void loadHistoryMedals(String userId, int page, int size, HistoryMedalCallback callback);
}
