package com.ralreren.albatross.custom;

/**
 * Told by {@link FristSplashLayout} which page is shown after a swipe settles.
 */
public interface PageChangeListener {
    void onPageSelected(int page);
}
