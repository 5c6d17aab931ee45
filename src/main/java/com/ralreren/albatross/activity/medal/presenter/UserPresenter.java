/*
 * Requests one page of users for the given id and page size.
 */
package com.ralreren.albatross.activity.medal.presenter;

public interface UserPresenter {
    void loadUsers(String id, int CurrentPageIndex, int pageSize);
}
