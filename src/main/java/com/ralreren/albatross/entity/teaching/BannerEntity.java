/*
 * Holds a banner title, a base thumbnail URI and a content id, readable through getters only, with
 * no setters.
 */
package com.ralreren.albatross.entity.teaching;

public class BannerEntity {
    private String title;
    private String baseThumbnailUri;
    private String contentId;

    public String getTitle() {
        return title;
    }

    public String getBaseThumbnailUri() {
        return baseThumbnailUri;
    }

    public String getContentId() {
        return contentId;
    }
}
