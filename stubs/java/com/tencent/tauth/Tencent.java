// Stand-in for the QQ SDK's Tencent: no QQ client, no session; a sign-in answers cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) { return new Tencent(); }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) { return false; }

    public boolean isSupportSSOLogin(Activity activity) { return false; }

    public boolean isSessionValid() { return false; }

    /**
     * The listener's onCancel runs before this returns, where the real SDK answers only after its
     * sign-in screen.
     */
    public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel, String installChannel, String businessId) {
        listener.onCancel();
        return 0;
    }

    public void logout(Context context) {}
}
