package com.letv.loginsdk.activity;

import android.app.Activity;

import com.letv.loginsdk.activity.webview.LoginWebActivity;

/** A third-party sign-in web page (QQ, Weibo) when the partner's app is absent. */
public class LetvThirdLoginActivity extends LoginWebActivity {
    public static void launch(Activity activity, String url, String title, String type) {
        start(activity, LetvThirdLoginActivity.class, url, title);
    }
}
