/*
 * Write-only holder of login fields, each set by its own one-line setter with no checks and none
 * with a getter. Fields left unset stay null, so a password login and a token login fill different
 * subsets of the same object.
 */
package com.ralreren.albatross.entity.user;

/** Body of the old login request: password login, or a third-party token (open_id, provider). */
public class AuthRequest {
    private String loginName;
    private String password;
    private String access_token;
    private String appkey;
    private String avatar_uri;
    private String open_id;
    private String provider;

    public void setLoginName(String loginName) { this.loginName = loginName; }
    public void setPassword(String password) { this.password = password; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
    public void setAppkey(String appkey) { this.appkey = appkey; }
    public void setAvatar_uri(String avatar_uri) { this.avatar_uri = avatar_uri; }
    public void setOpen_id(String open_id) { this.open_id = open_id; }
    public void setProvider(String provider) { this.provider = provider; }
}
