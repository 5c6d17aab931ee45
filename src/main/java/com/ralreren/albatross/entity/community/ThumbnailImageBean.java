/*
 * One image of a moment: a base URI and a pixel size, stored by xUtils in the thumbnail_image
 * table with a settable id as its key.
 */
package com.ralreren.albatross.entity.community;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "thumbnail_image")
public class ThumbnailImageBean {
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "thumbnailBaseUri")
    private String thumbnailBaseUri;
    /**
     * The width and height are ints that default to 0, so an image with no size reads as 0 by 0.
     * Any ratio, such as 1920 / 1080 ≈ 1.78, needs both values to be non-zero.
     */
    @Column(name = "width")
    private int width;
    @Column(name = "height")
    private int height;

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbnailBaseUri() {
        return thumbnailBaseUri;
    }

    public void setThumbnailBaseUri(String thumbnailBaseUri) {
        this.thumbnailBaseUri = thumbnailBaseUri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
