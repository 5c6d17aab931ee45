package com.letv.loginsdk.constant;

public class LoginConstant {
    /** The Sina Weibo client's package: present means its SSO sign-in can be used. */
    public static final String PACKAGE_NAME_SINA = "com.sina.weibo";
}
