package com.ralreren.albatross.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Status bar colour, and views laid out under a translucent status bar.
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Moves the header's content below the status bar: top padding, and height if fixed, grow by its height. */
    public static void fitHeaderView(Activity activity, View header) {
        if (header == null) {
            return;
        }
        int statusBar = NetworkUtils2.getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBar;
            header.setLayoutParams(lp);
        }
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + statusBar,
                header.getPaddingRight(), header.getPaddingBottom());
    }

    /** Makes the status bar translucent and fits the view below it. */
    public static void fitStatusBar(Activity activity, View view) {
        setTranslucentStatus(activity);
        fitHeaderView(activity, view);
    }

    public static void applyStatusBarPadding(Activity activity, View view) {
        fitStatusBar(activity, view);
    }
}
