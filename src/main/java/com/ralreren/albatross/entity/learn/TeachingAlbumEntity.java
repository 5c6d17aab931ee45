/*
 * Models one teaching album item parsed from JSON by Gson, with each @SerializedName giving the
 * JSON key and @Expose marking the field for a Gson instance that skips unannotated fields. It
 * implements Serializable, so an instance can also pass through Java serialization, and its
 * image_uris object maps to the inner ImageUris class, which is Serializable too. There is no
 * logic beyond getters and setters, and every field is a boxed type, String or object, so absent
 * keys leave nulls.
 */
package com.ralreren.albatross.entity.learn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeachingAlbumEntity implements Serializable{

    /**
     * Raw string from create_date; not parsed or checked for any date format.
     */
    @Expose
    @SerializedName("create_date")
    private String createDate;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("downloadable")
    private Boolean downloadable;
    /**
     * Integer as received; no unit is applied and no range is checked here.
     */
    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("image_uris")
    private ImageUris imageUris;
    /**
     * Kept as a String here, so the value is handled as text rather than as a number.
     */
    @Expose
    @SerializedName("mid")
    private String mid;
    /**
     * Ordering value as received; this class does not sort anything by it or validate it.
     */
    @Expose
    @SerializedName("order")
    private Integer order;
    @Expose
    @SerializedName("playable")
    private Boolean playable;
    /**
     * Raw string from publish_date, independent of createDate; no ordering between the two is
     * enforced.
     */
    @Expose
    @SerializedName("publish_date")
    private String publishDate;
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    /**
     * Integer taken from teaching_id, stored without any lookup or check.
     */
    @Expose
    @SerializedName("teaching_id")
    private Integer teachingId;
    @Expose
    @SerializedName("title")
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
        // Returns null when duration was absent; unboxing it into an int then throws
        // NullPointerException.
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
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     *     The imageUris
     */
    public ImageUris getImageUris() {
        // May return null when image_uris was missing, so callers must check before reading either
        // image key.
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
    public Integer getTeachingId() {
        return teachingId;
    }

    /**
     *
     * @param teachingId
     *     The teaching_id
     */
    public void setTeachingId(Integer teachingId) {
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
     * Its keys "200*150" and "320*200" differ from those in the race ImageUris, so the two classes
     * are not interchangeable. As a non-static inner class, an instance keeps a reference to its
     * enclosing TeachingAlbumEntity, so Java serialization of an ImageUris writes that enclosing
     * object as well.
     */
    public class ImageUris implements Serializable {

        @Expose
        @SerializedName("200*150")
        private String _200150;
        @Expose
        @SerializedName("320*200")
        private String _320200;

        /**
         *
         * @return
         *     The _200150
         */
        public String get200150() {
            return _200150;
        }

        /**
         *
         * @param _200150
         *     The 200*150
         */
        public void set200150(String _200150) {
            this._200150 = _200150;
        }

        /**
         *
         * @return
         *     The _320200
         */
        public String get320200() {
            return _320200;
        }

        /**
         *
         * @param _320200
         *     The 320*200
         */
        public void set320200(String _320200) {
            this._320200 = _320200;
        }

    }








}
