/*
 * Holds one teaching album record mapped from JSON by Gson. Each field carries @SerializedName,
 * which gives its JSON key, and @Expose, which only matters when the Gson instance is built to
 * skip fields without it. Image links sit in the nested ImageUris, reached through getImageUris.
 * The class and ImageUris both implement Serializable, and toString flattens every top-level field
 * into one line.
 */
package com.ralreren.albatross.entity.teaching;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeachingAlbumEntity implements Serializable{
    /**
     * createDate and publishDate are kept as raw strings with no parsing or format check, so
     * callers must parse them themselves.
     */
    @SerializedName("create_date")
    @Expose
    private String createDate;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * downloadable and playable are Boolean objects, not primitives, so an absent key leaves them
     * null. Unboxing such a value into boolean, as in an if condition, throws
     * NullPointerException, so test for null or use Boolean.TRUE.equals.
     */
    @SerializedName("downloadable")
    @Expose
    private Boolean downloadable;
    /**
     * duration is a nullable Integer and is null when the key is absent.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * imageUris is null when the key is absent, so a chained call such as
     * getImageUris().get200150() needs a null check first.
     */
    @SerializedName("image_uris")
    @Expose
    private ImageUris imageUris;
    @SerializedName("mid")
    @Expose
    private String mid;
    /**
     * order is also a nullable Integer, and nothing in this class sorts or compares by it.
     */
    @SerializedName("order")
    @Expose
    private Integer order;
    @SerializedName("playable")
    @Expose
    private Boolean playable;
    @SerializedName("publish_date")
    @Expose
    private String publishDate;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("teaching_id")
    @Expose
    private String teachingId;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     *
     * @return
     *     The createDate
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     *
     * @param createDate
     *     The create_date
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     *
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     *
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *
     * @return
     *     The downloadable
     */
    public Boolean getDownloadable() {
        return downloadable;
    }

    /**
     *
     * @param downloadable
     *     The downloadable
     */
    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    /**
     *
     * @return
     *     The duration
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     *
     * @param duration
     *     The duration
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     *
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     *     The imageUris
     */
    public ImageUris getImageUris() {
        return imageUris;
    }

    /**
     *
     * @param imageUris
     *     The image_uris
     */
    public void setImageUris(ImageUris imageUris) {
        this.imageUris = imageUris;
    }

    /**
     *
     * @return
     *     The mid
     */
    public String getMid() {
        return mid;
    }

    /**
     *
     * @param mid
     *     The mid
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     *
     * @return
     *     The order
     */
    public Integer getOrder() {
        return order;
    }

    /**
     *
     * @param order
     *     The order
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     *
     * @return
     *     The playable
     */
    public Boolean getPlayable() {
        return playable;
    }

    /**
     *
     * @param playable
     *     The playable
     */
    public void setPlayable(Boolean playable) {
        this.playable = playable;
    }

    /**
     *
     * @return
     *     The publishDate
     */
    public String getPublishDate() {
        return publishDate;
    }

    /**
     *
     * @param publishDate
     *     The publish_date
     */
    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    /**
     *
     * @return
     *     The subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     *
     * @param subtitle
     *     The subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     *
     * @return
     *     The teachingId
     */
    public String getTeachingId() {
        return teachingId;
    }

    /**
     *
     * @param teachingId
     *     The teaching_id
     */
    public void setTeachingId(String teachingId) {
        this.teachingId = teachingId;
    }

    /**
     *
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The string fields createDate, description, mid, publishDate, subtitle and title are wrapped
     * in single quotes, while id and teachingId are printed unquoted. imageUris prints through the
     * inherited Object.toString, because ImageUris does not override it. A null prints as the text
     * null, so id "7" with a null title gives ", id=7" and ", title='null'".
     */
    @Override
    public String toString() {
        return "TeachingAlbumEntity{" +
                "createDate='" + createDate + '\'' +
                ", description='" + description + '\'' +
                ", downloadable=" + downloadable +
                ", duration=" + duration +
                ", id=" + id +
                ", imageUris=" + imageUris +
                ", mid='" + mid + '\'' +
                ", order=" + order +
                ", playable=" + playable +
                ", publishDate='" + publishDate + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", teachingId=" + teachingId +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Because it is a non-static inner class, each instance holds a reference to an enclosing
     * TeachingAlbumEntity, and Java serialization of an ImageUris also writes that enclosing
     * object.
     */
    public class ImageUris implements Serializable {
        @SerializedName("200*150")
        @Expose
        private String size200150;

        @SerializedName("320*200")
        @Expose
        private String size320200;

        /**
         * The accessors are named after the key digits rather than the field names. Gson reads and
         * writes the fields directly, not these methods, so renaming the accessors does not affect
         * parsing.
         */
        public String get200150() {
            return size200150;
        }

        public void set200150(String value) {
            this.size200150 = value;
        }

        public String get320200() {
            return size320200;
        }

        public void set320200(String value) {
            this.size320200 = value;
        }
    }
}
