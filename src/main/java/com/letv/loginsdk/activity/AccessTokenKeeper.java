/*
 * Stores, restores and wipes a Sina Weibo OAuth token in one private preferences file under the
 * keys uid, access_token and expires_in. A read rebuilds a fresh token object from those keys, and
 * a clear empties the whole file.
 */
package com.letv.loginsdk.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Sina Weibo token in prefs "weibo_token". */
public class AccessTokenKeeper {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new values.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        sp(context).edit().putString("uid", token.getUid()).putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime()).commit();
    }

    /**
     * Each key falls back to a default when absent, so a read before any write still returns a
     * token object, never null, with expiry 0.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences sp = sp(context);
        token.setUid(sp.getString("uid", ""));
        token.setToken(sp.getString("access_token", ""));
        token.setExpiresTime(sp.getLong("expires_in", 0));
        return token;
    }

    /**
     * Removes every key in the file, not only the three this class writes.
     */
    public static void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
