/*
 * Inherits everything readable from NewsCardItem and adds three read-only fields. Each Image in
 * the list has an image string, a desc and a name, and every field stays null unless filled
 * reflectively.
 */
package com.ralreren.albatross.entity.news;

import java.util.List;

/**
 * A news article: the card fields plus its body, source and gallery images.
 */
public class NewsItem extends NewsCardItem {
    private String description;
    private String source;
    private List<Image> images;

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    /**
     * The list is returned directly and is null when absent, so callers guard against both null
     * and an empty list.
     */
    public List<Image> getImages() {
        return images;
    }

    /**
     * This is a single entry in the news gallery, holding three strings with getters only.
     */
    public static class Image {
        private String image;
        private String desc;
        private String name;

        public String getImage() {
            return image;
        }

        public String getDesc() {
            return desc;
        }

        public String getName() {
            return name;
        }
    }
}
