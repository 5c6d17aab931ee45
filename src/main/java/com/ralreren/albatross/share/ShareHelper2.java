/*
 * Authorizes the user with one ShareSDK platform and reports the completed authorization to a
 * ShareCallback. setPlatform and setCallback must both be called before authorize. authorize looks
 * the platform up by name, attaches a listener, and then calls showUser. Only completion reaches
 * the callback, as the platform's name and its result map. Errors and cancellations are dropped.
 */
package com.ralreren.albatross.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/** Authorizes one ShareSDK platform (the old login's third-party routes) and reports to a ShareCallback. */
public class ShareHelper2 {
    private String platform;
    private ShareCallback callback;

    /**
     * The platform name that authorize passes to ShareSDK.getPlatform.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * The listener is attached before showUser, so it is in place when the platform reports back.
     */
    public void authorize(Context context) {
        Platform p = ShareSDK.getPlatform(context, platform);
        p.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                // Uses the name the platform reports, not the string given to setPlatform.
                callback.onAuthComplete(plat.getName(), res);
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform plat, int action) {
            }
        });
        // showUser(null) asks for the authorizing user's own info, which starts the platform's
        // authorization.
        p.showUser(null);
    }
}
