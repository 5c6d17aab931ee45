/*
 * Binds one live-stream entry from JSON through Gson. It holds an id, a name and a status string,
 * plus a nested LiveImages object with four image addresses. The nested MatchDetailStatus enum is
 * not tied to any field here; it only gives each constant a fixed int through getAsInt.
 */
package com.ralreren.albatross.entity.compertition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveStream {
    @Expose
    @SerializedName("live_id")
    private String liveId;
    /**
     * This is null when live_images is missing, so callers must check it before reading the
     * pictures.
     */
    @Expose
    @SerializedName("live_images")
    private LiveImages liveImages;
    @Expose
    @SerializedName("live_name")
    private String liveName;
    @Expose
    @SerializedName("live_status")
    private String liveStatus;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public LiveImages getLiveImages() {
        return liveImages;
    }

    public void setLiveImages(LiveImages liveImages) {
        this.liveImages = liveImages;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    public class LiveImages {
        @Expose
        @SerializedName("pic1_746_419")
        private String pic1746419;
        @Expose
        @SerializedName("pic2_960_540")
        private String pic2960540;
        @Expose
        @SerializedName("pic3_400_225")
        private String pic3400225;
        @Expose
        @SerializedName("pic4_160_90")
        private String pic416090;

        public String getPic3400225() {
            return pic3400225;
        }

        public void setPic3400225(String pic3400225) {
            this.pic3400225 = pic3400225;
        }

        public String getPic2960540() {
            return pic2960540;
        }

        public void setPic2960540(String pic2960540) {
            this.pic2960540 = pic2960540;
        }

        public String getPic1746419() {
            return pic1746419;
        }

        public void setPic1746419(String pic1746419) {
            this.pic1746419 = pic1746419;
        }

        public String getPic416090() {
            return pic416090;
        }

        public void setPic416090(String pic416090) {
            this.pic416090 = pic416090;
        }

    }

    /**
     * The ints are passed to the constructor, not taken from ordinal(), so reordering the
     * constants leaves getAsInt unchanged. No lookup from an int back to a constant exists here,
     * so that conversion needs a scan over values().
     */
    public enum MatchDetailStatus {
        UNSTARTED(0),
        PLAYING(1),
        FINISHED(2);

        private int value;

        MatchDetailStatus(int value) {
            this.value = value;
        }

        public int getAsInt() {
            return value;
        }
    }
}
