package com.ralreren.albatross.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.LoginSdkLogout;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.JudgeLoginBean;
import com.letv.loginsdk.bean.PersonalInfoBean;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.entity.UserAccount;

/**
 * Joins the sign-in module (com.letv.loginsdk) to the app's session. The module keeps its session
 * token (sso_tk) after a sign-in; {@link #onLoginSuccess} checks that token with the sign-in server,
 * loads the user and keeps it in {@link UserCenterPrefs} (LE_LOGIN), then sends the login status
 * broadcast. It runs at start-up, on the personal page and whenever an app screen comes back.
 */
public class LoginService {
    public static final String ACTION_LOGIN_STATUS = "com.ralreren.albatross.login.status";

    public interface LoginCallback {
        void onComplete();
    }

    private static boolean watching;
    /** A session check is under way; overlapping calls only run their callback. */
    private static boolean syncing;

    /** Initialises the sign-in module once and follows its session on every app screen resume. */
    public static void initSdk(Context context) {
        Context app = context.getApplicationContext();
        if (LetvLoginSdkManager.getInstance() == null) {
            LetvLoginSdkManager.initSDK(app, "albatross", false, true, true, true, false, false);
        }
        if (!watching && app instanceof Application) {
            watching = true;
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) {
                    if (!a.getClass().getName().startsWith("com.letv.loginsdk") && sessionChanged(a)) {
                        onLoginSuccess(a, null);
                    }
                }
                public void onActivityCreated(Activity a, Bundle b) {}
                public void onActivityStarted(Activity a) {}
                public void onActivityPaused(Activity a) {}
                public void onActivityStopped(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                public void onActivityDestroyed(Activity a) {}
            });
        }
    }

    private static boolean sessionChanged(Context ctx) {
        UserCenterPrefs prefs = UserCenterPrefs.getInstance(ctx);
        String tk = PreferencesManager.getInstance().getSso_tk();
        return TextUtils.isEmpty(tk) ? prefs.isLoggedIn() : !(prefs.isLoggedIn() && tk.equals(prefs.getOssToken()));
    }

    /**
     * Takes the sign-in module's session into the app: with a token the server accepts, the user is
     * saved (LE_LOGIN) and the broadcast sent when anything changed; without one, a kept session ends.
     * callback (may be null) runs when done.
     */
    public static void onLoginSuccess(final Context ctx, final LoginCallback callback) {
        initSdk(ctx);
        final String tk = PreferencesManager.getInstance().getSso_tk();
        if (TextUtils.isEmpty(tk)) {
            if (UserCenterPrefs.getInstance(ctx).isLoggedIn()) {
                clearSession(ctx);
            }
            done(callback);
            return;
        }
        if (syncing || !sessionChanged(ctx)) {
            done(callback);
            return;
        }
        syncing = true;
        GetResponseTask.getGetResponseTaskInstance().judgeLoginTask(tk, new SimpleResponse<JudgeLoginBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<JudgeLoginBean> request, JudgeLoginBean result, DataHull hull,
                                          VolleyResponse.NetworkResponseState state) {
                if (state == VolleyResponse.NetworkResponseState.SUCCESS && result != null) {
                    fetchUser(ctx, result.getUid(), tk, true, callback);
                    return;
                }
                syncing = false;
                if (hull != null && hull.errMsg == 1014) {
                    // The server no longer knows this token: the session is over.
                    PreferencesManager.getInstance().setSso_tk("");
                    if (UserCenterPrefs.getInstance(ctx).isLoggedIn()) {
                        clearSession(ctx);
                    }
                }
                done(callback);
            }
        });
    }

    /** Reloads the signed-in user's profile from the sign-in server; notify sends the broadcast on a change. */
    public static void loadUserInfo(Context ctx, String uid, String userName, boolean notify) {
        String tk = PreferencesManager.getInstance().getSso_tk();
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(tk)) {
            fetchUser(ctx, uid, tk, notify, null);
        }
    }

    private static void fetchUser(final Context ctx, String uid, final String tk, final boolean notify,
                                  final LoginCallback callback) {
        GetResponseTask.getGetResponseTaskInstance().getUserInfoByUid(uid, new SimpleResponse<PersonalInfoBean>() {
            @Override
            public void onCacheResponse(VolleyRequest<PersonalInfoBean> request, PersonalInfoBean info, DataHull hull,
                                        VolleyResponse.CacheResponseState state) {
                syncing = false;
                if (state == VolleyResponse.CacheResponseState.SUCCESS && info != null) {
                    UserCenterPrefs prefs = UserCenterPrefs.getInstance(ctx);
                    boolean changed = !prefs.isLoggedIn() || !tk.equals(prefs.getOssToken())
                            || !prefs.getNickName().equals(nz(info.getNickname()))
                            || !prefs.getUserIcon().equals(nz(info.getPicture()));
                    prefs.saveUserAccount(toAccount(info, tk), null, UserCenterPrefs.LoginType.LE_LOGIN);
                    if (changed && notify) {
                        broadcast(ctx);
                    }
                }
                done(callback);
            }
        });
    }

    private static UserAccount toAccount(PersonalInfoBean info, String tk) {
        JsonObject p = new JsonObject();
        p.addProperty("userID", info.getUid());
        p.addProperty("username", info.getUsername());
        p.addProperty("avatarUrl", info.getPicture());
        p.addProperty("nickname", info.getNickname());
        p.addProperty("email", info.getEmail());
        p.addProperty("mobile", info.getMobile());
        if (info.getGender() == 1) {
            p.addProperty("gender", "MALE");
        } else if (info.getGender() == 2) {
            p.addProperty("gender", "FEMALE");
        }
        JsonObject a = new JsonObject();
        a.add("userProfile", p);
        a.addProperty("ossToken", tk);
        return new Gson().fromJson(a, UserAccount.class);
    }

    /** Signs out of the module and the app, then sends the broadcast. */
    public static void logout2(Context ctx, int reason) {
        initSdk(ctx);
        new LoginSdkLogout().logout(ctx);
        clearSession(ctx);
    }

    private static void clearSession(Context ctx) {
        UserCenterPrefs prefs = UserCenterPrefs.getInstance(ctx);
        prefs.setLoginType(UserCenterPrefs.LoginType.UNLOGIN);
        prefs.setOssToken("");
        prefs.setUserId("");
        prefs.setUserName("");
        prefs.setNickName("");
        prefs.setUserIcon("");
        broadcast(ctx);
    }

    private static void broadcast(Context ctx) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(ACTION_LOGIN_STATUS));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void done(LoginCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
