package com.ralreren.albatross.utils;

import android.content.Context;

/**
 * Quiz option names by position.
 */
public class OptionUtils {

    /** 0 -> "A". */
    public static String getOptionName(Context context, int position) {
        return NetworkUtils2.getOptionLabel(context, position);
    }
}
