package com.letv.loginsdk.network.task;

import android.graphics.Bitmap;

public interface VfResponseCallback {
    void responseBitmap(Bitmap bitmap, String cookieId);
}
