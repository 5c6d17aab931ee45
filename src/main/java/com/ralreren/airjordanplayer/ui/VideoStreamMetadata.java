/*
 * A plain holder filled by setters with an id, name, status, timestamp, pay flag, live start time
 * and a map from stream quality to stream item. Only the id, status and map have getters here, and
 * toString shows just the id, the status and the quality keys.
 */
package com.ralreren.airjordanplayer.ui;

import com.ralreren.airjordanplayer.data.StreamQualityType;
import com.ralreren.airjordanplayer.data.VideoStreamItem;

import java.util.HashMap;
import java.util.Map;

/**
 * What the metadata service answered for one resource: its status and a stream item per quality.
 * The status stays "-1" (accepted) when the answer carries none, as STATION answers do.
 */
public class VideoStreamMetadata {
    private String id;
    private String name;
    private String status = "-1";
    private String timestamp;
    private boolean isPay;
    private String liveStartTime;
    /**
     * Final and handed out directly by its getter, so callers fill and read the same map; each
     * quality maps to at most one item.
     */
    private final Map<StreamQualityType, VideoStreamItem> availableQualifiedStreamItems = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public void setLiveStartTime(String liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this object.
     */
    public Map<StreamQualityType, VideoStreamItem> getAvailableQualifiedStreamItems() {
        return availableQualifiedStreamItems;
    }

    @Override
    public String toString() {
        return "VideoStreamMetadata <" + id + "," + status + "," + availableQualifiedStreamItems.keySet() + ">";
    }
}
