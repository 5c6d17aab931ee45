/*
 * The content shared inside a moment, stored by xUtils in the share table with id as its key. The
 * four fields other than id and share_html_url can be read in both styles, and the setters use
 * camel-case names while writing to the snake-case fields. content_url and teaching_tag are not
 * columns and have no setter, so they come only from a reflective fill and are null after the row
 * is read back.
 */
package com.ralreren.albatross.entity.community;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A shared item of a moment. Callers use both getter styles; both read the same fields.
 */
@Table(name = "share")
public class Share {
    /**
     * The id can only be set, so callers give it a value before the row is saved.
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "content_type")
    private String content_type;
    @Column(name = "content_id")
    private String content_id;
    @Column(name = "thumbnail_image_uri")
    private String thumbnail_image_uri;
    @Column(name = "name")
    private String name;
    @Column(name = "share_html_url")
    private String share_html_url;
    /**
     * These two fields are not stored. Each has a snake-case getter only.
     */
    private String content_url;
    private String teaching_tag;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getContentType() {
        return content_type;
    }

    public void setContentType(String content_type) {
        this.content_type = content_type;
    }

    public String getContent_id() {
        return content_id;
    }

    /**
     * Despite the camel-case name, this setter writes content_id, which getContent_id later
     * returns.
     */
    public void setContentID(String content_id) {
        this.content_id = content_id;
    }

    public String getThumbnail_image_uri() {
        return thumbnail_image_uri;
    }

    public String getThumbnailImageUri() {
        return thumbnail_image_uri;
    }

    public void setThumbnailImageUri(String thumbnail_image_uri) {
        this.thumbnail_image_uri = thumbnail_image_uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This value is stored as a column but has no getter, so it can only be written and saved.
     */
    public void setShare_html_url(String share_html_url) {
        this.share_html_url = share_html_url;
    }

    public String getContent_url() {
        return content_url;
    }

    public String getTeaching_tag() {
        return teaching_tag;
    }
}
