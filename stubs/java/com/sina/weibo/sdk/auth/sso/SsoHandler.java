// Stand-in for the Sina Weibo SDK's SsoHandler: no real sign-in, authorize answers cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {}

    public void authorize(WeiboAuthListener listener) { listener.onCancel(); }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
