/*
 * Holds the player's settings: an app identifier, platform and subplatform IDs for two backends
 * (VRS and live), the CDE port, the API environment, and debug and logging switches. builder()
 * returns a builder that fills one instance field by field. Its create() returns that instance
 * only when the identifier and all four backend IDs are non-blank, and returns null otherwise. The
 * plain getters and setters can still read or change a configuration afterward. The big-data
 * statistics switch is static, so one value is shared by every instance in the process.
 */
package com.ralreren.airjordanplayer.conf;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayerConfiguration implements Serializable {

    /**
     * Being static, this defaults to true, and a change applies to all configurations at once. It
     * is not written when an instance is serialized.
     */
    private static boolean sEnableBigDataStatistic = true;

    private static final String mVersion = "1.0.10";

    private String appIdentifier;

    private String mVrsBackendAssignedPlatformID;
    private String mVrsBackendAssignedSubplatformID;
    private String mLiveBackendAssignedPlatformID;
    private String mLiveBackendAssignedSubplatformID;

    /**
     * The default port is 6990 unless setCdePort or the builder replaces it.
     */
    private int mCdePort = 6990;

    private VideoPlayerApiType apiType;

    private Logger logger = LoggerFactory.getLogger(VideoPlayerConfiguration.class);

    private boolean enableDebug = true;

    private boolean enableLogging = true;

    /**
     * The constructor fills this with a storage path. The builder's enableLogging can replace it
     * with any value, including null.
     */
    private String loggingFilePath;

    public String getmVrsBackendAssignedPlatformID() {
        return mVrsBackendAssignedPlatformID;
    }

    public void setmVrsBackendAssignedPlatformID(String mVrsBackendAssignedPlatformID) {
        this.mVrsBackendAssignedPlatformID = mVrsBackendAssignedPlatformID;
    }

    public String getmVrsBackendAssignedSubplatformID() {
        return mVrsBackendAssignedSubplatformID;
    }

    public void setmVrsBackendAssignedSubplatformID(String mVrsBackendAssignedSubplatformID) {
        this.mVrsBackendAssignedSubplatformID = mVrsBackendAssignedSubplatformID;
    }

    public String getmLiveBackendAssignedPlatformID() {
        return mLiveBackendAssignedPlatformID;
    }

    public void setmLiveBackendAssignedPlatformID(String mLiveBackendAssignedPlatformID) {
        this.mLiveBackendAssignedPlatformID = mLiveBackendAssignedPlatformID;
    }

    public String getmLiveBackendAssignedSubplatformID() {
        return mLiveBackendAssignedSubplatformID;
    }

    public void setmLiveBackendAssignedSubplatformID(String mLiveBackendAssignedSubplatformID) {
        this.mLiveBackendAssignedSubplatformID = mLiveBackendAssignedSubplatformID;
    }

    /**
     * Selects the backend environment. The constructor sets RELEASE as the default.
     */
    public enum VideoPlayerApiType {
        DEVELOP,
        STAGING,
        RELEASE,
    }

    public VideoPlayerApiType getApiType() {
        return apiType;
    }

    public void setApiType(VideoPlayerApiType apiType) {
        this.apiType = apiType;
    }

    public String getLoggingFilePath() {
        return loggingFilePath;
    }

    public void setLoggingFilePath(String loggingFilePath) {
        this.loggingFilePath = loggingFilePath;
    }

    public static boolean isEnableBigDataStatistic() {
        return sEnableBigDataStatistic;
    }

    public static void setEnableBigDataStatistic(boolean enable) {
        VideoPlayerConfiguration.sEnableBigDataStatistic = enable;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public boolean isEnableLogging() {
        return enableLogging;
    }

    public void setEnableLogging(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public int getCdePort() {
        return mCdePort;
    }

    public void setCdePort(int cdePort) {
        mCdePort = cdePort;
    }


    /**
     * Uses the external storage root when its state is MEDIA_MOUNTED and the data directory
     * otherwise. For example, a device whose external storage is unmounted gets the data directory
     * path.
     */
    public VideoPlayerConfiguration() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            loggingFilePath = Environment.getExternalStorageDirectory().toString();
        } else {
            loggingFilePath = Environment.getDataDirectory().toString();
        }
        apiType = VideoPlayerApiType.RELEASE;
    }

    public static VideoPlayerConfigurationBuilder builder() {
        return new VideoPlayerConfigurationBuilder();
    }

    public static class VideoPlayerConfigurationBuilder {
        /**
         * The builder fills this single instance in place, and create() hands out that same
         * object. Builder calls made after create() therefore also change the configuration
         * already returned.
         */
        private VideoPlayerConfiguration mConfiguration = new VideoPlayerConfiguration();

        /**
         * The constructor is package-private, so code outside this package gets a builder through
         * VideoPlayerConfiguration.builder().
         */
        VideoPlayerConfigurationBuilder()  {
        }

        public VideoPlayerConfiguration create() {
            // A missing or blank required value gives null, not an exception, so callers must
            // check the result.
            return isValidConfiguration() ? mConfiguration : null;
        }

        public VideoPlayerConfigurationBuilder appIdentifier(@NonNull String appIdentifier) {
            mConfiguration.appIdentifier = appIdentifier;
            return this;
        }

        public VideoPlayerConfigurationBuilder vrsBackendVoucher(@NonNull String platformId, @NonNull String subplatformId) {
            mConfiguration.mVrsBackendAssignedPlatformID = platformId;
            mConfiguration.mVrsBackendAssignedSubplatformID = subplatformId;
            return this;
        }

        public VideoPlayerConfigurationBuilder liveBackendVoucher(@NonNull String platformId, @NonNull String subplatformId) {
            mConfiguration.mLiveBackendAssignedPlatformID = platformId;
            mConfiguration.mLiveBackendAssignedSubplatformID = subplatformId;
            return this;
        }

        /**
         * The path is stored as given. Passing null replaces the constructor's default path with
         * null.
         */
        public VideoPlayerConfigurationBuilder enableLogging(boolean enable, @Nullable String filePath) {
            mConfiguration.enableLogging = enable;
            mConfiguration.loggingFilePath = filePath;
            return this;
        }

        public VideoPlayerConfigurationBuilder useApi(VideoPlayerApiType type) {
            mConfiguration.apiType = type;
            return this;
        }

        public VideoPlayerConfigurationBuilder enableDebug(boolean enable) {
            mConfiguration.enableDebug = enable;
            return this;
        }

        public VideoPlayerConfigurationBuilder setCdePort(int cdePort) {
            mConfiguration.setCdePort(cdePort);
            return this;
        }

        /**
         * Each of the five strings must be non-null and hold something besides whitespace. For
         * example, an appIdentifier of "  " trims to empty and fails the whole check. The API
         * type, port, debug and logging fields are not checked.
         */
        private boolean isValidConfiguration() {
            return mConfiguration.appIdentifier != null && !mConfiguration.appIdentifier.trim().isEmpty()
                    && mConfiguration.mVrsBackendAssignedPlatformID != null && !mConfiguration.mVrsBackendAssignedPlatformID.trim().isEmpty()
                    && mConfiguration.mVrsBackendAssignedSubplatformID != null && !mConfiguration.mVrsBackendAssignedSubplatformID.trim().isEmpty()
                    && mConfiguration.mLiveBackendAssignedPlatformID != null && !mConfiguration.mLiveBackendAssignedPlatformID.trim().isEmpty()
                    && mConfiguration.mLiveBackendAssignedSubplatformID != null && !mConfiguration.mLiveBackendAssignedSubplatformID.trim().isEmpty();
        }
    }
}
