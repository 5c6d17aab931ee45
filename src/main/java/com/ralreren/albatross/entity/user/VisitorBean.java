/*
 * Collects visitor data for one video: the users who liked, viewed and shared it, three counts,
 * and the video's id and type. writeToParcel writes the three user lists, then the three ints,
 * then two strings, and the Parcel constructor reads them back in that same order, rebuilding each
 * list element with UserBean.CREATOR and so UserBean's own parcel layout.
 */
package com.ralreren.albatross.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VisitorBean implements Parcelable{

    /**
     * The lists start empty, so a freshly built VisitorBean returns non-null lists. Setters and
     * the Parcel constructor can replace them, and createTypedArrayList gives null for a list that
     * was written as null.
     */
    private List<UserBean> liked_users = new ArrayList<>();
    private List<UserBean> viewed_users = new ArrayList<>();
    private List<UserBean> shared_users = new ArrayList<>();
    private int likes;
    private int shares;
    /**
     * likes, shares and views are set separately from the lists, and nothing here keeps a count
     * equal to its list's size.
     */
    private int views;
    private String video_id;
    private String video_type;

    public VisitorBean(){

    }

    protected VisitorBean(Parcel in) {
        liked_users = in.createTypedArrayList(UserBean.CREATOR);
        viewed_users = in.createTypedArrayList(UserBean.CREATOR);
        shared_users = in.createTypedArrayList(UserBean.CREATOR);
        likes = in.readInt();
        shares = in.readInt();
        views = in.readInt();
        video_id = in.readString();
        video_type = in.readString();
    }

    public static final Creator<VisitorBean> CREATOR = new Creator<VisitorBean>() {
        @Override
        public VisitorBean createFromParcel(Parcel in) {
            return new VisitorBean(in);
        }

        @Override
        public VisitorBean[] newArray(int size) {
            return new VisitorBean[size];
        }
    };

    /**
     * Each list getter returns the held list itself, so changes made through it change this bean
     * and what writeToParcel later writes.
     */
    public List<UserBean> getLikedUsers() {
        return liked_users;
    }

    public void setLikedUsers(List<UserBean> liked_users) {
        this.liked_users = liked_users;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public List<UserBean> getSharedUsers() {
        return shared_users;
    }

    public void setSharedUsers(List<UserBean> shared_users) {
        this.shared_users = shared_users;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getVideoId() {
        return video_id;
    }

    public void setVideoId(String video_id) {
        this.video_id = video_id;
    }

    public String getVideoType() {
        return video_type;
    }

    public void setVideoType(String video_type) {
        this.video_type = video_type;
    }

    public List<UserBean> getViewedUsers() {
        return viewed_users;
    }

    public void setViewedUsers(List<UserBean> viewed_users) {
        this.viewed_users = viewed_users;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(liked_users);
        dest.writeTypedList(viewed_users);
        dest.writeTypedList(shared_users);
        dest.writeInt(likes);
        dest.writeInt(shares);
        dest.writeInt(views);
        dest.writeString(video_id);
        dest.writeString(video_type);
    }
}
