/*
 * Write-only topic description with a name, a type and a user_id, all Strings set through setters;
 * nothing here reads them back.
 */
package com.ralreren.albatross.entity.topic;

public class TopicModel {
    private String name;
    private String type;
    private String user_id;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
