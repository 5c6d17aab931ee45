/*
 * A moment in the community feed. It is used as the in-memory model for feed data and as an xUtils
 * draft row, and only the fields marked @Column are stored in that row. The author, counters,
 * comments, likes, attachments, topics and recommendations have no column, so a draft read back
 * from the table has them at their defaults (null, 0 or false). Because it implements
 * MultiItemEntity, a multi-type list adapter calls getItemType to pick a layout, and callers must
 * set that value through setItemType.
 */
package com.ralreren.albatross.entity.community;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralreren.albatross.entity.personal.CommentEntity;
import com.ralreren.albatross.entity.user.UserBean;
import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A moment of the community feed; local drafts are kept in xUtils table "community_draft",
 * keyed by publishTime (their location, share, challenge and thumbnails are rows keyed alike).
 */
@Table(name = "community_draft")
public class CommunityEntity implements MultiItemEntity {
    /**
     * This is the xUtils id column, so two drafts with the same publishTime string map to one row,
     * and the string must be set before a draft is stored.
     */
    @Column(name = "publishTime", isId = true)
    private String publishTime;
    /**
     * This field has no column and no setter, so a draft read back from the table always has a
     * null id. Only reflective filling from feed data gives it a value.
     */
    private String id;
    @Column(name = "type")
    private String type;
    @Column(name = "message")
    private String message;
    @Column(name = "userID")
    private String userID;
    /**
     * This value is stored with the draft, but the class only has a setter for it, so nothing here
     * reads it back.
     */
    @Column(name = "currentType")
    private int currentType;
    /**
     * Both flags are stored with the draft and start as false on a new instance, until setCache or
     * setPublishSuccess changes them.
     */
    @Column(name = "cache")
    private boolean cache;
    @Column(name = "publishSuccess")
    private boolean publishSuccess;
    /**
     * These two strings are stored with the draft, unlike the thumbnail list, which is not a
     * column of this table.
     */
    @Column(name = "bucketName")
    private String bucketName;
    @Column(name = "objectName")
    private String objectName;
    /**
     * No field from here down is an xUtils column, so none of them survive a round trip through
     * the draft table.
     */
    private UserBean author;
    private int likes;
    private int comment_count;
    private List<CommentEntity> comments;
    private List<LikeBean> momentLikes;
    private boolean loginedUserLike;
    private List<ThumbnailImageBean> thumbnailUris;
    private Share sharedItem;
    private LocationBean locationBean;
    private ChallengeItem challenge_item;
    private List<Topic> topics;
    private List<Topic> relationTopics;
    private List<UserBean> recommendUsers;
    /**
     * This list is recursive: each entry is a full CommunityEntity with its own recommendMoments,
     * which may hold further entries.
     */
    private List<CommunityEntity> recommendMoments;
    private boolean always_on_top;
    private boolean noFollow;
    private String title;
    private String description;
    private String coverImageUri;
    private String richEditorType;
    private String lifeshowType;
    private String startTime;
    private String expireTime;
    /** 1: a long message starts collapsed; 0: expanded; -1: expanding opens the detail. */
    private int contentExpandStatus = 1;
    /**
     * This field is not a column. It starts at 0, so every moment shares layout type 0 until a
     * caller assigns another value.
     */
    private int itemType;

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean isPublishSuccess() {
        return publishSuccess;
    }

    public void setPublishSuccess(boolean publishSuccess) {
        this.publishSuccess = publishSuccess;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public UserBean getAuthor() {
        return author;
    }

    public void setAuthor(UserBean author) {
        this.author = author;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setComments(List<CommentEntity> comments) {
        this.comments = comments;
    }

    public List<CommentEntity> getComments() {
        return comments;
    }

    public List<LikeBean> getMomentLikes() {
        return momentLikes;
    }

    public void setMomentLikes(List<LikeBean> momentLikes) {
        this.momentLikes = momentLikes;
    }

    public boolean isLoginedUserLike() {
        return loginedUserLike;
    }

    public void setLoginedUserLike(boolean loginedUserLike) {
        this.loginedUserLike = loginedUserLike;
    }

    public List<ThumbnailImageBean> getThumbnailUris() {
        return thumbnailUris;
    }

    public void setThumbnailUris(List<ThumbnailImageBean> thumbnailUris) {
        this.thumbnailUris = thumbnailUris;
    }

    public Share getSharedItem() {
        return sharedItem;
    }

    public void setSharedItem(Share sharedItem) {
        this.sharedItem = sharedItem;
    }

    public LocationBean getLocationBean() {
        return locationBean;
    }

    public void setLocationBean(LocationBean locationBean) {
        this.locationBean = locationBean;
    }

    public ChallengeItem getChallenge_item() {
        return challenge_item;
    }

    public void setChallenge_item(ChallengeItem challenge_item) {
        this.challenge_item = challenge_item;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public List<Topic> getRelationTopics() {
        return relationTopics;
    }

    public List<UserBean> getRecommendUsers() {
        return recommendUsers;
    }

    public void setRecommendUsers(List<UserBean> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }

    public List<CommunityEntity> getRecommendMoments() {
        return recommendMoments;
    }

    public void setRecommendMoments(List<CommunityEntity> recommendMoments) {
        this.recommendMoments = recommendMoments;
    }

    /**
     * This field has no setter here. It keeps whatever the reflective fill gave it, and is false
     * otherwise.
     */
    public boolean isAlways_on_top() {
        return always_on_top;
    }

    /**
     * This value is write-only here, because the class has no getter for noFollow.
     */
    public void setNoFollow(boolean noFollow) {
        this.noFollow = noFollow;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverImageUri() {
        return coverImageUri;
    }

    public String getRichEditorType() {
        return richEditorType;
    }

    public String getLifeshowType() {
        return lifeshowType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getContentExpandStatus() {
        return contentExpandStatus;
    }

    public void setContentExpandStatus(int contentExpandStatus) {
        this.contentExpandStatus = contentExpandStatus;
    }

    /**
     * The multi-item adapter calls this to choose a row layout, and it returns the value last
     * passed to setItemType.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
