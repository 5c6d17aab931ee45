package com.ralreren.albatross.utils.picker.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/** Video thumbnails for publishing. */
public class ImageFileUtils {

    /** A frame of the video file at path, or null when it cannot be decoded. */
    public static Bitmap getVideoThumbnail(Context context, String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
