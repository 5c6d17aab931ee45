package com.ralreren.albatross.entity.home;

public class HomeTeachingEntity {
    private String title;
    private String duration;
    private String baseThumbnailUri;
    private String contentId;

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getBaseThumbnailUri() {
        return baseThumbnailUri;
    }

    public String getContentId() {
        return contentId;
    }
}
