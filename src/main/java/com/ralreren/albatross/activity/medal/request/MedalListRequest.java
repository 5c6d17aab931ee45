/*
 * Fetches the medal list and reports the result to a MedalListCallback.
 */
package com.ralreren.albatross.activity.medal.request;

import com.ralreren.albatross.activity.medal.presenter.MedalListCallback;

public interface MedalListRequest {
    void loadMedals(MedalListCallback callback);
}
