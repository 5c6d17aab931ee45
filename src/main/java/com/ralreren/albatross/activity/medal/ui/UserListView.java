/*
 * Displays one page of users and whether another page follows.
 */
package com.ralreren.albatross.activity.medal.ui;

import com.ralreren.albatross.entity.user.UserBean;

import java.util.List;

public interface UserListView {
    void showUsers(List<UserBean> users, boolean hasNext);
}
