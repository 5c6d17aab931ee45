/*
 * Displays a page of history medals with its more-pages flag, and shows a load error.
 */
package com.ralreren.albatross.activity.personal.medal.view;

import com.ralreren.albatross.entity.medal.HistoryMedalEntity;

import java.util.List;

public interface HistoryMedalView {
    public void showHistoryMedals(List<HistoryMedalEntity> medals, boolean hasNext);
    public void showLoadError();
}
