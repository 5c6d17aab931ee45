package com.ralreren.albatross.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before upload, and lets views drop their images.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;

    /** Writes src as a JPEG (quality 80) at most 1280 px on its longer side; false if it cannot. */
    public static boolean compress(String src, String dst) {
        int[] size = getImageSize(src);
        int sample = 1;
        while (Math.max(size[0], size[1]) / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try {
            FileOutputStream out = new FileOutputStream(dst);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** {width, height} of the image file, read without decoding it; {-1, -1} if unreadable. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Drops the view's background, and its image if it is an ImageView. */
    public static void release(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view != null) {
            view.setBackground(null);
        }
    }

    public static void recycleView(ImageView view) {
        release(view);
    }
}
