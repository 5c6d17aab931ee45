/*
 * Writes to the Android log under the tag "Albatross" unless a tag is given. debug, debugWithTag
 * and log all route to d, while info and verbose check DEBUG themselves.
 */
package com.ralreren.albatross.utils;

import android.util.Log;

/**
 * App log. Everything but error is written only while DEBUG is on.
 */
public class LogUtils {

    /**
     * Public and mutable, so any caller can switch output off at run time; error ignores it.
     */
    public static boolean DEBUG = true;

    private static final String TAG = "Albatross";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void info(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void verbose(String msg) {
        if (DEBUG) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
