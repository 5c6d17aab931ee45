package com.ralreren.albatross.entity.home;

import com.ralreren.albatross.entity.teaching.BannerEntity;

/** A home teaching item: title, baseThumbnailUri and contentId come from BannerEntity. */
public class HomeTeachingEntity extends BannerEntity {
    private String duration;

    public String getDuration() {
        return duration;
    }
}
