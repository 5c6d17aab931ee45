/*
 * Extends VideoStreamItem with per-playback state: the current and last interrupted positions,
 * first-frame and prepare timings, the linkshell URI, the actual play URL, a UUID, and a count of
 * quality changes. Each field only stores what callers set; nothing is computed here. toString
 * adds the linkshell URI to the parent's name-and-id text.
 */
package com.ralreren.airjordanplayer.data;

public class VideoStreamItemPrivate extends VideoStreamItem {

    /**
     * Both positions start at 0 until set.
     */
    private long mCurrentPlayPosition = 0L;

    private long mLastInterruptPosition = 0L;

    private long mTimeFirstFrameMs;

    private long mTimePrepareMs;

    /**
     * The two URI strings default to empty, not null. The UUID below stays null until setUUID is
     * called.
     */
    private String mLinkshellUri = "";

    private String mPlayUrl = "";

    private String mUUID = null;

    /**
     * Starts at 0 and changes only through the setter, so callers must read, increment and write
     * it back themselves.
     */
    private int mChangeStreamItemQualityCount = 0;

    public long getTimeFirstFrameMs() {
        return mTimeFirstFrameMs;
    }

    public void setTimeFirstFrameMs(long timeFirstFrameMs) {
        mTimeFirstFrameMs = timeFirstFrameMs;
    }

    public long getTimePrepareMs() {
        return mTimePrepareMs;
    }

    public void setTimePrepareMs(long timePrepareMs) {
        mTimePrepareMs = timePrepareMs;
    }

    public void setCurrentPlayPosition(long mCurrentPlayPosition) {
        this.mCurrentPlayPosition = mCurrentPlayPosition;
    }

    public void setLastInterruptPosition(long mLastInterruptPosition) {
        this.mLastInterruptPosition = mLastInterruptPosition;
    }

    public void setLinkshellUri(String mLinkshellUri) {
        this.mLinkshellUri = mLinkshellUri;
    }

    public long getCurrentPlayPosition() {
        return mCurrentPlayPosition;
    }

    public long getLastInterruptPosition() {
        return mLastInterruptPosition;
    }

    public String getLinkshellUri() {
        return mLinkshellUri;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String UUID) {
        mUUID = UUID;
    }

    public int getChangeStreamItemQualityCount() {
        return mChangeStreamItemQualityCount;
    }

    public void setChangeStreamItemQualityCount(int mChangeStreamItemQualityCount) {
        this.mChangeStreamItemQualityCount = mChangeStreamItemQualityCount;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.mPlayUrl = playUrl;
    }

    @Override
    public String toString() {
        // Builds on the parent's text, so it shows the name, the id and then the linkshell URI.
        return super.toString() + " linkshell uri: " + getLinkshellUri();
    }
}
