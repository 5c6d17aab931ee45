/*
 * Gson model for one live stream of a match: an id, a name, a status string and a nested set of
 * image references. The entity and its nested LiveImages are Serializable, so a parsed stream can
 * pass through Java serialisation whole. The MatchDetailStatus enum pairs three match states with
 * integer codes.
 */
package com.ralreren.albatross.entity.match;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveStreamEntity implements Serializable {

    /**
     * Codes are read through getAsInt(). No reverse lookup exists here, so turning an int such as
     * 1 into PLAYING means comparing it against each constant's getAsInt().
     */
    public enum MatchDetailStatus {
        UNSTARTED(0),      // 未开始
        PLAYING(1),        // 开始
        FINISHED(2);       // 结束
        ;

        /**
         * The integer code passed to each constant's constructor; for example, FINISHED stores 2.
         */
        private int value;

        MatchDetailStatus(int value) {
            this.value = value;
        }

        public int getAsInt() {
            return value;
        }
    }

    @SerializedName("live_id")
    @Expose
    private String liveId;

    @SerializedName("live_images")
    @Expose
    private LiveImages liveImages;

    @SerializedName("live_name")
    @Expose
    private String liveName;

    /**
     * Kept as the String the server sends; nothing in this class converts it to MatchDetailStatus.
     */
    @SerializedName("live_status")
    @Expose
    private String liveStatus;

    /**
     *
     * @return
     * The liveId
     */
    public String getLiveId() {
        return liveId;
    }

    /**
     *
     * @param liveId
     * The live_id
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     *
     * @return
     * The liveImages
     */
    public LiveImages getLiveImages() {
        return liveImages;
    }

    /**
     *
     * @param liveImages
     * The live_images
     */
    public void setLiveImages(LiveImages liveImages) {
        this.liveImages = liveImages;
    }

    /**
     *
     * @return
     * The liveName
     */
    public String getLiveName() {
        return liveName;
    }

    /**
     *
     * @param liveName
     * The live_name
     */
    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    /**
     *
     * @return
     * The liveStatus
     */
    public String getLiveStatus() {
        return liveStatus;
    }

    /**
     *
     * @param liveStatus
     * The live_status
     */
    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    /**
     * A non-static inner class: outside Gson, an instance is made from an enclosing object, as
     * stream.new LiveImages(). Java serialisation of it also writes that enclosing
     * LiveStreamEntity.
     */
    public class LiveImages implements Serializable {

        /**
         * Each field binds to the key in its annotation, and the Java name is that key with
         * underscores removed, so pic1_746_419 becomes pic1746419. A field can be renamed without
         * changing the JSON only while its annotation stays the same.
         */
        @SerializedName("pic1_746_419")
        @Expose
        private String pic1746419;
        @SerializedName("pic2_960_540")
        @Expose
        private String pic2960540;
        @SerializedName("pic3_400_225")
        @Expose
        private String pic3400225;
        @SerializedName("pic4_160_90")
        @Expose
        private String pic416090;

        /**
         *
         * @return
         * The pic3400225
         */
        public String getPic3400225() {
            return pic3400225;
        }

        /**
         *
         * @param pic3400225
         * The pic3_400_225
         */
        public void setPic3400225(String pic3400225) {
            this.pic3400225 = pic3400225;
        }

        /**
         *
         * @return
         * The pic2960540
         */
        public String getPic2960540() {
            return pic2960540;
        }

        /**
         *
         * @param pic2960540
         * The pic2_960_540
         */
        public void setPic2960540(String pic2960540) {
            this.pic2960540 = pic2960540;
        }

        /**
         *
         * @return
         * The pic1746419
         */
        public String getPic1746419() {
            return pic1746419;
        }

        /**
         *
         * @param pic1746419
         * The pic1_746_419
         */
        public void setPic1746419(String pic1746419) {
            this.pic1746419 = pic1746419;
        }

        /**
         *
         * @return
         * The pic416090
         */
        public String getPic416090() {
            return pic416090;
        }

        /**
         *
         * @param pic416090
         * The pic4_160_90
         */
        public void setPic416090(String pic416090) {
            this.pic416090 = pic416090;
        }

    }

}
