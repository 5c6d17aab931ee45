package com.letv.loginsdk.api;

import android.net.Uri;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.bean.GSMInfo;
import com.letv.loginsdk.db.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Addresses and form parameters of the sign-in server. All live under {@link LetvLoginSdkManager#domainName}
 * (JVM property loginsdk.api.base, replaced by the area's domain once known) + "/sso/".
 * Profile updates and the avatar upload carry the stored session token (tk).
 */
public class LoginSdkApi {
    private static final LoginSdkApi INSTANCE = new LoginSdkApi();

    public static LoginSdkApi getInstance() {
        return INSTANCE;
    }

    private static Uri.Builder url(String path) {
        return Uri.parse(LetvLoginSdkManager.domainName + "/sso/" + path).buildUpon();
    }

    private static String s(Uri.Builder b) {
        return b.build().toString();
    }

    private static Uri.Builder withToken(String path, String uid) {
        return url(path).appendQueryParameter("uid", uid)
                .appendQueryParameter("tk", PreferencesManager.getInstance().getSso_tk());
    }

    private static Uri.Builder q(Uri.Builder b, String key, String value) {
        return value == null ? b : b.appendQueryParameter(key, value);
    }

    public String getDomainName(String area) {
        return s(url("domain").appendQueryParameter("area", area));
    }

    public String getServiceDataUrl() {
        return s(url("time"));
    }

    public String getCaptchaUrl() {
        return s(url("captcha"));
    }

    public String getCountryArea() {
        return s(url("countries"));
    }

    public String getClientSendCodeUrl(String mobile, String captcha, String captchaId, String type) {
        return s(q(q(url("sendcode").appendQueryParameter("mobile", mobile), "captcha", captcha), "captchaId", captchaId)
                .appendQueryParameter("type", type));
    }

    public String getClientSendEmailCodeUrl(String email, String captcha, String captchaId) {
        return s(q(q(url("sendemailcode").appendQueryParameter("email", email), "captcha", captcha), "captchaId", captchaId));
    }

    public String checkMobileExits(String mobile) {
        return s(url("checkmobile").appendQueryParameter("mobile", mobile));
    }

    public String checkEmailExits(String email) {
        return s(url("checkemail").appendQueryParameter("email", email));
    }

    public String getServiceAgreementUrl() {
        return s(url("agreement"));
    }

    public String getUserByUidUrl(String uid) {
        return s(url("user").appendQueryParameter("uid", uid));
    }

    public String getUpdateGenderUrl(String uid, int gender) {
        return s(withToken("user/update", uid).appendQueryParameter("gender", String.valueOf(gender)));
    }

    public String getUpdateAddressAreaUrl(String uid, String province, String city) {
        return s(q(withToken("user/update", uid).appendQueryParameter("province", province), "city", city));
    }

    public String getUpdateNickNameUrl(String uid, String nickName) {
        return s(withToken("user/update", uid).appendQueryParameter("nickname", nickName));
    }

    public String getUpdateBirthdayUrl(String uid, String birthday) {
        return s(withToken("user/update", uid).appendQueryParameter("birthday", birthday));
    }

    public String getAreaUrl() {
        return s(url("areas"));
    }

    public String getUploadHeadUrl() {
        return s(url("user/head").appendQueryParameter("tk", PreferencesManager.getInstance().getSso_tk()));
    }

    public String getSinaWeiboLoginUrl(String token, String uid) {
        return s(url("oauth/sina").appendQueryParameter("access_token", token).appendQueryParameter("uid", uid));
    }

    public String getQQLoginUrl(String token, String openId, String appId) {
        return s(url("oauth/qq").appendQueryParameter("access_token", token).appendQueryParameter("openid", openId)
                .appendQueryParameter("appid", appId));
    }

    public String getWeixinLoginUrl(String token, String openId) {
        return s(url("oauth/weixin").appendQueryParameter("access_token", token).appendQueryParameter("openid", openId));
    }

    public String getWXTokenByCode(int type, String code, String appId, String secret, String grantType) {
        return s(url("oauth/weixin/token").appendQueryParameter("code", code).appendQueryParameter("appid", appId)
                .appendQueryParameter("secret", secret).appendQueryParameter("grant_type", grantType));
    }

    public String getLoginBaseUrl() {
        return s(url("login"));
    }

    public Map<String, String> getLoginParameter(GSMInfo gsm, String loginName, String password, String captcha,
                                                 String captchaId, String plat) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("loginname", loginName);
        m.put("password", password);
        m.put("captcha", captcha);
        m.put("captchaId", captchaId);
        m.put("plat", plat);
        if (gsm != null) {
            m.put("deviceId", gsm.deviceId);
            m.put("model", gsm.model);
        }
        return m;
    }

    public String judgeLoginBaseUrl() {
        return s(url("checktk"));
    }

    public Map<String, String> judgeLoginParameter(String tk) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("tk", tk);
        return m;
    }

    public String getRegisterBaseUrl() {
        return s(url("register"));
    }

    public Map<String, String> getRegisterParameter(String plat, String mobile, String password, String code) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("plat", plat);
        m.put("mobile", mobile);
        m.put("password", password);
        m.put("code", code);
        return m;
    }

    public String getShortRegAndLoginBaseUrl() {
        return s(url("smslogin"));
    }

    public Map<String, String> getShortRegAndLoginParameter(String captcha, String captchaId, String mobile, String code) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("captcha", captcha);
        m.put("captchaId", captchaId);
        m.put("mobile", mobile);
        m.put("code", code);
        return m;
    }
}
