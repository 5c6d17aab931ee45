package com.letv.loginsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the WeChat tokens in prefs "wx_token". */
public class WXShareprefrenceKeeper {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("wx_token", Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, String value) {
        sp(context).edit().putString("access_token", value).commit();
    }

    public static void writeExpiresin(Context context, String value) {
        sp(context).edit().putString("expires_in", value).commit();
    }

    public static void writeRefreshToken(Context context, String value) {
        sp(context).edit().putString("refresh_token", value).commit();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
