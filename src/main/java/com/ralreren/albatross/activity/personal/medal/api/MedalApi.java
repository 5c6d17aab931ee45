/*
 * Contract for loading a user's medal list and handing the result to a MedalCallback.
 */
package com.ralreren.albatross.activity.personal.medal.api;

import com.ralreren.albatross.activity.personal.medal.presenter.MedalCallback;

public interface MedalApi {
    public void loadMedal(String userId, MedalCallback callback);
}
