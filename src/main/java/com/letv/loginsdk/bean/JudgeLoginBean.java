package com.letv.loginsdk.bean;

/** Answer of the token check: the token's user. */
public class JudgeLoginBean extends LetvBaseBean {
    public String uid;
    private String ssoTK;

    public String getUid() { return uid; }
    public void setSsoTK(String ssoTK) { this.ssoTK = ssoTK; }
}
