/*
 * Gson model for one notification message about a moment. It carries the moment's id, text and
 * image, the message's own type and content, a time string, and a nested user object. All values
 * are held as received, with no parsing or checks.
 */
package com.ralreren.albatross.entity.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralreren.albatross.entity.user.UserBean;

public class MessageEntity {

    @Expose
    @SerializedName("moment_id")
    private String momentID;
    /**
     * A raw string from the JSON; no time conversion happens here.
     */
    @Expose
    @SerializedName("comments_time")
    private String commentsTime;
    /**
     * Free-form string; this class defines no set of allowed values.
     */
    @Expose
    @SerializedName("message_type")
    private String messageType;
    @Expose
    @SerializedName("moment_content")
    private String momentContent;
    @Expose
    @SerializedName("message_content")
    private String messageContent;
    @Expose
    @SerializedName("moment_image")
    private String momentImage;

    /**
     * Gson fills this nested object using UserBean's own field mapping. It stays null when "user"
     * is absent.
     */
    @Expose
    @SerializedName("user")
    private UserBean user;

    public String getMomentID() {
        return momentID;
    }

    public void setMomentID(String momentID) {
        this.momentID = momentID;
    }

    public String getCommentsTime() {
        return commentsTime;
    }

    public void setCommentsTime(String commentsTime) {
        this.commentsTime = commentsTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMomentContent() {
        return momentContent;
    }

    public void setMomentContent(String momentContent) {
        this.momentContent = momentContent;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMomentImage() {
        return momentImage;
    }

    public void setMomentImage(String momentImage) {
        this.momentImage = momentImage;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
