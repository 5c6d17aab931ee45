package com.ralreren.albatross.entity.home;

import com.ralreren.albatross.entity.teaching.BannerEntity;

/** A home banner: title, baseThumbnailUri and contentId come from BannerEntity. */
public class HomeBannerEntity extends BannerEntity {
    private String type;
    private String h5Url;

    public String getType() {
        return type;
    }

    public String getH5Url() {
        return h5Url;
    }
}
