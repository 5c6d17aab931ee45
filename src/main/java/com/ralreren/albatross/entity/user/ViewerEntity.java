/*
 * Models viewing statistics for one video as parsed by Gson, with counters for views, likes and
 * shares beside lists of the users behind them, keyed by video_id and video_type. Nothing ties
 * each counter to the size of its list, so both are kept exactly as the JSON gives them. The class
 * implements Serializable, and the lists start empty so a missing key still leaves an empty list.
 */
package com.ralreren.albatross.entity.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewerEntity implements Serializable{

    @Expose
    @SerializedName("liked_users")
    private List<UserEntity> likedUsers = new ArrayList<UserEntity>();
    /**
     * Count as received; it is not derived from likedUsers.size() and may differ from it or be
     * null.
     */
    @Expose
    @SerializedName("likes")
    private Integer likes;
    /**
     * Declared as List<Object>, so Gson fills it with its generic forms, such as maps for JSON
     * objects, rather than with UserEntity instances.
     */
    @Expose
    @SerializedName("shared_users")
    private List<Object> sharedUsers = new ArrayList<Object>();
    @Expose
    @SerializedName("shares")
    private Integer shares;
    @Expose
    @SerializedName("video_id")
    private String videoId;
    /**
     * A plain String here, unlike the object-shaped video_type used by related videos in the race
     * entity.
     */
    @Expose
    @SerializedName("video_type")
    private String videoType;
    @Expose
    @SerializedName("viewed_users")
    private List<UserEntity> viewedUsers = new ArrayList<UserEntity>();
    @Expose
    @SerializedName("views")
    private Integer views;

    /**
     *
     * @return
     *     The likedUsers
     */
    public List<UserEntity> getLikedUsers() {
        // Returns the stored list itself, so edits through it change this entity.
        return likedUsers;
    }

    /**
     *
     * @param likedUsers
     *     The liked_users
     */
    public void setLikedUsers(List<UserEntity> likedUsers) {
        this.likedUsers = likedUsers;
    }

    /**
     *
     * @return
     *     The likes
     */
    public Integer getLikes() {
        // Returns null if likes was absent; unboxing it directly throws NullPointerException.
        return likes;
    }

    /**
     *
     * @param likes
     *     The likes
     */
    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    /**
     *
     * @return
     *     The sharedUsers
     */
    public List<Object> getSharedUsers() {
        return sharedUsers;
    }

    /**
     *
     * @param sharedUsers
     *     The shared_users
     */
    public void setSharedUsers(List<Object> sharedUsers) {
        this.sharedUsers = sharedUsers;
    }

    /**
     *
     * @return
     *     The shares
     */
    public Integer getShares() {
        return shares;
    }

    /**
     *
     * @param shares
     *     The shares
     */
    public void setShares(Integer shares) {
        this.shares = shares;
    }

    /**
     *
     * @return
     *     The videoId
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     *
     * @param videoId
     *     The video_id
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     *
     * @return
     *     The videoType
     */
    public String getVideoType() {
        return videoType;
    }

    /**
     *
     * @param videoType
     *     The video_type
     */
    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     *
     * @return
     *     The viewedUsers
     */
    public List<UserEntity> getViewedUsers() {
        return viewedUsers;
    }

    /**
     *
     * @param viewedUsers
     *     The viewed_users
     */
    public void setViewedUsers(List<UserEntity> viewedUsers) {
        // Stores the given list reference without copying; passing null replaces the empty
        // default.
        this.viewedUsers = viewedUsers;
    }

    /**
     *
     * @return
     *     The views
     */
    public Integer getViews() {
        return views;
    }

    /**
     *
     * @param views
     *     The views
     */
    public void setViews(Integer views) {
        this.views = views;
    }


}
