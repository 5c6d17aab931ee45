/*
 * Converts density-independent and scale-independent sizes to pixels from the context's display
 * metrics, and reads the screen size from an activity's default display. Every int dp method ends
 * in dp2px, so they all give the same rounded result.
 */
package com.ralreren.albatross.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

/**
 * dp and sp to pixels, and the screen size.
 */
public class DensityUtils {

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 is 27.5 px, which becomes 28.
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity follows the user's font size setting as well as the screen density, so the
        // same sp can give more pixels than the same dp.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
