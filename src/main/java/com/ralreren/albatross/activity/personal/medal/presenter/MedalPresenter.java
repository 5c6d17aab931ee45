/*
 * Starts loading a user's current medals.
 */
package com.ralreren.albatross.activity.personal.medal.presenter;

public interface MedalPresenter {
    public void loadMedal(String userId);
}
