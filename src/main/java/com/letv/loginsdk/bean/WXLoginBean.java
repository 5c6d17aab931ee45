/*
 * WeChat token exchange answer holding access and refresh tokens, expiry kept as text, and openid,
 * read through getters only.
 */
package com.letv.loginsdk.bean;

/** WeChat tokens from a code. */
public class WXLoginBean extends LetvBaseBean {
    private String access_token;
    private String expires_in;
    private String refresh_token;
    private String openid;

    public String getmWxAccessToken() { return access_token; }
    public String getmWxExpiresIn() { return expires_in; }
    public String getmRefreshToken() { return refresh_token; }
    public String getmOpenId() { return openid; }
}
