package com.ralreren.component.feedback.model;

/**
 * A contact channel (QQ, 微信, 邮箱, 手机).
 */
public class FeedbackContact {
    private String name;

    public FeedbackContact(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
