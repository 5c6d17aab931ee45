package com.ralreren.albatross.callback;

/**
 * A tap on a comment: its position, the moment's id, the comment's id and the name to reply to.
 */
public interface RecordCallback {
    void onRecord(int commentPosition, String momentId, String commentId, String replyToName);
}
