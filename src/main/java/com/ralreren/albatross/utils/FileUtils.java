package com.ralreren.albatross.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ralreren.albatross.ApiUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under the app's folder on external storage.
 */
public class FileUtils {

    private static String root() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean mkdirs(String path) {
        return new File(path).mkdirs();
    }

    /** Makes the app's temp and record folders at start-up. */
    public static void loadCache() {
        mkdirs(root() + ApiUrls.tempPath);
        mkdirs(root() + ApiUrls.recordPath);
    }

    public static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies in to out; the caller closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    /** Writes the bitmap as a JPEG named name + ".jpg" in the temp folder; its path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(root() + ApiUrls.tempPath);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
