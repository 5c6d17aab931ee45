/*
 * One activity item: its ID, its author, a like count and the likes themselves, whether the
 * logged-in user liked it, a cache flag and thumbnail URIs.
 */
package com.ralreren.albatross.entity.activities;

import com.ralreren.albatross.entity.community.LikeBean;
import com.ralreren.albatross.entity.user.UserBean;
import java.util.List;

public class ActivitiesEntity {
    private String id;
    private UserBean author;
    /**
     * likes is a separate int from the momentLikes list, so the two can differ, since nothing here
     * keeps them in step.
     */
    private int likes;
    private List<LikeBean> momentLikes;
    private boolean loginedUserLike;
    /**
     * A plain boolean, so it is false unless set.
     */
    private boolean cache;
    private List<String> thumbnailUris;

    public String getId() {
        return id;
    }

    public UserBean getAuthor() {
        return author;
    }

    public int getLikes() {
        return likes;
    }

    public List<LikeBean> getMomentLikes() {
        return momentLikes;
    }

    public boolean isLoginedUserLike() {
        return loginedUserLike;
    }

    public boolean isCache() {
        return cache;
    }

    public List<String> getThumbnailUris() {
        return thumbnailUris;
    }
}
