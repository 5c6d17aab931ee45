/*
 * Holds a user's fan, follow and moment counts together with the user id. The counts are plain
 * ints that read as 0 when unset, and the class does not implement Parcelable or Serializable or
 * check the counts.
 */
package com.ralreren.albatross.entity.user;

public class UserRelationBean {

    private int user_fan_count;
    private int user_follow_count;
    private String user_id;
    private int user_moment_count;

    public int getUser_fan_count() {
        return user_fan_count;
    }

    public void setUser_fan_count(int user_fan_count) {
        this.user_fan_count = user_fan_count;
    }

    public int getUser_follow_count() {
        return user_follow_count;
    }

    public void setUser_follow_count(int user_follow_count) {
        this.user_follow_count = user_follow_count;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getUser_moment_count() {
        return user_moment_count;
    }

    public void setUser_moment_count(int user_moment_count) {
        this.user_moment_count = user_moment_count;
    }
}
