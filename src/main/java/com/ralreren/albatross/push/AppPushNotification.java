package com.ralreren.albatross.push;

/**
 * The JSON payload of a push: type picks the screen, pushid is the id of its content.
 */
public class AppPushNotification {
    private String type;
    private String pushid;
    private String title;
    private String content;

    public String getType() {
        return type;
    }

    public String getPushid() {
        return pushid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
