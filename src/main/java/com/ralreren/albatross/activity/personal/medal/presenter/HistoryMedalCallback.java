/*
 * Receives a loaded page of history medals with a flag telling whether more pages follow, or a
 * failure notice.
 */
package com.ralreren.albatross.activity.personal.medal.presenter;

import com.ralreren.albatross.entity.medal.HistoryMedalEntity;

import java.util.List;

public interface HistoryMedalCallback {
    public void onHistoryMedalsLoaded(List<HistoryMedalEntity> medals, boolean hasNext);
    public void onFailure();
}
