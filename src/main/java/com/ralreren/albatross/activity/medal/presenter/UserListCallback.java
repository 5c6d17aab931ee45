/*
 * Receives one page of users with a flag for more pages, or a failure signal.
 */
package com.ralreren.albatross.activity.medal.presenter;

import com.ralreren.albatross.entity.user.UserBean;

import java.util.List;

public interface UserListCallback {
    void onUsersLoaded(List<UserBean> users, boolean hasNext);

    void onUsersFailed();
}
