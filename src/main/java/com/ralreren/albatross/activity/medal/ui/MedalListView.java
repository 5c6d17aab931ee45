/*
 * Displays the medal list, receiving null when loading failed.
 */
package com.ralreren.albatross.activity.medal.ui;

import com.ralreren.albatross.entity.medal.MedalEntity;

import java.util.List;

public interface MedalListView {
    void showMedals2(List<MedalEntity> medals);
}
