/*
 * Links a UserListView to the grant-users request. loadUsers forwards the id, page and size to a
 * GrantUsersRequestImpl with this object as its callback, and the reply goes straight to
 * showUsers.
 */
package com.ralreren.albatross.activity.medal.presenter.impl;

import com.ralreren.albatross.activity.medal.presenter.UserListCallback;
import com.ralreren.albatross.activity.medal.presenter.UserPresenter;
import com.ralreren.albatross.activity.medal.request.GrantUsersRequest;
import com.ralreren.albatross.activity.medal.request.impl.GrantUsersRequestImpl;
import com.ralreren.albatross.activity.medal.ui.UserListView;
import com.ralreren.albatross.entity.user.UserBean;

import java.util.List;

public class UserPresenterImpl implements UserPresenter, UserListCallback {

    private UserListView view;
    private GrantUsersRequest request;

    public UserPresenterImpl(UserListView view) {
        this.view = view;
        this.request = new GrantUsersRequestImpl();
    }

    @Override
    public void onUsersLoaded(List<UserBean> users, boolean hasNext) {
        view.showUsers(users, hasNext);
    }

    @Override
    public void onUsersFailed() {
        // Failure shows as a null list with hasNext false, which tells the view there is no
        // further page to ask for.
        view.showUsers(null, false);
    }

    @Override
    public void loadUsers(String id, int CurrentPageIndex, int pageSize) {
        // The page index and size pass through unchanged; the request sends them as the page and
        // size query parameters.
        request.loadGrantUsers(id, CurrentPageIndex, pageSize, this);
    }
}
