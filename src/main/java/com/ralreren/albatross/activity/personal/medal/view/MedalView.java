/*
 * Displays the full medal list and the single main medal, which may be null.
 */
package com.ralreren.albatross.activity.personal.medal.view;

import com.ralreren.albatross.entity.medal.MedalEntity;

import java.util.List;

public interface MedalView {
    public void showMedals(List<MedalEntity> medals);
    public void showMainMedal(MedalEntity medal);
}
