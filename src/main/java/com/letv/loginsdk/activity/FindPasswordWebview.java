/*
 * Opens the sign-in server's password-reset page, under the current domain, in the shared web
 * screen titled with the forget-password string.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.webview.LoginWebActivity;

/** The server's reset-password page. */
public class FindPasswordWebview extends LoginWebActivity {
    public static void lunch(Activity activity) {
        start(activity, FindPasswordWebview.class, LetvLoginSdkManager.domainName + "/sso/findpwd",
                activity.getString(R.string.forget_password));
    }
}
