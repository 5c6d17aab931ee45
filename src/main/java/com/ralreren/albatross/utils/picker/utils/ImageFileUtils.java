package com.ralreren.albatross.utils.picker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/** Files and thumbnails for the pickers. */
public class ImageFileUtils {

    /** An empty file in DCIM (the app cache when storage is not writable) for the camera to fill. */
    public static File createImageFile(Context context) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !(dir.exists() || dir.mkdirs())) {
            dir = context.getCacheDir();
        }
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /** The media store's thumbnail of the video with this id. */
    public static Bitmap getThumbnail(Context context, long videoId) {
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    /** A frame of the video file at path. */
    public static Bitmap getThumbnail(Context context, String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
