package com.ralreren.albatross.utils.login;

import android.content.Context;

/**
 * String reads from a named preferences file, as SharedPrefs keeps them.
 */
public class PreferencesUtils {

    public static String getString(Context context, String name, String key, String defaultValue) {
        return SharedPrefs.getString2(context, name, key, defaultValue);
    }
}
