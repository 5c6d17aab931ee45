package com.ralreren.albatross.share;

import com.ralreren.albatross.entity.user.UserBean;

import java.util.HashMap;

/** Told the outcome of a third-party authorization started by {@link ShareHelper2}. */
public interface ShareCallback {
    boolean onUserInfo(UserBean user);

    boolean onAuthComplete(String platformName, HashMap<String, Object> res);
}
