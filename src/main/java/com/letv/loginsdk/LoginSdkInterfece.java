/*
 * Contract for starting a sign-in from an activity and reporting the outcome through a callback.
 */
package com.letv.loginsdk;

import android.app.Activity;

import com.letv.loginsdk.callback.LoginSuccessCallBack;

public interface LoginSdkInterfece {
    void login(Activity activity, LoginSuccessCallBack callBack);
}
