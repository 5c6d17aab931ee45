/*
 * Reads a float array stored in SharedPreferences as a JSON array string, so "[1.5,2]" gives
 * {1.5f, 2.0f}. A missing key or malformed string returns null, while a non-numeric element
 * returns the array filled only up to that element.
 */
package com.ralreren.albatross.player.media;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class FloatArrayPrefs {
    final static float[] readFloatArray(SharedPreferences preferences, String key) {
        float[] result = null;
        String jArrayStr = preferences.getString(key, null);
        if (jArrayStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(jArrayStr);
                result = new float[jsonArray.length()];
                for (int i = 0; i < result.length; ++i)
                    result[i] = (float) jsonArray.getDouble(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
