/*
 * One like on a moment, recording only the user who gave it. CommunityEntity keeps a list of these
 * in momentLikes.
 */
package com.ralreren.albatross.entity.community;

import com.ralreren.albatross.entity.user.UserBean;

public class LikeBean {
    private UserBean sourceUser;

    public UserBean getSourceUser() {
        return sourceUser;
    }

    public void setSourceUser(UserBean sourceUser) {
        this.sourceUser = sourceUser;
    }
}
