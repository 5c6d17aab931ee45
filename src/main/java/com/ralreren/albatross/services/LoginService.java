package com.ralreren.albatross.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.LoginSdk;
import com.letv.loginsdk.LoginSdkLogout;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.JudgeLoginBean;
import com.letv.loginsdk.bean.LetvBaseBean;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.UserAccount;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the sign-in module (com.letv.loginsdk) to the app's session. The module keeps its session
 * token (sso_tk) after a sign-in; {@link #onLoginSuccess} checks that token with the sign-in server,
 * exchanges it at {@link ApiUrls#authUrl} for the app's user, keeps it in {@link UserCenterPrefs}
 * (LE_LOGIN), then sends the login status broadcast and posts the UserBean on EventBus. It runs at
 * start-up, on the personal page and whenever an app screen comes back.
 */
public class LoginService {
    public static final String ACTION_LOGIN_STATUS = "com.ralreren.albatross.login.status";

    public interface LoginCallback {
        void onComplete();
    }

    private static Application watched;
    /** A session check is under way; overlapping calls only run their callback. */
    private static boolean syncing;

    /** Initialises the sign-in module once and follows its session on every app screen resume. */
    public static void initSdk(Context context) {
        Context app = context.getApplicationContext();
        if (LetvLoginSdkManager.getInstance() == null) {
            LetvLoginSdkManager.initSDK(app, "albatross", false, true, true, true, false, true);
        }
        if (watched != app && app instanceof Application) {
            watched = (Application) app;
            syncing = false;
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

    /**
     * Opens the module: signed in, its profile page; else the saved accounts or the password page.
     * A sign-in there is taken into the app at once.
     */
    public static void goToLogin(final Activity activity) {
        initSdk(activity);
        new LoginSdk().login(activity, new LoginSuccessCallBack() {
            @Override
            public void loginSuccessCallBack(LoginSuccessState state, LetvBaseBean bean) {
                onLoginSuccess(activity, null);
            }
        });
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
            endSession(ctx);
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
                    exchange(ctx, tk, true, callback);
                    return;
                }
                syncing = false;
                if (hull != null && hull.errMsg == 1014) {
                    endSession(ctx);
                }
                done(callback);
            }
        });
    }

    /** Reloads the signed-in user's profile through the exchange; notify sends the broadcast on a change. */
    public static void loadUserInfo(Context ctx, String uid, String userName, boolean notify) {
        String tk = PreferencesManager.getInstance().getSso_tk();
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(tk)) {
            exchange(ctx, tk, notify, null);
        }
    }

    /** Exchanges the module token at authUrl for the app's UserAccount and saves it. */
    private static void exchange(final Context ctx, final String tk, final boolean notify, final LoginCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssoTk", tk);
        HttpUtils.post(ApiUrls.authUrl, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpRespObjectEntity<UserAccount> resp = GsonUtils.fromJson2(result,
                        new TypeToken<HttpRespObjectEntity<UserAccount>>() {}.getType());
                if (resp != null && resp.getCode() != null && resp.getCode() == 1014) {
                    endSession(ctx);
                }
                if (resp == null || resp.getCode() == null || resp.getCode() != 1 || resp.getData() == null) {
                    return;
                }
                UserAccount.UserProfile p = resp.getData().getUserProfile();
                UserCenterPrefs prefs = UserCenterPrefs.getInstance(ctx);
                boolean changed = !prefs.isLoggedIn() || !tk.equals(prefs.getOssToken())
                        || !prefs.getUserId().equals(nullToEmpty(p.getUserID()))
                        || !prefs.getNickName().equals(nullToEmpty(p.getNickname()))
                        || !prefs.getUserIcon().equals(nullToEmpty(p.getAvatarUrl()));
                prefs.saveUserAccount(resp.getData(), null, UserCenterPrefs.LoginType.LE_LOGIN);
                if (changed && notify) {
                    broadcast(ctx);
                    EventBus.getDefault().post(prefs.toUserBean());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                syncing = false;
                done(callback);
            }
        });
    }

    /** Signs out of the module and the app, then sends the broadcast. */
    public static void logout2(Context ctx, int reason) {
        initSdk(ctx);
        new LoginSdkLogout().logout(ctx);
        clearSession(ctx);
    }

    /** The server no longer knows the token (or there is none): the module token goes, and a kept session ends. */
    private static void endSession(Context ctx) {
        PreferencesManager.getInstance().setSso_tk("");
        if (UserCenterPrefs.getInstance(ctx).isLoggedIn()) {
            clearSession(ctx);
        }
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

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static void done(LoginCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
