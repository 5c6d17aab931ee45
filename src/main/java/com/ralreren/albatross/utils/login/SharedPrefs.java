package com.ralreren.albatross.utils.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared Preferences
 */
public class SharedPrefs {

    /**
     * 删除SP文档中的某一key
     * @param context
     * @param name name of Preferences
     * @param key key of object
     */
    public static void remove(Context context, String name, String key) {
        // A null context makes this a silent no-op.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            // apply() writes to disk asynchronously and reports no failure. Reads made right after
            // still see the new value.
            editor.apply();
        }
    }

    /**
     * 保存String型数据
     * @param context context
     * @param name name of Preferences
     * @param key key of object
     * @param value value of object
     */
    public static void putString(Context context, String name, String key, String value) {
        // A null context makes this a silent no-op.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * 获取String型数据
     * @param context context
     * @param name name of Preferences
     * @param key key of object
     * @param defaultV read default value when absent
     * @return value of target object
     */
    public static String getString2(Context context, String name, String key, String defaultV) {
        // Starting at the default means any exception returns defaultV. That includes a null
        // context or a key stored with another type.
        String value = defaultV;
        try {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            value = preferences.getString(key, defaultV);
        } catch (Exception useDefault)  {
            // using default value, for possible empty or mis-match or malform object
        }
        return value;
    }

    /**
     * 保存boolean型数据
     * @param context context
     * @param name name of Preferences
     * @param key key of object
     * @param value boolean value
     */
    public static void putBoolean(Context context, String name, String key, boolean value) {
        // A null context makes this a silent no-op.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * 获取boolean型数据
     * @param context context
     * @param name name of Preferences
     * @param key key of object
     * @param defaultV read default value when absent
     * @return value of target object
     */
    public static boolean getBoolean2(Context context, String name, String key, boolean defaultV) {
        // Starting at the default means any exception returns defaultV. That includes a null
        // context or a key stored with another type.
        boolean value = defaultV;
        try {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            value = preferences.getBoolean(key, defaultV);
        } catch (Exception useDefault)  {
            // using default value, for possible empty or mis-match or malform object
        }
        return value;
    }
}
