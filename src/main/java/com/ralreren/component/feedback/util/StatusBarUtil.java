package com.ralreren.component.feedback.util;

import android.app.Activity;
import android.os.Build;

/**
 * Tints the status bar of the feedback screens.
 */
public class StatusBarUtil {
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
