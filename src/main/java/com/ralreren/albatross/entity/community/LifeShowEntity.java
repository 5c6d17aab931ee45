/*
 * Holds one life-show record that Gson fills from JSON. Each field is mapped to a snake_case key
 * through @SerializedName and is read or replaced through plain getters and setters. There is no
 * logic here: times stay raw strings, images_uris starts as an empty ArrayList, and id is a boxed
 * Integer, so a missing key leaves null rather than 0.
 */
package com.ralreren.albatross.entity.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LifeShowEntity {
    @Expose
    @SerializedName("always_on_top")
    private boolean always_on_top;
    @Expose
    @SerializedName("brief")
    private String brief;
    @Expose
    @SerializedName("cover_image_uri")
    private String cover_image_uri;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("expire_time")
    private String expire_time;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("images_uris")
    private ArrayList<String> images_uris = new ArrayList<>();
    @Expose
    @SerializedName("lifeshow_type")
    private String lifeshow_type;
    @Expose
    @SerializedName("rich_description")
    private String rich_description;
    @Expose
    @SerializedName("rich_editor_type")
    private String rich_editor_type;
    @Expose
    @SerializedName("start_time")
    private String start_time;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("type")
    private String type;


    public boolean isAlways_on_top() {
        return always_on_top;
    }

    public void setAlways_on_top(boolean always_on_top) {
        this.always_on_top = always_on_top;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCover_image_uri() {
        return cover_image_uri;
    }

    public void setCover_image_uri(String cover_image_uri) {
        this.cover_image_uri = cover_image_uri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this entity.
     */
    public ArrayList<String> getImages_uris() {
        return images_uris;
    }

    public void setImages_uris(ArrayList<String> images_uris) {
        this.images_uris = images_uris;
    }

    public String getLifeshow_type() {
        return lifeshow_type;
    }

    public void setLifeshow_type(String lifeshow_type) {
        this.lifeshow_type = lifeshow_type;
    }

    public String getRich_description() {
        return rich_description;
    }

    public void setRich_description(String rich_description) {
        this.rich_description = rich_description;
    }

    public String getRich_editor_type() {
        return rich_editor_type;
    }

    public void setRich_editor_type(String rich_editor_type) {
        this.rich_editor_type = rich_editor_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
