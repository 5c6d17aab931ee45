package com.letv.loginsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed get/put on a named preference file; the type follows the default or the value. */
public class SharedPreferenceUtils {
    private static final String DEFAULT_FILE = "personal_center";

    public static Object get(Context context, String file, String key, Object def) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        if (def instanceof Float) return sp.getFloat(key, (Float) def);
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor e = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else e.putString(key, value == null ? null : value.toString());
        e.commit();
    }

    /** Empties the personal_center file (the session). */
    public static void clear(Context context) {
        context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
