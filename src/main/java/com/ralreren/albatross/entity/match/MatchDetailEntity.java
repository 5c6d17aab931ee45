/*
 * Gson model for the detail of one match: identifiers, names, status and timing, flags for
 * competition, highlights, live and recorded states, a play link, the live streams and the related
 * videos. Nested RelatedVideo, VideoType and ImageUris classes describe the video list and the
 * image references, and ImageUris is used both by the match itself and by each related video. The
 * class and its nested types are Serializable, so a parsed detail can pass through Java
 * serialisation whole. Fields are plain holders; nothing here checks one value against another or
 * derives one from another.
 */
package com.ralreren.albatross.entity.match;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchDetailEntity implements Serializable {

    /**
     * cid, mid and id are separate string identifiers; no link between them is enforced here.
     */
    @SerializedName("cid")
    @Expose
    private String cid;
    @SerializedName("comment_id")
    @Expose
    private String commentId;
    /**
     * Boolean wrappers stay null when their key is absent, and unboxing one in a condition such as
     * if (getCompetition()) then throws NullPointerException; comparing with Boolean.TRUE avoids
     * that.
     */
    @SerializedName("competition")
    @Expose
    private Boolean competition;
    @SerializedName("desc")
    @Expose
    private String desc;
    /**
     * highlights and is_highlights are separate JSON keys held in separate fields, as are
     * competition/is_competition, live/is_live and recorded/is_recorded. Nothing keeps each pair
     * in step, so reading one says nothing about the other.
     */
    @SerializedName("highlights")
    @Expose
    private Boolean highlights;
    @SerializedName("highlights_id")
    @Expose
    private String highlightsId;
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * The same ImageUris type that RelatedVideo uses, so both read the keys 400*225 and 960*540.
     */
    @SerializedName("image_uris")
    @Expose
    private ImageUris imageUris;

    @SerializedName("is_competition")
    @Expose
    private Boolean isCompetition;
    @SerializedName("is_highlights")
    @Expose
    private Boolean isHighlights;
    @SerializedName("is_live")
    @Expose
    private Boolean isLive;
    @SerializedName("is_recorded")
    @Expose
    private Boolean isRecorded;
    @SerializedName("live")
    @Expose
    private Boolean live;
    /**
     * The key logined_user_order feeds the field isLoginedUserOrder, which is read by
     * getisLoginedUserOrder() and written by setLoginedUserOrder(). Because the two accessor names
     * differ in form, bean-based tools do not see them as one property.
     */
    @SerializedName("logined_user_order")
    @Expose
    private Boolean isLoginedUserOrder;

    /**
     * Starts as an empty list under the no-argument constructor, so a missing live_streams key
     * leaves an empty list; setLiveStreamEntities(null) makes it null.
     */
    @SerializedName("live_streams")
    @Expose
    private List<LiveStreamEntity> liveStreamEntities = new ArrayList<LiveStreamEntity>();

    @SerializedName("match_name")
    @Expose
    private String matchName;
    /**
     * An Integer that is null when absent. Its values can be compared with
     * MatchDetailStatus.getAsInt(), for example 1 for PLAYING, but unboxing a null throws
     * NullPointerException.
     */
    @SerializedName("match_status")
    @Expose
    private Integer matchStatus;
    @SerializedName("mid")
    @Expose
    private String mid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("play_link")
    @Expose
    private String playLink;
    @SerializedName("recorded")
    @Expose
    private Boolean recorded;
    @SerializedName("recorded_id")
    @Expose
    private String recordedId;

    /**
     * RelatedVideo is a non-static inner class, so an element created outside Gson needs an
     * enclosing MatchDetailEntity, as detail.new RelatedVideo().
     */
    @SerializedName("related_videos")
    @Expose
    private List<RelatedVideo> relatedVideos = new ArrayList<RelatedVideo>();

    @SerializedName("show_name")
    @Expose
    private String showName;
    @SerializedName("stage")
    @Expose
    private String stage;
    /**
     * Held as the String sent; no parsing or time-zone handling happens here.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;
    /**
     * An Integer kept as sent, and null when the key is missing.
     */
    @SerializedName("time_section")
    @Expose
    private Integer timeSection;

    public Boolean getisLoginedUserOrder() {
        return isLoginedUserOrder;
    }

    public void setLoginedUserOrder(Boolean isLoginedUserOrder) {
        this.isLoginedUserOrder = isLoginedUserOrder;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public Boolean getCompetition() {
        return competition;
    }

    public void setCompetition(Boolean competition) {
        this.competition = competition;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Boolean getHighlights() {
        return highlights;
    }

    public void setHighlights(Boolean highlights) {
        this.highlights = highlights;
    }

    public String getHighlightsId() {
        return highlightsId;
    }

    public void setHighlightsId(String highlightsId) {
        this.highlightsId = highlightsId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImageUris getImageUris() {
        return imageUris;
    }

    public void setImageUris(ImageUris imageUris) {
        this.imageUris = imageUris;
    }

    public Boolean getIsCompetition() {
        return isCompetition;
    }

    public void setIsCompetition(Boolean isCompetition) {
        this.isCompetition = isCompetition;
    }

    public Boolean getIsHighlights() {
        return isHighlights;
    }

    public void setIsHighlights(Boolean isHighlights) {
        this.isHighlights = isHighlights;
    }

    public Boolean getIsLive() {
        return isLive;
    }

    public void setIsLive(Boolean isLive) {
        this.isLive = isLive;
    }

    public Boolean getIsRecorded() {
        return isRecorded;
    }

    public void setIsRecorded(Boolean isRecorded) {
        this.isRecorded = isRecorded;
    }

    public Boolean getLive() {
        return live;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this entity;
     * getRelatedVideos() behaves the same way.
     */
    public List<LiveStreamEntity> getLiveStreamEntities() {
        return liveStreamEntities;
    }

    public void setLiveStreamEntities(List<LiveStreamEntity> liveStreamEntities) {
        this.liveStreamEntities = liveStreamEntities;
    }

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public Integer getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(Integer matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public Boolean getRecorded() {
        return recorded;
    }

    public void setRecorded(Boolean recorded) {
        this.recorded = recorded;
    }

    public String getRecordedId() {
        return recordedId;
    }

    public void setRecordedId(String recordedId) {
        this.recordedId = recordedId;
    }

    public List<RelatedVideo> getRelatedVideos() {
        return relatedVideos;
    }

    public void setRelatedVideos(List<RelatedVideo> relatedVideos) {
        this.relatedVideos = relatedVideos;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Integer getTimeSection() {
        return timeSection;
    }

    public void setTimeSection(Integer timeSection) {
        this.timeSection = timeSection;
    }

    /**
     * Binds only the single key 182207, so Gson skips any other keys inside a video_type object.
     * The accessors are named after that key because a Java identifier cannot begin with a digit.
     */
    public class VideoType implements Serializable {

        @SerializedName("182207")
        @Expose
        private String value182207;

        /**
         *
         * @return
         * The value182207
         */
        public String get182207() {
            return value182207;
        }

        /**
         *
         * @param value182207
         * The 182207
         */
        public void set182207(String value182207) {
            this.value182207 = value182207;
        }

    }

    /**
     * One entry of related_videos, with its own availability flag, creation time, title, id,
     * images and VideoType. The nested ImageUris and VideoType objects are null when their keys
     * are absent.
     */
    public class RelatedVideo implements Serializable {

        @SerializedName("available")
        @Expose
        private Boolean available;
        @SerializedName("create_time")
        @Expose
        private String createTime;
        @SerializedName("image_uris")
        @Expose
        private ImageUris imageUris;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("video_id")
        @Expose
        private String videoId;
        @SerializedName("video_type")
        @Expose
        private VideoType videoType;

        /**
         *
         * @return
         * The available
         */
        public Boolean getAvailable() {
            return available;
        }

        /**
         *
         * @param available
         * The available
         */
        public void setAvailable(Boolean available) {
            this.available = available;
        }

        /**
         *
         * @return
         * The createTime
         */
        public String getCreateTime() {
            return createTime;
        }

        /**
         *
         * @param createTime
         * The create_time
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         *
         * @return
         * The imageUris
         */
        public ImageUris getImageUris() {
            return imageUris;
        }

        /**
         *
         * @param imageUris
         * The image_uris
         */
        public void setImageUris(ImageUris imageUris) {
            this.imageUris = imageUris;
        }

        /**
         *
         * @return
         * The title
         */
        public String getTitle() {
            return title;
        }

        /**
         *
         * @param title
         * The title
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         *
         * @return
         * The videoId
         */
        public String getVideoId() {
            return videoId;
        }

        /**
         *
         * @param videoId
         * The video_id
         */
        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        /**
         *
         * @return
         * The videoType
         */
        public VideoType getVideoType() {
            return videoType;
        }

        /**
         *
         * @param videoType
         * The video_type
         */
        public void setVideoType(VideoType videoType) {
            this.videoType = videoType;
        }

    }

    /**
     * The keys contain an asterisk, which cannot appear in Java names, so the fields and accessors
     * use the digits alone; for example, 400*225 becomes image400225 and get400225().
     */
    public class ImageUris implements Serializable {

        @SerializedName("400*225")
        @Expose
        private String image400225;
        @SerializedName("960*540")
        @Expose
        private String image960540;

        /**
         *
         * @return
         * The image400225
         */
        public String get400225() {
            return image400225;
        }

        /**
         *
         * @param image400225
         * The 400*225
         */
        public void set400225(String image400225) {
            this.image400225 = image400225;
        }

        /**
         *
         * @return
         * The image960540
         */
        public String get960540() {
            return image960540;
        }

        /**
         *
         * @param image960540
         * The 960*540
         */
        public void set960540(String image960540) {
            this.image960540 = image960540;
        }

    }
}
