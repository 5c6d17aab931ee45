/*
 * Fetches one page of users for an id and reports the result to a UserListCallback.
 */
package com.ralreren.albatross.activity.medal.request;

import com.ralreren.albatross.activity.medal.presenter.UserListCallback;

public interface GrantUsersRequest {
    void loadGrantUsers(String id, int page, int pageSize, UserListCallback callback);
}
