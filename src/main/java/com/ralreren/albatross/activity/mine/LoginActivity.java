/*
 * Signs the user in with account and password, or through WeChat, Weibo or QQ authorization via
 * ShareSDK. Both paths fill an AuthRequest, serialize it with Gson and post it with HttpUtils
 * using the shared loginCallback, which passes the reply body to handleLoginResponse. On code 1
 * with a profile present, the account is saved, the sign-in SDK is set up with its token, a
 * UserBean is posted on EventBus, a local login-status broadcast is sent and the activity
 * finishes. Other outcomes go to onLoginFailed. ShareSDK is started in initData2, which also
 * fetches the three platforms that onClick and shareCallback depend on, and it is stopped in
 * onDestroy.
 */
package com.ralreren.albatross.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.user.AuthRequest;
import com.letv.loginsdk.db.PreferencesManager;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.entity.UserAccount;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.services.LoginService;
import com.ralreren.albatross.share.ShareHelper2;
import com.ralreren.albatross.share.ShareCallback;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginActivity extends BaseActivity {

    /**
     * getName gives the fully qualified class name, so log lines carry the package as well.
     */
    private final String tag = getClass().getName();
    private Activity activity;
    private TextView forgotPasswordView;
    private TextView loginButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView weixinView;
    private ImageView weiboView;
    private ImageView qqView;

    private ShareHelper2 shareHelper;
    private Platform weiboPlatform;
    private Platform wechatPlatform;
    private Platform qqPlatform;

    /**
     * Each id is sent as the AuthRequest appkey for the matching provider in loginWithThirdParty.
     */
    private String wechatAppId = "YOUR_WECHAT_APP_ID";
    private String qqAppId = "YOUR_QQ_APP_ID";
    private String weiboAppId = "YOUR_WEIBO_APP_ID";

    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public boolean onUserInfo(UserBean userEntity) {
            return false;
        }

        @Override
        public boolean onAuthComplete(String platformName, HashMap<String, Object> errors) {
            // Compares the returned platform name with each stored platform to decide whose
            // PlatformDb to read. Weibo and WeChat send the fixed providers "weibo" and "weixin",
            // while QQ sends its platform name in lower case.
            if (wechatPlatform.getName().equals(platformName)) {
                Log.i(tag, getString(R.string.log_login_success_wechat));
                PlatformDb platformDb = wechatPlatform.getDb();
                loginWithThirdParty(platformDb.getToken(), wechatAppId, platformDb.getUserIcon(), platformDb.getUserName(), platformDb.getUserId(), "weixin");
            } else if (weiboPlatform.getName().equals(platformName)) {
                Log.i(tag, getString(R.string.log_login_success_weibo));
                PlatformDb platformDb = weiboPlatform.getDb();
                loginWithThirdParty(platformDb.getToken(), weiboAppId, platformDb.getUserIcon(), platformDb.getUserName(), platformDb.getUserId(), "weibo");
            } else if (qqPlatform.getName().equals(platformName)) {
                Log.i(tag, getString(R.string.log_login_success_qq));
                PlatformDb platformDb = qqPlatform.getDb();
                loginWithThirdParty(platformDb.getToken(), qqAppId, platformDb.getUserIcon(), platformDb.getUserName(), platformDb.getUserId(), platformDb.getPlatformNname().toLowerCase());
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * One callback serves both the password and the third-party requests, so every reply goes
     * through handleLoginResponse.
     */
    private Callback.CommonCallback loginCallback = new Callback.CacheCallback<String>() {
        @Override
        public boolean onCache(String s) {
            Log.i(tag, getString(R.string.log_login_cache));
            // Returning false tells xUtils not to use the cached body, so the request still goes
            // to the server.
            return false;
        }

        @Override
        public void onSuccess(String s) {
            Log.i(tag, getString(R.string.log_login_success));
            handleLoginResponse(s);
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            Log.i(tag, getString(R.string.log_login_error));
            Log.i(tag, throwable.toString());
            // Transport errors take the same failure path as rejected logins, so progress is
            // dismissed and the password is cleared.
            onLoginFailed();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            Log.i(tag, getString(R.string.log_login_cancel));
        }

        @Override
        public void onFinished() {
            Log.i(tag, getString(R.string.log_login_finish));
        }
    };

    @Override
    public void initData2(Bundle savedInstanceState) {
        // Kept as the Context for platform lookup, authorization and toasts inside the callbacks.
        activity = this;
        // 初始化分享SDK
        ShareSDK.initSDK(this);

        shareHelper = new ShareHelper2();
        wechatPlatform = ShareSDK.getPlatform(activity, Wechat.NAME);
        weiboPlatform = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
        qqPlatform = ShareSDK.getPlatform(activity, QQ.NAME);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login;
    }

    @Override
    public void findViews() {
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        loginButton = (TextView) findViewById(R.id.login);
        usernameInput = (EditText) findViewById(R.id.input_username);
        passwordInput = (EditText) findViewById(R.id.input_password);
        weixinView = (ImageView) findViewById(R.id.login_by_weixin);
        weiboView = (ImageView) findViewById(R.id.login_by_weibo);
        qqView = (ImageView) findViewById(R.id.login_by_qq);
    }

    @Override
    public void initViews(LayoutInflater layoutInflater) {
        setRightVisible(false);
        setMiddleImage(R.mipmap.me_logon_image_logon);
    }

    @Override
    public void setListeners() {
        // The activity handles every click itself; onClick dispatches by view id.
        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        usernameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forgot_password:
                ActivityNavigator.goToWebView(this, null, "http://sso.example/user/mBackPwd");
                break;
            case R.id.login:
                attemptLogin();
                break;
            case R.id.login_by_weixin:
                // WeChat authorization starts only when the WeChat check passes; otherwise that
                // check shows a toast. Weibo and QQ authorize without a check.
                if(isAppInstalled(activity, "com.tencent.mm")) {
                    // shareHelper is shared by all three buttons, so the platform and callback are
                    // set again before each authorize.
                    shareHelper.setPlatform(wechatPlatform.getName());
                    shareHelper.setCallback(shareCallback);
                    shareHelper.authorize(activity);
                }
                break;
            case R.id.login_by_weibo:
                shareHelper.setPlatform(weiboPlatform.getName());
                shareHelper.setCallback(shareCallback);
                shareHelper.authorize(activity);
                break;
            case R.id.login_by_qq:
                shareHelper.setPlatform(qqPlatform.getName());
                shareHelper.setCallback(shareCallback);
                shareHelper.authorize(activity);
                break;
            default:
                break;
        }
    }

    private void attemptLogin() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Empty fields stop here with a hint toast, and no progress or request is started.
        if (checkCredentials(username, password)) {
            showProgress();
            AuthRequest authRequest = new AuthRequest();
            authRequest.setLoginName(username);
            authRequest.setPassword(password);
            // The JSON body of the AuthRequest is posted to authUrl. Only the login name and
            // password are set on this path.
            HttpUtils.request(ApiUrls.authUrl, null, GsonUtils.toJson2(authRequest), loginCallback);
        }
    }

    /**
     * loginName and openId are the platform user name and user id from PlatformDb, and accessToken
     * is that platform's token.
     */
    private void loginWithThirdParty(String accessToken, String appKey, String avatarUri, String loginName, String openId, String provider) {
        showProgress();
        AuthRequest authRequest = new AuthRequest();
        authRequest.setAccess_token(accessToken);
        authRequest.setAppkey(appKey);
        authRequest.setAvatar_uri(avatarUri);
        authRequest.setOpen_id(openId);
        authRequest.setProvider(provider);
        authRequest.setLoginName(loginName);
        HttpUtils.request(ApiUrls.oauthUrl, null, GsonUtils.toJson2(authRequest), loginCallback);
    }

    private void handleLoginResponse(String jsonString) {
        // An empty body is a failure before any parsing. It returns before the try, so the finally
        // block below does not run for it.
        if (StringUtil.isEmpty(jsonString)) {
            onLoginFailed();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getInt throws when "code" is missing or not a number. The catch then reports a
            // failed login.
            int code = jsonObject.getInt("code");
            // A code other than 1 counts as a failed login. The finally block
            // still dismisses the progress and hides the keyboard.
            if (code != 1) {
                onLoginFailed();
                return;
            }
            Type type = new TypeToken<HttpRespObjectEntity<UserAccount>>(){}.getType();
            HttpRespObjectEntity<UserAccount> resultEntity = GsonUtils.fromJson2(jsonString, type);

            // A missing data object throws here. The catch below logs it and reports a failed
            // login.
            UserAccount.UserProfile userEntity = resultEntity.getData().getUserProfile();
            // A null profile shows no toast and leaves the activity open; only the finally block's
            // cleanup runs.
            if (userEntity != null) {
                //本地数据保存
                // The current session: kept in UserCenterPrefs, with the sign-in module's token so LoginService keeps it.
                UserCenterPrefs prefs = UserCenterPrefs.getInstance(this);
                // The account is saved before the EventBus post and the broadcast, so receivers
                // read the new session.
                prefs.saveUserAccount(resultEntity.getData(), null, UserCenterPrefs.LoginType.LE_LOGIN);
                LoginService.initSdk(this);
                PreferencesManager.getInstance().setSso_tk(resultEntity.getData().getOssToken());
                //发送消息出去
                EventBus.getDefault().post(prefs.toUserBean());
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LoginService.ACTION_LOGIN_STATUS));
                // finish comes after both notifications have been sent, so nothing depends on the
                // activity after it closes.
                finish();
                Log.i(tag, "回调示例api登录成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(tag, String.valueOf(e.getMessage()));
            onLoginFailed();
        } finally {
            Log.i(tag, "getLoginData-finally-");
            // Runs on every parsed path, including after onLoginFailed has already dismissed
            // progress and hidden the keyboard.
            dismissProgress();
            KeyboardUtil.hideKeyboard(this);
        }
    }

    private boolean checkCredentials(String username, String password) {
        boolean isValid = false;
        // Username is checked first, so with both fields empty only the account hint is shown.
        if (StringUtil.isEmpty(username)) {
            ToastUtils.show(this, getString(R.string.ls_login_account_hint));
        } else if (StringUtil.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.ls_login_passwd_hint));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Used for transport errors, empty bodies, rejected logins and unreadable replies. It resets the progress, keyboard and password
     * field so the user can retry.
     */
    private void onLoginFailed() {
        dismissProgress();
        KeyboardUtil.hideKeyboard(this);
        Toast.makeText(activity, "登录失败了，请重试", Toast.LENGTH_LONG).show();
        // Only the password is cleared; the username stays for the retry.
        passwordInput.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
    }

    private boolean isAppInstalled(Context context, String packageName) {
        boolean isAvailable = false;
        // Returns true when NetworkUtils2 reports WeChat installed. Otherwise it shows the
        // client-unavailable toast and returns false.
        if (NetworkUtils2.isWechatInstalled(context)) {
            isAvailable = true;
        } else {
            Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
        }
        return isAvailable;
    }
}
