package com.ralreren.albatross.utils;

import android.content.Context;

/**
 * Quiz option letters by position.
 */
public class OptionLabelUtils {

    /** 0 -> "A". */
    public static String getOptionLabel(Context context, int position) {
        return NetworkUtils2.getOptionLabel(context, position);
    }
}
