/*
 * Models one race or match record read from JSON with Gson: each field's @SerializedName gives the
 * JSON key, and @Expose marks the field for inclusion when the Gson instance is built to skip
 * unannotated fields. Nested JSON objects map to the inner classes: image_uris to ImageUris, and
 * each entry of related_videos to RelatedVideo. A RelatedVideo reuses ImageUris for its own
 * image_uris and maps video_type to VideoType. The class holds no logic; callers read values
 * through the getters after parsing, and the setters can replace any value, including the two
 * lists, in any order.
 */
package com.ralreren.albatross.entity.compertition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * All scalar fields use boxed types or String, so any key missing from the JSON leaves its field
 * null rather than zero or false.
 */
public class RaceDetailEntity {

    @Expose
    @SerializedName("cid")
    private Integer cid;
    @Expose
    @SerializedName("comment_id")
    private String commentId;
    @Expose
    @SerializedName("competition")
    private Boolean competition;
    /**
     * Read from the key "competition"; a separate field reads "is_competition", and nothing here
     * keeps the two in step, so a caller must choose which one to rely on.
     */
    @Expose
    @SerializedName("desc")
    private String desc;
    /**
     * Paired with isHighlights under a different key; both are stored independently and may
     * disagree or be null.
     */
    @Expose
    @SerializedName("highlights")
    private Boolean highlights;
    /**
     * Kept as a String, unlike the Integer id, so the value is passed through as text without
     * numeric parsing.
     */
    @Expose
    @SerializedName("highlights_id")
    private String highlightsId;
    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * Null when the JSON has no image_uris object; otherwise an ImageUris whose two fields may
     * each still be null.
     */
    @Expose
    @SerializedName("image_uris")
    private ImageUris imageUris;
    @Expose
    @SerializedName("is_competition")
    private Boolean isCompetition;
    @Expose
    @SerializedName("is_highlights")
    private Boolean isHighlights;
    /**
     * Read from "is_live", while live reads "live"; the two are separate fields with no rule
     * linking them.
     */
    @Expose
    @SerializedName("is_live")
    private Boolean isLive;
    /**
     * Read from "is_recorded", independent of recorded and recordedId; a true here does not
     * guarantee recordedId is set.
     */
    @Expose
    @SerializedName("is_recorded")
    private Boolean isRecorded;
    @Expose
    @SerializedName("live")
    private Boolean live;
    /**
     * Starts as an empty list, so when live_streams is absent a caller can still iterate without a
     * null check, unless a setter has since stored null.
     */
    @Expose
    @SerializedName("live_streams")
    private List<LiveStream> liveStreams = new ArrayList<>();
    @Expose
    @SerializedName("match_name")
    private String matchName;
    /**
     * Integer status passed through as received; this class gives no meaning to its values and
     * does no range check.
     */
    @Expose
    @SerializedName("match_status")
    private Integer matchStatus;
    @Expose
    @SerializedName("mid")
    private Integer mid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("play_link")
    private String playLink;
    @Expose
    @SerializedName("recorded")
    private Boolean recorded;
    @Expose
    @SerializedName("recorded_id")
    private String recordedId;
    /**
     * Starts empty for the same reason as liveStreams; each element is a RelatedVideo built from
     * one JSON object in the related_videos array.
     */
    @Expose
    @SerializedName("related_videos")
    private List<RelatedVideo> relatedVideos = new ArrayList<>();
    @Expose
    @SerializedName("show_name")
    private String showName;
    @Expose
    @SerializedName("stage")
    private String stage;
    /**
     * Kept as the raw JSON string; any parsing into a date or time is left to callers, and its
     * format is not checked here.
     */
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("time_section")
    private Integer timeSection;

    /**
     *
     * @return
     *     The cid
     */
    public Integer getCid() {
        // Returns null when cid was absent; unboxing that straight into an int throws
        // NullPointerException.
        return cid;
    }

    /**
     *
     * @param cid
     *     The cid
     */
    public void setCid(Integer cid) {
        this.cid = cid;
    }

    /**
     *
     * @return
     *     The commentId
     */
    public String getCommentId() {
        return commentId;
    }

    /**
     *
     * @param commentId
     *     The comment_id
     */
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     *
     * @return
     *     The competition
     */
    public Boolean getCompetition() {
        // Returns a Boolean that is null when the key was missing, so a test written as if
        // (getCompetition()) throws NullPointerException in that case.
        return competition;
    }

