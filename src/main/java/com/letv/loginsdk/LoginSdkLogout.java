/*
 * Logs the user out on the device: it clears the tokens kept by AccessTokenKeeper and
 * WXShareprefrenceKeeper and blanks the saved sso token. With the token blank, the next
 * LoginSdk.login goes straight to the login-share screen.
 */
package com.letv.loginsdk;

import android.content.Context;

import com.letv.loginsdk.activity.AccessTokenKeeper;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.db.WXShareprefrenceKeeper;
import com.letv.loginsdk.utils.LogInfo;

public class LoginSdkLogout implements LogoutInterface {
    @Override
    public void logout(Context mContext) {
        PreferencesManager instance = PreferencesManager.getInstance();
        
        instance.getSso_tk();
        AccessTokenKeeper.clear(mContext);
        WXShareprefrenceKeeper.clear(mContext);
        instance.setSso_tk("");
        LogInfo.log("退出时的 ssoToken 删除== "+ instance.getSso_tk());
    }
}
