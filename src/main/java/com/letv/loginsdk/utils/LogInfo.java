package com.letv.loginsdk.utils;

import android.util.Log;

import com.letv.loginsdk.LetvLoginSdkManager;

/** Debug log of the sign-in module, on when initSDK's log switch is. */
public class LogInfo {
    public static void log(String msg) {
        log("LoginSdk", msg);
    }

    public static void log(String tag, String msg) {
        if (LetvLoginSdkManager.logInfControl) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
