/*
 * Holds one moment: its author, text, location, counters, shared item, topics, challenge and
 * thumbnail images, plus two fields used for showing it in a list. It implements MultiItemEntity
 * from the com.chad.library adapter library, whose multi-type adapters call getItemType to choose
 * a layout for each row. The value stays 0 until setItemType is called. The class only stores
 * values and does no parsing, checking or counting of its own.
 */
package com.ralreren.albatross.entity.personal;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralreren.albatross.entity.community.ChallengeItem;
import com.ralreren.albatross.entity.community.LocationBean;
import com.ralreren.albatross.entity.community.Share;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.community.Topic;
import com.ralreren.albatross.entity.user.UserBean;

import java.util.List;

public class MomentDetailBean implements MultiItemEntity {
    /**
     * Starts at 0, the int default, so an item whose type is never set reports 0 to the adapter.
     */
    private int itemType;
    /**
     * Defaults to false; only setDateVisible changes it.
     */
    private boolean isDateVisible;
    private UserBean author;
    private String bucket_name;
    /**
     * comment_count and likes are plain ints set from outside; nothing here keeps them in step
     * with any list of comments or likes.
     */
    private int comment_count;
    private boolean hot;
    private String id;
    private int likes;
    private LocationBean location;
    /**
     * This flag and likes are separate fields, so changing one through its setter leaves the other
     * unchanged and callers must update both.
     */
    private boolean logined_user_like;
    private String message;
    private String object_name;
    private String publish_time;
    /**
     * shared_item, location and challenge_item are single nested beans, each null until its setter
     * fills it.
     */
    private Share shared_item;
    private String type;
    private String uuid;
    /**
     * Lists are stored as given, so each getter returns the same object its setter received and
     * later changes to that list show here; null when never set.
     */
    private List<Topic> relation_topics;
    private ChallengeItem challenge_item;
    private List<ThumbnailImageBean> thumbnail_images;

    public MomentDetailBean() {
    }

    public UserBean getAuthor() {
        return author;
    }

    public void setAuthor(UserBean author) {
        this.author = author;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public boolean isLogined_user_like() {
        return logined_user_like;
    }

    public void setLogined_user_like(boolean logined_user_like) {
        this.logined_user_like = logined_user_like;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getObject_name() {
        return object_name;
    }

    public void setObject_name(String object_name) {
        this.object_name = object_name;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public Share getShared_item() {
        return shared_item;
    }

    public void setShared_item(Share shared_item) {
        this.shared_item = shared_item;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<Topic> getRelation_topics() {
        return relation_topics;
    }
    public ChallengeItem getChallenge_item() {
        return challenge_item;
    }

    public void setChallenge_item(ChallengeItem challenge_item) {
        this.challenge_item = challenge_item;
    }

    /**
     * The adapter reads this for each position; it returns whatever setItemType stored last.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isDateVisible() {
        return isDateVisible;
    }

    public void setDateVisible(boolean dateVisible) {
        isDateVisible = dateVisible;
    }

    public void setRelation_topics(List<Topic> relation_topics) {
        this.relation_topics = relation_topics;
    }

    public List<ThumbnailImageBean> getThumbnail_images() {
        return thumbnail_images;
    }

    public void setThumbnail_images(List<ThumbnailImageBean> thumbnail_images) {
        this.thumbnail_images = thumbnail_images;
    }

    @Override
    public String toString() {
        // Strings appear in single quotes and a null appears as the text null; nested beans and
        // lists print through their own toString.
        return "MomentEntity{" +
                "itemType=" + itemType +
                ", isDateVisible=" + isDateVisible +
                ", author=" + author +
                ", bucket_name='" + bucket_name + '\'' +
                ", comment_count=" + comment_count +
                ", hot=" + hot +
                ", id='" + id + '\'' +
                ", likes=" + likes +
                ", location=" + location +
                ", logined_user_like=" + logined_user_like +
                ", message='" + message + '\'' +
                ", object_name='" + object_name + '\'' +
                ", publish_time='" + publish_time + '\'' +
                ", shared_item=" + shared_item +
                ", type='" + type + '\'' +
                ", uuid='" + uuid + '\'' +
                ", relation_topics=" + relation_topics +
                ", thumbnail_images=" + thumbnail_images +
                '}';
    }
}
