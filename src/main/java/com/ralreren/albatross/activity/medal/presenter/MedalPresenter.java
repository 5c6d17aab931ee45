/*
 * Starts loading the medal list for the screen that owns it.
 */
package com.ralreren.albatross.activity.medal.presenter;

public interface MedalPresenter {
    void load();
}
