/*
 * Derives a sized image URL from a raw one. crop() starts a builder around a fresh ImageSpec,
 * aspectRatio() and size() fill it, and create() or createNoSize() inserts a path segment before
 * the file extension and stores the result for getImageUrl(). The builder edits one ImageSpec in
 * place, so every create call returns that same instance. Later builder calls also change a spec
 * that has already been returned.
 */
package com.ralreren.albatross.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageSpec implements Serializable {
    private String rawImageUrl;//原始url
    private String validImageUrl;//处理过的url
    private String aspectRatio;
    private Size imageSize;

    public static ImageSpecBuilder crop(String rawImageUrl) {
        return new ImageSpecBuilder(rawImageUrl);
    }

    /**
     * Null until create or createNoSize has run on the builder that owns this spec.
     */
    public String getImageUrl() {
        return this.validImageUrl;
    }

    /**
     * Width and height pair read by create(); equals treats two sizes as equal when both
     * dimensions match.
     */
    private static class Size {
        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (this == obj) {
                return true;
            }

            if (obj instanceof Size) {
                Size size = (Size) obj;
                return mWidth == size.mWidth && mHeight == size.mHeight;
            }

            return false;
        }
    }

    public static class ImageSpecBuilder {
        ImageSpec imageSpec = new ImageSpec();

        private ImageSpecBuilder(String url) {
            imageSpec.rawImageUrl = url;
        }

        public ImageSpecBuilder aspectRatio(String ratioSpec) {
            imageSpec.aspectRatio = ratioSpec;
            return this;
        }

        public ImageSpecBuilder size(Size imageSize) {
            imageSpec.imageSize = imageSize;
            return this;
        }

        public ImageSpecBuilder size(int width, int height) {
            imageSpec.imageSize = new Size(width, height);
            return this;
        }

        /**
         * Splits at the last dot: "img/pic.jpg" with ratio "r" and size 200x100 gives prefix
         * "img/pic", suffix "jpg", result "img/pic/r_200_100.jpg". The url needs a dot and size
         * must be set first, or substring or getWidth throws. A null or empty url is copied
         * through unchanged.
         */
        public ImageSpec create() {
            if (!TextUtils.isEmpty(imageSpec.rawImageUrl)) {
                String url = imageSpec.rawImageUrl;
                String processedUrl;
                int index = url.lastIndexOf(".");
                String prefix = url.substring(0, index);
                String suffix = url.substring(index + 1, url.length());
                StringBuilder builder = new StringBuilder(prefix);
                builder.append("/").append(imageSpec.aspectRatio).append("_").append(imageSpec.imageSize.getWidth()).append("_").append(imageSpec.imageSize.getHeight()).append(".").append(suffix);
                processedUrl = builder.toString();
                imageSpec.validImageUrl = processedUrl;
            } else {
                imageSpec.validImageUrl = imageSpec.rawImageUrl;
            }
            return imageSpec;
        }

        /**
         * Same split without the size segment: "img/pic.jpg" with ratio "r" becomes
         * "img/pic/r.jpg". Any size set on the builder is ignored here.
         */
        public ImageSpec createNoSize() {
            if (!TextUtils.isEmpty(imageSpec.rawImageUrl)) {
                String url = imageSpec.rawImageUrl;
                String processedUrl;
                int index = url.lastIndexOf(".");
                String prefix = url.substring(0, index);
                String suffix = url.substring(index + 1, url.length());
                StringBuilder builder = new StringBuilder(prefix);
                builder.append("/").append(imageSpec.aspectRatio).append(".").append(suffix);
                processedUrl = builder.toString();
                imageSpec.validImageUrl = processedUrl;
            } else {
                imageSpec.validImageUrl = imageSpec.rawImageUrl;
            }
            return imageSpec;
        }
    }
}