    /**
     *
     * @param competition
     *     The competition
     */
    public void setCompetition(Boolean competition) {
        this.competition = competition;
    }

    /**
     *
     * @return
     *     The desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     *
     * @param desc
     *     The desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     *
     * @return
     *     The highlights
     */
    public Boolean getHighlights() {
        return highlights;
    }

    /**
     *
     * @param highlights
     *     The highlights
     */
    public void setHighlights(Boolean highlights) {
        this.highlights = highlights;
    }

    /**
     *
     * @return
     *     The highlightsId
     */
    public String getHighlightsId() {
        return highlightsId;
    }

    /**
     *
     * @param highlightsId
     *     The highlights_id
     */
    public void setHighlightsId(String highlightsId) {
        this.highlightsId = highlightsId;
    }

    /**
     *
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     *     The imageUris
     */
    public ImageUris getImageUris() {
        return imageUris;
    }

    /**
     *
     * @param imageUris
     *     The image_uris
     */
    public void setImageUris(ImageUris imageUris) {
        this.imageUris = imageUris;
    }

    /**
     *
     * @return
     *     The isCompetition
     */
    public Boolean getIsCompetition() {
        return isCompetition;
    }

    /**
     *
     * @param isCompetition
     *     The is_competition
     */
    public void setIsCompetition(Boolean isCompetition) {
        this.isCompetition = isCompetition;
    }

    /**
     *
     * @return
     *     The isHighlights
     */
    public Boolean getIsHighlights() {
        return isHighlights;
    }

    /**
     *
     * @param isHighlights
     *     The is_highlights
     */
    public void setIsHighlights(Boolean isHighlights) {
        this.isHighlights = isHighlights;
    }

    /**
     *
     * @return
     *     The isLive
     */
    public Boolean getIsLive() {
        return isLive;
    }

    /**
     *
     * @param isLive
     *     The is_live
     */
    public void setIsLive(Boolean isLive) {
        this.isLive = isLive;
    }

    /**
     *
     * @return
     *     The isRecorded
     */
    public Boolean getIsRecorded() {
        return isRecorded;
    }

    /**
     *
     * @param isRecorded
     *     The is_recorded
     */
    public void setIsRecorded(Boolean isRecorded) {
        this.isRecorded = isRecorded;
    }

    /**
     *
     * @return
     *     The live
     */
    public Boolean getLive() {
        return live;
    }

    /**
     *
     * @param live
     *     The live
     */
    public void setLive(Boolean live) {
        this.live = live;
    }

    /**
     *
     * @return
     *     The liveStreams
     */
    public List<LiveStream> getLiveStreams() {
        // Returns the list held by this object itself, not a copy, so adding or removing elements
        // through it changes this entity.
        return liveStreams;
    }

    /**
     *
     * @param liveStreams
     *     The live_streams
     */
    public void setLiveStreams(List<LiveStream> liveStreams) {
        // Stores the given reference as is; passing null replaces the empty default and later
        // getLiveStreams calls then return null.
        this.liveStreams = liveStreams;
    }

    /**
     *
     * @return
     *     The matchName
     */
    public String getMatchName() {
        return matchName;
    }

    /**
     *
     * @param matchName
     *     The match_name
     */
    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    /**
     *
     * @return
     *     The matchStatus
     */
    public Integer getMatchStatus() {
        return matchStatus;
    }

    /**
     *
     * @param matchStatus
     *     The match_status
     */
    public void setMatchStatus(Integer matchStatus) {
        this.matchStatus = matchStatus;
    }

    /**
     *
     * @return
     *     The mid
     */
    public Integer getMid() {
        return mid;
    }

    /**
     *
     * @param mid
     *     The mid
     */
    public void setMid(Integer mid) {
        this.mid = mid;
    }

    /**
     *
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     *     The playLink
     */
    public String getPlayLink() {
        return playLink;
    }

    /**
     *
     * @param playLink
     *     The play_link
     */
    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    /**
     *
     * @return
     *     The recorded
     */
    public Boolean getRecorded() {
        return recorded;
    }

    /**
     *
     * @param recorded
     *     The recorded
     */
    public void setRecorded(Boolean recorded) {
        this.recorded = recorded;
    }

    /**
     *
     * @return
     *     The recordedId
     */
    public String getRecordedId() {
        return recordedId;
    }

    /**
     *
     * @param recordedId
     *     The recorded_id
     */
    public void setRecordedId(String recordedId) {
        this.recordedId = recordedId;
    }

