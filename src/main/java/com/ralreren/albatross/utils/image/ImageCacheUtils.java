/*
 * Finds the file Fresco already keeps in its main disk cache for an image url, and separately
 * downloads a url into a file on a new thread. getCacheFile builds the same encoded cache key the
 * image pipeline uses, so it only finds what the pipeline has stored; the two methods share no
 * state.
 */
package com.ralreren.albatross.utils.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ralreren.albatross.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Reaches images Fresco has cached on disk, or fetches them. */
public class ImageCacheUtils {

    /** Fresco's disk-cache file for the url, or null when it is not cached. */
    public static File getCacheFile(String url) {
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(Uri.parse(url)), null));
        // A missing entry and a resource that is not file-backed both give null, so callers must
        // check before reading the file.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    /** Downloads the url into dest on a background thread. */
    public static void saveToFile(Context context, final String url, final File dest) {
        // The method returns at once, and the caller learns nothing of when the copy ends or
        // whether it failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean opened = false;
                // Try-with-resources closes both streams on success and on failure, the output
                // before the input.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(dest)) {
                    // opened becomes true only once both the connection and dest are open, so a
                    // failure to open either does not delete dest.
                    opened = true;
                    FileUtils.copy(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (opened) {
                        // A partly written file is removed when the copy fails midway; the result
                        // of delete is ignored.
                        dest.delete();
                    }
                }
            }
        }).start();
    }
}
