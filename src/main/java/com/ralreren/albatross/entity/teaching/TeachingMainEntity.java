/*
 * Holds one item of the teaching main list. It stores an id, creation time, comment id, numeric
 * news_type, title, video id, a duration string, and image links for six sizes in the nested
 * ImageUris. The top-level fields have no annotations and rely on their snake_case names matching
 * JSON keys under default naming, while ImageUris binds its keys with @SerializedName. Unlike
 * TeachingAlbumEntity, neither class implements Serializable.
 */
package com.ralreren.albatross.entity.teaching;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeachingMainEntity {

    private String id;
    private String create_time;
    private String comment_id;
    /**
     * news_type and video_id are primitive ints, so an absent key reads as 0 rather than null, and
     * that 0 cannot be told apart from a real zero.
     */
    private int news_type;
    private ImageUris image_uris;
    private String title;
    private int video_id;
    /**
     * duration is a String here, whereas TeachingAlbumEntity keeps duration as an Integer, so
     * moving a value between them needs an explicit conversion.
     */
    private String duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getNews_type() {
        return news_type;
    }

    public void setNews_type(int news_type) {
        this.news_type = news_type;
    }

    public ImageUris getImage_uris() {
        return image_uris;
    }

    public void setImage_uris(ImageUris image_uris) {
        this.image_uris = image_uris;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public class ImageUris {

        @SerializedName("160*120")
        @Expose
        private String size160120;

        @SerializedName("180*135")
        @Expose
        private String size180135;

        @SerializedName("200*150")
        @Expose
        private String size200150;

        @SerializedName("400*225")
        @Expose
        private String size400225;

        @SerializedName("400*300")
        @Expose
        private String size400300;

        @SerializedName("960*540")
        @Expose
        private String size960540;

        public String get_160120() {
            return size160120;
        }

        public void set_160120(String value) {
            this.size160120 = value;
        }

        public String get_180135() {
            return size180135;
        }

        public void set_180135(String value) {
            this.size180135 = value;
        }

        public String get_200150() {
            return size200150;
        }

        public void set_200150(String value) {
            this.size200150 = value;
        }

        public String get_400225() {
            return size400225;
        }

        public void set_400225(String value) {
            this.size400225 = value;
        }

        public String get_400300() {
            return size400300;
        }

        public void set_400300(String value) {
            this.size400300 = value;
        }

        public String get_960540() {
            return size960540;
        }

        public void set_960540(String value) {
            this.size960540 = value;
        }

    }
}
