/*
 * Receives the result of a medal list load: the medals on success, or a failure signal.
 */
package com.ralreren.albatross.activity.medal.presenter;

import com.ralreren.albatross.entity.medal.MedalEntity;

import java.util.List;

public interface MedalListCallback {
    void onMedalsLoaded(List<MedalEntity> medals);

    void onMedalsFailed();
}
