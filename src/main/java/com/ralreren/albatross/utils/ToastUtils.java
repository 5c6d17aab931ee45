/*
 * Every method ends in Toast.makeText with LENGTH_SHORT; showToast and showRes only forward to the
 * two show overloads, which are told apart by a String text or an int resource id.
 */
package com.ralreren.albatross.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a text or a string resource.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    /**
     * The int overload is picked here, so resId is read as a string resource id, not as text.
     */
    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }
}
