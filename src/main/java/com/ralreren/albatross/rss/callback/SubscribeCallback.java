package com.ralreren.albatross.rss.callback;

/**
 * Result of subscribing to or unsubscribing from a match reminder.
 */
public interface SubscribeCallback {
    void onSuccess();

    /** errorCode 2: the 50-reservation limit is reached. */
    void onFailure(int errorCode);
}
