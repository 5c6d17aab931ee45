/*
 * Maps the JSON string keys user_id, avatar_uri and nickname onto same-named fields with getters
 * and setters. @Expose keeps each field when Gson is built to require that annotation, and a key
 * missing from the JSON leaves its field null.
 */
package com.ralreren.albatross.entity.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Author {
    @Expose
    @SerializedName("user_id")
    private String user_id;


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Expose
    @SerializedName("avatar_uri")
    private String avatar_uri;
    @Expose
    @SerializedName("nickname")
    private String nickname;

    public String getAvatar_uri() {
        return avatar_uri;
    }

    public void setAvatar_uri(String avatar_uri) {
        this.avatar_uri = avatar_uri;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
