/*
 * Asks for a fixed set of runtime permissions (camera, phone state, fine location, external
 * storage read) on API 23 and above. The constructor stores the activity in a static field shared
 * by all instances, so requestPermissions uses the activity passed most recently.
 */
package com.ralreren.albatross.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

/**
 * 权限管理
 */
public class PermissionUtil {
    private static PermissionUtil instance = null;
    static Activity activity;
    final static String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    public PermissionUtil(Activity activity) {
        PermissionUtil.activity = activity;
    }

    public static boolean needsPermissionRequest() {
        // Runtime permission prompts exist only from Android M (API 23).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Results arrive in the activity's onRequestPermissionsResult with request code 200.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 200);
        }
    }

}
