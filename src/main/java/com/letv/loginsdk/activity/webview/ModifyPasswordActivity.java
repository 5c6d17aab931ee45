/*
 * Opens the server's change-password page for the given session token in the shared web screen.
 */
package com.letv.loginsdk.activity.webview;

import android.app.Activity;
import android.net.Uri;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;

/** The server's change-password page for the session token. */
public class ModifyPasswordActivity extends LoginWebActivity {
    public static void lunch(String ssoToken, Activity activity) {
        // The token is appended as the query parameter tk, encoded by Uri.Builder, to the current
        // domain plus /sso/modifypwd.
        start(activity, ModifyPasswordActivity.class, Uri.parse(LetvLoginSdkManager.domainName + "/sso/modifypwd")
                .buildUpon().appendQueryParameter("tk", ssoToken).build().toString(), activity.getString(R.string.modify_password));
    }
}
