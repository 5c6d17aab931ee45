/*
 * A navigation entry with a title, a default image URL and a highlight image URL, a type with a
 * detailType, and an h5Url. Every field has a getter only and is null unless filled reflectively.
 */
package com.ralreren.albatross.entity.home;

public class HomeNavigationEntity {
    private String title;
    private String defaultUrl;
    private String highlightUrl;
    private String type;
    private String detailType;
    private String h5Url;

    public String getTitle() {
        return title;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public String getHighlightUrl() {
        return highlightUrl;
    }

    public String getType() {
        return type;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getH5Url() {
        return h5Url;
    }
}
