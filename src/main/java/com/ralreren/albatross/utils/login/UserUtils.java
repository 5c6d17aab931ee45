/*
 * Answers login questions and reads user profile values from the UserCenterPrefs singleton, and
 * can send a signed-out user to the login screen.
 */
package com.ralreren.albatross.utils.login;

import android.content.Context;

import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.utils.ActivityNavigator;

/**
 * 用户登录
 */
public class UserUtils {

    public static boolean loginCheckEnabled = false;

    /**
     * 判断用户是否登录
     */
    public static boolean isLogin(Context context) {
        // Logs the login state read through checkLogin; the value returned comes from a separate
        // read of the same preference.
        LogOut.i("UserUtils", "islogin::" + checkLogin(context));
        return UserCenterPrefs.getInstance(context).isLoggedIn();
    }

    private static boolean checkLogin(Context context){
        return UserCenterPrefs.getInstance(context).isLoggedIn();
    }

    /**
     * 判断是否已登录，未登录则弹出登录界面来进行登录
     *
     * @param prompt  是否弹出登录界面
     */
    public static boolean isLoginOrPrompt(Context context, boolean prompt) {
        // The state is read before any navigation, so a signed-out caller gets false even when the
        // login screen is opened; with prompt false nothing is shown.
        boolean isLogin = isLogin(context);
        if (!isLogin) {
            if (prompt) {
                ActivityNavigator.goToLogin(context);
            }
        }
        return isLogin;
    }

    /**
     * 获取用户Id
     */
    public static String getUserId(Context context) {
        return UserCenterPrefs.getInstance(context).getUserId();
    }

    public static String getNickname(Context context) {
        return UserCenterPrefs.getInstance(context).getNickName();
    }

    public static String getToken(Context context) {
        return UserCenterPrefs.getInstance(context).getOssToken();
    }

    public static String getAvatarUrl(Context context) {
        return UserCenterPrefs.getInstance(context).getUserIcon();
    }

}
