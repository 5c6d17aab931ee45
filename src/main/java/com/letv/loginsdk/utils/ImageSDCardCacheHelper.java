package com.letv.loginsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.network.volley.VolleyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Loads images (flags, avatars) through a file cache, on a background thread; delivers on the main thread. */
public class ImageSDCardCacheHelper {
    private static final ImageSDCardCacheHelper INSTANCE = new ImageSDCardCacheHelper();

    public interface ImageDownloadCallBack {
        void onImageDownload(Bitmap bitmap);
    }

    public static ImageSDCardCacheHelper getInstance() {
        return INSTANCE;
    }

    private static File file(String url) {
        File dir = new File(LetvLoginSdkManager.instance.getCacheDir(), "loginsdk_images");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public void loadImage(final String url, final ImageDownloadCallBack callBack) {
        if (!LetvUtils.checkURL(url) || LetvLoginSdkManager.instance == null) {
            callBack.onImageDownload(null);
            return;
        }
        VolleyRequest.POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File f = file(url);
                    if (!f.exists()) {
                        InputStream in = new URL(url).openStream();
                        try {
                            OutputStream out = new FileOutputStream(f);
                            try {
                                byte[] buf = new byte[4096];
                                for (int n; (n = in.read(buf)) > 0; ) {
                                    out.write(buf, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    }
                    bitmap = BitmapFactory.decodeFile(f.getPath());
                } catch (Exception e) {
                    file(url).delete();   // a broken download is fetched again next time
                    LogInfo.log("ImageCache", url + " " + e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageDownload(result);
                    }
                });
            }
        });
    }

    public static void removeFileFromSDCard(String url) {
        if (!TextUtils.isEmpty(url) && LetvLoginSdkManager.instance != null) {
            file(url).delete();
        }
    }
}
