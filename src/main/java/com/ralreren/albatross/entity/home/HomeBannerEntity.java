package com.ralreren.albatross.entity.home;

public class HomeBannerEntity {
    private String title;
    private String type;
    private String contentId;
    private String baseThumbnailUri;
    private String h5Url;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    public String getBaseThumbnailUri() {
        return baseThumbnailUri;
    }

    public String getH5Url() {
        return h5Url;
    }
}
