/*
 * Receives a user's medal list, or a failure notice.
 */
package com.ralreren.albatross.activity.personal.medal.presenter;

import com.ralreren.albatross.entity.medal.MedalEntity;

import java.util.List;

public interface MedalCallback {
    public void onMedalLoaded(List<MedalEntity> medals);
    public void onFailure();
}
