/*
 * Binds one match record from JSON through Gson. It maps snake_case keys to camelCase fields,
 * holds a nested ImageUris object and keeps a list of LiveStream entries. Every scalar is boxed,
 * so any missing key leaves null, and unboxing such a result into a primitive throws
 * NullPointerException. Several flags come in pairs under separate keys, each bound on its own,
 * and nothing here keeps a pair in agreement.
 */
package com.ralreren.albatross.entity.compertition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ContentMatchEntity {
    @Expose
    @SerializedName("cid")
    private Integer cid;
    @Expose
    @SerializedName("comment_id")
    private String commentId;
    @Expose
    @SerializedName("competition")
    private Boolean competition;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("highlights")
    private Boolean highlights;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("image_uris")
    private ImageUris imageUris;
    @Expose
    @SerializedName("is_competition")
    private Boolean isCompetition;
    @Expose
    @SerializedName("is_highlights")
    private Boolean isHighlights;
    @Expose
    @SerializedName("is_live")
    private Boolean isLive;
    @Expose
    @SerializedName("is_recorded")
    private Boolean isRecorded;
    @Expose
    @SerializedName("live")
    private Boolean live;
    @Expose
    @SerializedName("live_streams")
    private List<LiveStream> liveStreams = new ArrayList<>();
    @Expose
    @SerializedName("match_name")
    private String matchName;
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
    @Expose
    @SerializedName("show_name")
    private String showName;
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("time_section")
    private Integer timeSection;

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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
     * Returns the stored list, not a copy, so edits through it change this entity.
     */
    public List<LiveStream> getLiveStreams() {
        return liveStreams;
    }

    public void setLiveStreams(List<LiveStream> liveStreams) {
        this.liveStreams = liveStreams;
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

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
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

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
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

    public class ImageUris {

        @Expose
        @SerializedName("400*225")
        private String _400225;
        @Expose
        @SerializedName("960*540")
        private String _960540;

        public String get400225() {
            return _400225;
        }

        public void set400225(String value) {
            this._400225 = value;
        }

        public String get960540() {
            return _960540;
        }

        public void set960540(String value) {
            this._960540 = value;
        }

    }

}
