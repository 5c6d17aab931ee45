package com.ralreren.component.feedback.callback;

/**
 * Called when the contact label of the feedback screen is tapped.
 */
public interface FeedbackCallback {
    void onComplete();
}