    /**
     *
     * @return
     *     The relatedVideos
     */
    public List<RelatedVideo> getRelatedVideos() {
        // Returns the live list, not a copy; changes made through it change this entity.
        return relatedVideos;
    }

    /**
     *
     * @param relatedVideos
     *     The related_videos
     */
    public void setRelatedVideos(List<RelatedVideo> relatedVideos) {
        // Stores the caller's list reference directly, so later changes the caller makes to that
        // list show through here; null is accepted.
        this.relatedVideos = relatedVideos;
    }

    /**
     *
     * @return
     *     The showName
     */
    public String getShowName() {
        return showName;
    }

    /**
     *
     * @param showName
     *     The show_name
     */
    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     *
     * @return
     *     The stage
     */
    public String getStage() {
        return stage;
    }

    /**
     *
     * @param stage
     *     The stage
     */
    public void setStage(String stage) {
        this.stage = stage;
    }

    /**
     *
     * @return
     *     The startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     *
     * @param startTime
     *     The start_time
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     *
     * @return
     *     The timeSection
     */
    public Integer getTimeSection() {
        return timeSection;
    }

    /**
     *
     * @param timeSection
     *     The time_section
     */
    public void setTimeSection(Integer timeSection) {
        this.timeSection = timeSection;
    }

    public class ImageUris {

        @Expose
        @SerializedName("400*225")
        private String _400225;
        @Expose
        @SerializedName("960*540")
        private String _960540;

        /**
         *
         * @return
         *     The _400225
         */
        public String get400225() {
            // Returns the string exactly as read for the "400*225" key, or null if that key was
            // absent.
            return _400225;
        }

        /**
         *
         * @param _400225
         *     The 400*225
         */
        public void set400225(String _400225) {
            this._400225 = _400225;
        }

        /**
         *
         * @return
         *     The _960540
         */
        public String get960540() {
            return _960540;
        }

        /**
         *
         * @param _960540
         *     The 960*540
         */
        public void set960540(String _960540) {
            this._960540 = _960540;
        }

    }

    /**
     * One element of related_videos. Its image_uris uses the same ImageUris class as the race
     * itself, so both expect the same two keys. Like ImageUris, it is a non-static inner class and
     * needs an enclosing RaceDetailEntity when created in Java code.
     */
    public class RelatedVideo {

        /**
         * Boolean availability as received; null if the key is missing.
         */
        @Expose
        @SerializedName("available")
        private Boolean available;
        /**
         * Raw string from create_time, not parsed into a date.
         */
        @Expose
        @SerializedName("create_time")
        private String createTime;
        @Expose
        @SerializedName("image_uris")
        private ImageUris imageUris;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("video_id")
        private String videoId;
        /**
         * Maps video_type as a nested JSON object through VideoType rather than as a plain string.
         */
        @Expose
        @SerializedName("video_type")
        private VideoType videoType;

        /**
         *
         * @return
         *     The available
         */
        public Boolean getAvailable() {
            return available;
        }

        /**
         *
         * @param available
         *     The available
         */
        public void setAvailable(Boolean available) {
            this.available = available;
        }

        /**
         *
         * @return
         *     The createTime
         */
        public String getCreateTime() {
            return createTime;
        }

        /**
         *
         * @param createTime
         *     The create_time
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         *
         * @return
         *     The imageUris
         */
        public ImageUris getImageUris() {
            return imageUris;
        }

        /**
         *
         * @param imageUris
         *     The image_uris
         */
        public void setImageUris(ImageUris imageUris) {
            this.imageUris = imageUris;
        }

        /**
         *
         * @return
         *     The title
         */
        public String getTitle() {
            return title;
        }

        /**
         *
         * @param title
         *     The title
         */
        public void setTitle(String title) {
            this.title = title;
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
        public VideoType getVideoType() {
            return videoType;
        }

        /**
         *
         * @param videoType
         *     The video_type
         */
        public void setVideoType(VideoType videoType) {
            this.videoType = videoType;
        }

    }

    /**
     * Holds a single value under the key "182207"; the underscore prefix exists only because a
     * Java field name cannot begin with a digit. Gson ignores any other keys in that object.
     */
    public class VideoType {

        @Expose
        @SerializedName("182207")
        private String _182207;

        /**
         *
         * @return
         *     The _182207
         */
        public String get182207() {
            // Returns the string read for the "182207" key, or null if the key was absent.
            return _182207;
        }

        /**
         *
         * @param _182207
         *     The 182207
         */
        public void set182207(String _182207) {
            this._182207 = _182207;
        }

    }





}
