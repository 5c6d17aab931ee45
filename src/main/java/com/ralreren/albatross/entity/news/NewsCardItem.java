/*
 * Describes one news card as Gson reads it from JSON, with a nested ImageUris that holds image
 * addresses. Each @SerializedName gives the JSON key that fills its field. Values are only stored;
 * no times, durations or types are parsed or checked here. @Expose matters only to Gson instances
 * built to exclude unannotated fields, and every field here carries it, so such instances still
 * read and write them all.
 */
package com.ralreren.albatross.entity.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsCardItem {

    /**
     * All fields are reference types, so a key absent from the JSON leaves its field null, and
     * callers must check each getter's result before using it.
     */
    @SerializedName("comment_id")
    @Expose
    private String commentId;
    /**
     * Stored exactly as the JSON string; this class does no date parsing or formatting.
     */
    @SerializedName("create_time")
    @Expose
    private String createTime;
    /**
     * Kept as text as well, so any numeric use needs parsing by the caller.
     */
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("image_uris")
    @Expose
    private ImageUris imageUris;
    /**
     * Boxed Integer rather than int, so a missing news_type stays null instead of reading as 0;
     * unboxing it into an int without a null check throws NullPointerException.
     */
    @SerializedName("news_type")
    @Expose
    private Integer newsType;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("video_id")
    @Expose
    private String videoId;
    /**
     * Unlike the other fields, its Java name keeps the underscore of its JSON key, and its
     * accessors follow that name.
     */
    @SerializedName("teaching_tag")
    @Expose
    private String teaching_tag;

    public String getTeaching_tag() {
        return teaching_tag;
    }

    public void setTeaching_tag(String teaching_tag) {
        this.teaching_tag = teaching_tag;
    }

    /**
     * @return The commentId
     */
    public String getCommentId() {
        return commentId;
    }

    /**
     * @param commentId The comment_id
     */
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * @return The createTime
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime The create_time
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * @return The duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The imageUris
     */
    public ImageUris getImageUris() {
        // Returns the nested object itself, not a copy, so setters called on it change this card's
        // data; it is null when image_uris was missing.
        return imageUris;
    }

    /**
     * @param imageUris The image_uris
     */
    public void setImageUris(ImageUris imageUris) {
        this.imageUris = imageUris;
    }

    /**
     * @return The newsType
     */
    public Integer getNewsType() {
        return newsType;
    }

    /**
     * @param newsType The news_type
     */
    public void setNewsType(Integer newsType) {
        this.newsType = newsType;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The videoId
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * @param videoId The video_id
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }


    /**
     * Non-static inner class, so each instance holds a reference to an enclosing NewsCardItem;
     * every field is a String filled from the key in its annotation and is null when that key is
     * absent.
     */
    public class ImageUris {

        /**
         * The JSON key must match the annotation text exactly, including its asterisk, while the
         * Java field name is the digits with a leading underscore.
         */
        @SerializedName("400*225")
        @Expose
        private String _400225;
        @SerializedName("400*300")
        @Expose
        private String _400300;
        @SerializedName("160*120")
        @Expose
        private String _160120;
        @SerializedName("200*150")
        @Expose
        private String _200150;
        @SerializedName("180*135")
        @Expose
        private String _180135;
        @SerializedName("960*540")
        @Expose
        private String _960540;
        /**
         * These three keys use underscores in the JSON, and their fields keep the same text after
         * a leading underscore; each has only one accessor pair, unlike the six fields above.
         */
        @SerializedName("400_300_1")
        @Expose
        private String _400_300_1;
        @SerializedName("400_300_2")
        @Expose
        private String _400_300_2;
        @SerializedName("400_300_3")
        @Expose
        private String _400_300_3;

        /**
         * @return The _400225
         */
        public String get_400225() {
            return _400225;
        }

        /**
         * @param URI
         */
        public void set_400225(String URI) {
            this._400225 = URI;
        }

        /**
         * @return The _400300
         */
        public String get_400300() {
            return _400300;
        }

        /**
         * @param URI
         */
        public void set_400300(String URI) {
            this._400300 = URI;
        }

        /**
         * @return The _160120
         */
        public String get_160120() {
            return _160120;
        }

        /**
         * @param URI
         */
        public void set_160120(String URI) {
            this._160120 = URI;
        }

        /**
         * @return The _200150
         */
        public String get_200150() {
            return _200150;
        }

        /**
         * @param URI
         */
        public void set_200150(String URI) {
            this._200150 = URI;
        }

        /**
         * @return The _180135
         */
        public String get_180135() {
            return _180135;
        }

        /**
         * @param URI
         */
        public void set_180135(String URI) {
            this._180135 = URI;
        }

        /**
         * @return The _960540
         */
        public String get_960540() {
            return _960540;
        }

        /**
         * @param URI
         */
        public void set_960540(String URI) {
            this._960540 = URI;
        }



        public String get_400_300_1() {
            return _400_300_1;
        }

        public void set_400_300_1(String _400_300_1) {
            this._400_300_1 = _400_300_1;
        }

        public String get_400_300_2() {
            return _400_300_2;
        }

        public void set_400_300_2(String _400_300_2) {
            this._400_300_2 = _400_300_2;
        }

        public String get_400_300_3() {
            return _400_300_3;
        }

        public void set_400_300_3(String _400_300_3) {
            this._400_300_3 = _400_300_3;
        }

        /**
         *
         * @return _400225
         */
        public String get400225() {
            // Second accessor pair for _400225; it reads the same field as get_400225, so both
            // getters return one value and a write through either setter is seen by both.
            return _400225;
        }

        /**
         *
         * @param  URI
         */
        public void set400225(String URI) {
            this._400225 = URI;
        }

        /**
         *
         * @return _400300
         */
        public String get400300() {
            // Each remaining plain-digit accessor mirrors its underscore-named counterpart in the
            // same way: 400300, 160120, 200150, 180135 and 960540 each have two getters and two
            // setters on one String.
            return _400300;
        }

        /**
         *
         * @param  URI
         */
        public void set400300(String URI) {
            this._400300 = URI;
        }

        /**
         *
         * @return _160120
         */
        public String get160120() {
            return _160120;
        }

        /**
         *
         * @param  URI
         */
        public void set160120(String URI) {
            this._160120 = URI;
        }

        /**
         *
         * @return _200150
         */
        public String get200150() {
            return _200150;
        }

        /**
         *
         * @param  URI
         */
        public void set200150(String URI) {
            this._200150 = URI;
        }

        /**
         *
         * @return _180135
         */
        public String get180135() {
            return _180135;
        }

        /**
         *
         * @param  URI
         */
        public void set180135(String URI) {
            this._180135 = URI;
        }

        /**
         *
         * @return _960540
         */
        public String get960540() {
            return _960540;
        }

        /**
         *
         * @param  URI
         */
        public void set960540(String URI) {
            this._960540 = URI;
        }
    }
}
