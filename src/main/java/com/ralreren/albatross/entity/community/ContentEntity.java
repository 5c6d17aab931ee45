/*
 * Models one post as Gson reads it from JSON. Each annotated field binds a snake_case key, and
 * nested values map into Author, Location, Comment and CommunityUser objects and the inner
 * Shared_item. The three lists start empty, so a body without their keys still yields lists.
 * Getters return the stored objects and lists themselves, so a caller that changes one changes the
 * entity.
 */
package com.ralreren.albatross.entity.community;

import com.chad.library.adapter.base.b.a_2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContentEntity extends a_2 {
    /**
     * 评论数据显示还是隐藏
     */
    private int comment_status=0;
    @Expose
    @SerializedName("lifeshow_type")
    private String lifeshow_type;//动态的所属类型

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("uuid")
    private String uuid;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("author")
    private Author author;
    @Expose
    @SerializedName("comments")
    private List<Comment> comments = new ArrayList<>();
    @Expose
    @SerializedName("location")
    private Location location;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("moment_likes")
    private List<CommunityUser> moment_likes = new ArrayList<>();
    @Expose
    @SerializedName("publish_time")
    private String publish_time;
    @Expose
    @SerializedName("thumbnail_uris")
    private List<String> thumbnail_uris = new ArrayList<>();
    @Expose
    @SerializedName("likes")
    private int likes;//动态被点赞的数量
    @Expose
    @SerializedName("shared_item")
    private Shared_item shared_item;//分享的实体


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
    @SerializedName("rich_editor_type")
    private String rich_editor_type;
    @Expose
    @SerializedName("start_time")
    private String start_time;
    @Expose
    @SerializedName("title")
    private String title;

    public int getComment_status() {
        return comment_status;
    }

    public void setComment_status(int comment_status) {
        this.comment_status = comment_status;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }




    /**
     * Returns the held list itself, not a copy, so adding to it changes this entity.
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * The setter accepts only an ArrayList even though the getter returns a List, so a caller
     * holding another List type has to copy it into an ArrayList first.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CommunityUser> getMoment_likes() {
        return moment_likes;
    }

    public void setMoment_likes(List<CommunityUser> moment_likes) {
        this.moment_likes = moment_likes;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }


    public List<String> getThumbnail_uris() {
        return thumbnail_uris;
    }

    /**
     * Like setComments, this takes an ArrayList while getThumbnail_uris returns a List.
     */
    public void setThumbnail_uris(ArrayList<String> thumbnail_uris) {
        this.thumbnail_uris = thumbnail_uris;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Shared_item getShared_item() {
        return shared_item;
    }

    public void setShared_item(Shared_item shared_item) {
        this.shared_item = shared_item;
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

    public String getLifeshow_type() {
        return lifeshow_type;
    }

    public void setLifeshow_type(String lifeshow_type) {
        this.lifeshow_type = lifeshow_type;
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


    public class Shared_item {
        /**
         * A primitive int, so it stays 0 when its key is missing.
         */
        private int content_id;
        private String name;
        private String time;
        private String thumbnail_image_uri;
        private String content_type;

        public void setContent_id(int content_id) {
            this.content_id = content_id;
        }
        public int getContent_id() {
            return content_id;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }
        public String getContent_type() {
            return content_type;
        }

        public void setName(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }

        public void setThumbnail_image_uri(String thumbnail_image_uri) {
            this.thumbnail_image_uri = thumbnail_image_uri;
        }
        public String getThumbnail_image_uri() {
            return thumbnail_image_uri;
        }

        public void setTime(String time) {
            this.time = time;
        }
        public String getTime() {
            return time;
        }

    }



}
