// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: a token and its expiry time (ms).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token = "";
    private String uid = "";
    private long expiresTime;

    /** Reads "uid", "access_token" and "expires_in" (seconds from now). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.setUid(values.getString("uid", ""));
            t.setToken(values.getString("access_token", ""));
            String in = values.getString("expires_in");
            if (!TextUtils.isEmpty(in)) t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(in) * 1000);
        }
        return t;
    }

    public boolean isSessionValid() { return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime; }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getExpiresTime() { return expiresTime; }
    public void setExpiresTime(long expiresTime) { this.expiresTime = expiresTime; }
}
