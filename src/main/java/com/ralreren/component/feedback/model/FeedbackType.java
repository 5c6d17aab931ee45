package com.ralreren.component.feedback.model;

/**
 * A problem type the user can tick; its id goes into feedType.
 */
public class FeedbackType {
    private String id;
    private String name;

    public FeedbackType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
