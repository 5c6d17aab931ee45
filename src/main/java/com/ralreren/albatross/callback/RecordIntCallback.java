package com.ralreren.albatross.callback;

/**
 * A long press on a comment: the moment's position, the comment's position, its text and its id.
 */
public interface RecordIntCallback {
    void onRecord(int momentPosition, int commentPosition, String message, String commentId);
}
