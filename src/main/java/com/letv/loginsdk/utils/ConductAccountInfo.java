package com.letv.loginsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.letv.loginsdk.db.PreferencesManager;

/**
 * The accounts signed in on this device, kept in the system AccountManager (user data LoginName,
 * UID, SsoToken, Login_num). Saving one also makes its token the module's session (sso_tk).
 */
public class ConductAccountInfo {
    private static final ConductAccountInfo INSTANCE = new ConductAccountInfo();

    public static ConductAccountInfo getInstance() {
        return INSTANCE;
    }

    private static String type(Context context) {
        return context.getPackageName() + ".letv";
    }

    /** The saved accounts, or null when there are none. */
    public Account[] getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(type(context));
        return accounts.length == 0 ? null : accounts;
    }

    public void saveUserInfo(Context context, String loginName, String uid, String ssoToken) {
        PreferencesManager.getInstance().setSso_tk(ssoToken);
        AccountManager am = AccountManager.get(context);
        try {
            Account account = new Account(loginName, type(context));
            Bundle data = new Bundle();
            data.putString("LoginName", loginName);
            data.putString("UID", uid);
            data.putString("SsoToken", ssoToken);
            if (!am.addAccountExplicitly(account, null, data)) {
                String num = am.getUserData(account, "Login_num");
                am.setUserData(account, "UID", uid);
                am.setUserData(account, "SsoToken", ssoToken);
                am.setUserData(account, "Login_num", String.valueOf(num == null ? 2 : Integer.parseInt(num) + 1));
            } else {
                am.setUserData(account, "Login_num", "1");
            }
        } catch (SecurityException e) {
            // No authenticator for the type on this system: the list is not kept, the session is.
            LogInfo.log("ConductAccountInfo", e.toString());
        }
    }

    public void deleteAccountData(Context context, String ssoToken) {
        AccountManager am = AccountManager.get(context);
        for (Account a : am.getAccountsByType(type(context))) {
            if (ssoToken != null && ssoToken.equals(am.getUserData(a, "SsoToken"))) {
                am.removeAccountExplicitly(a);
            }
        }
    }
}
