package com.ralreren.albatross.utils.picker.media;

import android.content.Context;
import android.graphics.Bitmap;

/** Video thumbnails for publishing. */
public class ImageFileUtils {

    /** A frame of the video file at path, or null when it cannot be decoded. */
    public static Bitmap getVideoThumbnail(Context context, String path) {
        return com.ralreren.albatross.utils.picker.utils.ImageFileUtils.getThumbnail(context, path);
    }
}
