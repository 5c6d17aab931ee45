/*
 * Thin wrappers over android.util.Log that print only while the static DEBUG flag is true; debug
 * always uses the fixed tag.
 */
package com.ralreren.airjordanplayer.utils;

import android.util.Log;

/** The player's log: to logcat when DEBUG is on. */
public class LogOut {
    /**
     * Public and mutable, so any caller can switch all output off at run time; every method reads
     * it on each call.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "AirJordanPlayer";

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }
}
