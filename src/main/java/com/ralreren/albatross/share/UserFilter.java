/*
 * Predicate that decides whether a given UserBean is accepted.
 */
package com.ralreren.albatross.share;

import com.ralreren.albatross.entity.user.UserBean;

public interface UserFilter {
    boolean accept(UserBean userBean);
}
