/*
 * Reads the app's version name and the device's ANDROID_ID, reports whether an active network is
 * connected, and keeps one process-wide timestamp so isFastClick can reject taps that come within
 * 500 ms of each other.
 */
package com.ralreren.component.feedback.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Device facts and click/network guards for the feedback screens.
 */
public class DeviceUtil2 {
    private static long lastClickTime;

    /**
     * Returns the versionName of this package's own PackageInfo, or an empty string when the
     * lookup throws.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when called again within 500 ms of the previous call. */
    public static synchronized boolean isFastClick() {
        // Every call moves lastClickTime, whether it was fast or not. So taps at 0, 400 and 800 ms
        // give false, true, true, because each gap is measured from the tap just before it.
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
