/*
 * Carries the parameters needed to start playback: resource id and name, media type and user id,
 * plus station channel, episode and pay flags. Instances come either from the constructors or from
 * the fluent builder returned by typed(). The builder's build() runs validate() and yields null
 * when the request is invalid. The class is Serializable, so a request can be passed whole, and
 * the metadata fetch task reads its getters when it is created.
 */
package com.ralreren.airjordanplayer.ui;

import android.support.annotation.NonNull;

import com.ralreren.airjordanplayer.data.VideoStreamItem;

import java.io.Serializable;

/**
 * request播放时应该包含的参数
 */
public class PlayRequest implements Serializable {

    private String resourceIdentifier;
    private String resourceName;
    private VideoStreamItem.VideoStreamItemType mediaType;
    private String userId;
    /**
     * Starts as a new empty string rather than null, so the getter returns an empty value until it
     * is set; episodeId below does the same.
     */
    private String stationChannelEname = new String();

    private String episodeId = new String();

    private boolean isPay = false;

    public PlayRequest(VideoStreamItem.VideoStreamItemType mediaType) {
        setMediaType(mediaType);
    }

    public PlayRequest(@NonNull String resourceId, @NonNull String name, String userId, VideoStreamItem.VideoStreamItemType mediaType) {
        resourceIdentifier = resourceId;
        resourceName = name;
        this.mediaType = mediaType;
        this.userId = userId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    /**
     * Valid means the id is non-null and not blank after trim, and the media type's ordinal lies
     * between LIVE and STATION inclusive, so the check depends on the enum's declaration order.
     * mediaType must be non-null, because its ordinal is read even when the id check has already
     * failed.
     */
    boolean validate() {
        boolean isValidId = (resourceIdentifier != null) && !resourceIdentifier.trim().isEmpty();
        boolean isRightFormat = (mediaType.ordinal() <= VideoStreamItem.VideoStreamItemType.STATION.ordinal() && mediaType.ordinal() >= VideoStreamItem.VideoStreamItemType.LIVE.ordinal());

        return isValidId && isRightFormat;
    }

    public String getResourceIdentifier() {
        return resourceIdentifier;
    }

    public void setResourceIdentifier(String resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public VideoStreamItem.VideoStreamItemType getMediaType() {
        return mediaType;
    }

    public void setMediaType(VideoStreamItem.VideoStreamItemType mediaType) {
        this.mediaType = mediaType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStationChannelEname() {
        return stationChannelEname;
    }

    public void setStationChannelEname(String stationChannelEname) {
        this.stationChannelEname = stationChannelEname;
    }

    public static PlayRequestBuilder typed(@NonNull VideoStreamItem.VideoStreamItemType mediaType) {
        return new PlayRequestBuilder(mediaType);
    }

    public boolean isPay() {
        return isPay;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    @Override
    public String toString() {
        return "PlayRequest{" +
                "resourceIdentifier='" + resourceIdentifier + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", mediaType=" + mediaType +
                ", userId='" + userId + '\'' +
                '}';
    }

    public static class PlayRequestBuilder {
        PlayRequest mPlayRequest;

        PlayRequestBuilder(@NonNull VideoStreamItem.VideoStreamItemType mediaType) {
            mPlayRequest = new PlayRequest(mediaType);
        }

        public PlayRequestBuilder identified(@NonNull String id) {
            mPlayRequest.setResourceIdentifier(id);
            return this;
        }

        public PlayRequestBuilder named(@NonNull String name) {
            mPlayRequest.setResourceName(name);
            return this;
        }

        public PlayRequestBuilder withUserId(@NonNull String userId) {
            mPlayRequest.setUserId(userId);
            return this;
        }

        /**
         * Applies the channel name only if the request already validates, so identified() must be
         * called before this; otherwise the name is dropped and the field stays empty.
         */
        public PlayRequestBuilder stationChannelEname(@NonNull String channelEname) {
            if (mPlayRequest.validate())
                mPlayRequest.setStationChannelEname(channelEname);
            return this;
        }

        /**
         * Returns null rather than throwing when validation fails, so callers must check the
         * result. For example, typed(type).named("x").build() with no id gives null.
         */
        public PlayRequest build() {
            if (!mPlayRequest.validate())
                mPlayRequest = null;
            return mPlayRequest;
        }
    }
}
