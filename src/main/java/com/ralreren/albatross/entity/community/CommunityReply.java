/*
 * An outgoing reply with five string fields that can only be set. There are no getters, so the
 * values can only be read back reflectively, and any field left unset stays null.
 */
package com.ralreren.albatross.entity.community;

public class CommunityReply {
    private String content;
    private String momentID;
    private String targetCommentID;
    private String userID;
    private String uuid;

    public void setContent(String content) {
        this.content = content;
    }

    public void setMomentID(String momentID) {
        this.momentID = momentID;
    }

    public void setTargetCommentID(String targetCommentID) {
        this.targetCommentID = targetCommentID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
