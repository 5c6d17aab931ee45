/*
 * Maps a file path to its MediaStore video content Uri. getVideoId queries the external video
 * table for rows whose DATA column equals the file's absolute path and returns the row id, or -1.
 * getVideoUri turns -1 into null and otherwise appends the id to the external video Uri.
 */
package com.ralreren.albatross.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 检测文件是否可播放
 */
public class MediaUtil {


    private static int getVideoId(Context ctx, File file) {
        int id = -1;
        String[] cols = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME};
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        Cursor cur = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, selection, selectionArgs, null);
        if (cur == null) {
            LogUtils.log("MediaUtil getId 没有找到可播放视频文件");
        } else if (cur.moveToFirst()) {
            do {
                id = cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return id;
    }


    public static Uri getVideoUri(Context ctx, File file) {
        int id = getVideoId(ctx, file);
        if (id == -1) {
            return null;
        } else {
            // For example, id 42 gives EXTERNAL_CONTENT_URI followed by "/42".
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
    }
}
