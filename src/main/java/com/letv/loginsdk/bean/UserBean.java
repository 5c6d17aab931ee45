/*
 * Signed-in user returned by login, register and quick login: uid, session token, names, contact
 * data and avatar addresses. Status is exposed as an int but stored in the base bean as text, so
 * setStatus and getStatus convert between the two forms.
 */
package com.letv.loginsdk.bean;

/** A signed-in user as the login, register and quick-login answers carry it. */
public class UserBean extends LetvBaseBean {
    private String uid;
    /**
     * Session token that later calls send as tk.
     */
    private String ssoTK;
    private String username;
    private String nickname;
    private String mobile;
    private String email;
    private String picture;
    private String picture200x200;
    private String picture70x70;
    private String picture50x50;

    /**
     * 1 only when the stored text status is exactly "1", otherwise 0.
     */
    public int getStatus() {
        return succeeded() ? 1 : 0;
    }

    public void setStatus(int status) {
        // Stores the decimal text, so setStatus(1) makes succeeded() true and any other number
        // makes it false.
        this.status = String.valueOf(status);
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getSsoTK() { return ssoTK; }
    public void setSsoTK(String ssoTK) { this.ssoTK = ssoTK; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setEmail(String email) { this.email = email; }
    public void setPicture(String picture) { this.picture = picture; }
    public void setPicture200x200(String picture) { this.picture200x200 = picture; }
    public void setPicture70x70(String picture) { this.picture70x70 = picture; }
    public void setPicture50x50(String picture) { this.picture50x50 = picture; }
}
