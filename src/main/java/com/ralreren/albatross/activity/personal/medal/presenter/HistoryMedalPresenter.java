/*
 * Starts loading a given page of a user's history medals.
 */
package com.ralreren.albatross.activity.personal.medal.presenter;

public interface HistoryMedalPresenter {
    public void loadHistoryMedals(String userId, int page, int size);
}
