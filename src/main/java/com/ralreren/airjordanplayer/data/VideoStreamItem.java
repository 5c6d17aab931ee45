/*
 * Describes one video to play: its id, name, type, quality name, duration, and a list of
 * StreamInfoItem entries that hold candidate URLs. The preferred URL is resolved lazily: if none
 * was set, the first entry's URL is cached on the first read. validate() relies on this, so an
 * item with an id whose first stream entry has a non-null URL counts as valid even without an
 * explicit preferred URL.
 */
package com.ralreren.airjordanplayer.data;

import com.ralreren.airjordanplayer.error.ErrorInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoStreamItem implements Serializable {

    public enum VideoStreamItemType {
        LIVE,
        VOD,
        STATION,
        ;

        /**
         * Returns the constant's name in upper case. "N/A" appears only for a constant that has no
         * case.
         */
        @Override
        public String toString() {
            String result = "N/A";
            switch (this) {
                case VOD:
                    result = "VOD";
                    break;
                case LIVE:
                    result = "LIVE";
                    break;
                case STATION:
                    result = "STATION";
                    break;
                default:
            }
            return result;
        }
    }

    /**
     * Marks a duration that was never set. The duration field starts with this value.
     */
    public static final int INVALID_DURATION = -1;

    private String name;

    /**
     * Starts as an empty list. It must not be set to null while no preferred URI is set, because
     * getPreferredSchedulingUri then calls size() on it.
     */
    private List<StreamInfoItem> schedulingUriCollection = new ArrayList<>();

    private String id;

    private VideoStreamItemType type;

    private String qualityName;

    /**
     * Both of these start as empty strings, not null.
     */
    private String stationChannelEname = "";

    private String episodeid = "";

    private String preferredSchedulingUri;

    private ErrorInfo errorInfo;

    private boolean isPay = false;

    private int duration = INVALID_DURATION;

    private int requestDuration = 0;

    public int getRequestDuration() {
        return requestDuration;
    }

    public void setRequestDuration(int requestDuration) {
        this.requestDuration = requestDuration;
    }

    public boolean validate() {
        // Calls the getter instead of reading the field, so checking validity can also fill in and
        // cache the preferred URI.
        return id != null && getPreferredSchedulingUri() != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VideoStreamItemType getType() {
        return type;
    }

    public void setType(VideoStreamItemType type) {
        this.type = type;
    }

    public void setSchedulingUriCollection(List<StreamInfoItem> streamInfoItemCollection) {
        this.schedulingUriCollection = streamInfoItemCollection;
    }

    public void setQualityName(String qualityName) {
        this.qualityName = qualityName;
    }

    public String getStationChannelEname() {
        return stationChannelEname;
    }

    public void setStationChannelEname(String stationChannelEname) {
        this.stationChannelEname = stationChannelEname;
    }

    public String getEpisodeid() {
        return episodeid;
    }

    public void setEpisodeid(String episodeid) {
        this.episodeid = episodeid;
    }

    public String getPreferredSchedulingUri() {
        // Only the first entry is used, and its canPlay, isPre and isPay flags are ignored. Once
        // cached, later changes to the list leave the result unchanged until
        // setPreferredSchedulingUri(null) forces another lookup.
        if (preferredSchedulingUri == null && this.getSchedulingUriCollection().size() > 0) {
            setPreferredSchedulingUri(this.getSchedulingUriCollection().get(0).getUrl());
        }
        return preferredSchedulingUri;
    }

    public void setPreferredSchedulingUri(String preferredSchedulingUri) {
        this.preferredSchedulingUri = preferredSchedulingUri;
    }

    public List<StreamInfoItem> getSchedulingUriCollection() {
        return schedulingUriCollection;
    }

    public String getQualityName() {
        return qualityName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPay() {
        return isPay;
    }

    public void setIsPay(boolean pay) {
        isPay = pay;
    }

    @Override
    public String toString() {
        return "VideoStreamItem <" + this.getName() + "," + this.getId() + ">";
    }
}
