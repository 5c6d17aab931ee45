/*
 * Holds a user id and a nickname, exposed through getters only; nothing in the class sets them.
 */
package com.ralreren.albatross.entity.search;

public class SearchUserEntity {
    private String userId;
    private String nickname;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
