/*
 * Reads device, build, package and display facts from the Android APIs. The install id is kept in
 * the preferences file "file_device_data", so once written getUuid returns the same value on later
 * calls, and getDeviceUniqueId falls back to it only when ANDROID_ID is null. The two version
 * lookups share packageInfo, and the camera helper is plain arithmetic over the sizes it is given.
 */
package com.ralreren.albatross.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.UUID;

/**
 * Device, app version and screen facts.
 */
public class DeviceUtils {

    public static void initDisplayInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Goes through LogUtils.d, so nothing is written while LogUtils.DEBUG is off.
        LogUtils.d("display " + dm.widthPixels + "x" + dm.heightPixels + " density " + dm.density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapping in an unchecked exception means getVersionName and getVersionCode need no
            // throws clause, and a failed lookup reaches their callers as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        String name = packageInfo(context).versionName;
        return name == null ? "" : name;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("file_device_data", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = generateUuid();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the id is returned immediately and later calls read it back.
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /** ANDROID_ID, or the kept uuid where there is none. */
    public static String getDeviceUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? getUuid(context) : id;
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        // When the process list is null or has no entry with this pid, the package name is
        // returned instead.
        return context.getPackageName();
    }

    /** The preview size whose aspect ratio is closest to width:height (either orientation), the larger on a tie. */
    public static Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // Long side over short side, so 1920x1080 and 1080x1920 both give about 1.778 and
        // orientation does not matter.
        float target = (float) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - target);
            // For a target of 1.778, 1280x720 has a diff of about 0 and replaces 640x480, whose
            // diff is about 0.444. Between equal diffs, the size with more pixels wins. An empty
            // list leaves best null.
            if (best == null || diff < bestDiff || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
