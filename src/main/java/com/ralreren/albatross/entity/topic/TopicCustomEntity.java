package com.ralreren.albatross.entity.topic;

public class TopicCustomEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
