/*
 * Holds the settings for one image load, built once through the nested Builder and read by the
 * loader through package-private getters. The builder starts from defaults, and its setters ignore
 * null strings and zero ids or sizes. A field left unset, or given one of those values, keeps its
 * default, so the loader can test against 0, empty or -1.
 */
package com.ralreren.albatross.utils.image;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageConfig {
    private String url;
    private int resourceId;
    private String filePath;
    private int placeholderResId;
    private SimpleDraweeView draweeView;
    private int width;
    private int height;
    private int fadeDuration;

    private ImageConfig(Builder builder) {
        this.url = builder.url;
        this.resourceId = builder.resourceId;
        this.filePath = builder.filePath;
        this.placeholderResId = builder.placeholderResId;
        this.draweeView = builder.draweeView;
        this.width = builder.width;
        this.height = builder.height;
        this.fadeDuration = builder.fadeDuration;
    }

    String getUrl() {
        return url;
    }

    public int getResourceId() {
        return resourceId;
    }

    String getFilePath() {
        return filePath;
    }

    int getPlaceholderResId() {
        return placeholderResId;
    }

    SimpleDraweeView getDraweeView() {
        return draweeView;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getFadeDuration() {
        return fadeDuration;
    }

    public static class Builder {
        private String url = "";
        private int resourceId = 0;
        private String filePath = "";
        private int placeholderResId = 0;
        private SimpleDraweeView draweeView = null;
        /**
         * -1 in width and height marks no size, which makes the loader skip resizing.
         */
        private int width = -1;
        private int height = -1;
        /**
         * Fade duration handed to the drawee hierarchy; no setter in this builder changes it.
         */
        private int fadeDuration = 150;

        public Builder setUrl(String url) {
            if (url != null) {
                this.url = url;
            }
            return this;
        }

        public Builder setResourceId(int resourceId) {
            if (resourceId != 0) {
                this.resourceId = resourceId;
            }
            return this;
        }

        public Builder setFilePath(String filePath) {
            if (filePath != null) {
                this.filePath = filePath;
            }
            return this;
        }

        public Builder setPlaceholderResId(int placeholderResId) {
            if (placeholderResId != 0) {
                this.placeholderResId = placeholderResId;
            }
            return this;
        }

        public Builder setDraweeView(SimpleDraweeView draweeView) {
            this.draweeView = draweeView;
            return this;
        }

        /**
         * Sets both sides to one value; 0 is ignored, so setSquareSize(0) after setSquareSize(120)
         * keeps 120 by 120.
         */
        public Builder setSquareSize(int width) {
            if (width != 0) {
                this.width = width;
                this.height = width;
            }
            return this;
        }

        /**
         * Both sides must be non-zero or neither is set, so setSize(300, 0) leaves the size at its
         * default of -1 by -1.
         */
        public Builder setSize(int width, int height) {
            if (width != 0 && height != 0) {
                this.width = width;
                this.height = height;
            }
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
