package com.letv.loginsdk.utils;

import android.content.Context;
import android.widget.Toast;

/** One reused toast. */
public class UITools {
    public static Toast mToast;

    public static void showToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    /** Shows only when show is true (the module's toast switches). */
    public static void showToast(Context context, int resId, boolean show) {
        if (show) {
            showToast(context, resId);
        }
    }
}
