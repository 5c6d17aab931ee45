/*
 * Builds every sign-in server address as a string and the form maps for the POST calls. Every
 * address is the current LetvLoginSdkManager.domainName plus "/sso/" plus a path, read fresh on
 * each call, so addresses built after the domain changes use the new one. Query values go through
 * Uri.Builder, which encodes them. Profile updates add the uid and the stored session token;
 * optional captcha and city values are left out when null. Form-based calls return a bare address,
 * and their parameters come from a separate map method.
 */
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
    /**
     * One shared instance; it holds no state, so every call depends only on its arguments, the
     * domain and the stored token.
     */
    private static final LoginSdkApi INSTANCE = new LoginSdkApi();

    public static LoginSdkApi getInstance() {
        return INSTANCE;
    }

    /**
     * For path "user" this yields the current domain followed by "/sso/user", ready for query
     * parameters.
     */
    private static Uri.Builder url(String path) {
        return Uri.parse(LetvLoginSdkManager.domainName + "/sso/" + path).buildUpon();
    }

    private static String toUrl(Uri.Builder b) {
        return b.build().toString();
    }

    /**
     * Appends uid first and then the token read from PreferencesManager at call time, so a token
     * saved after sign-in is picked up without rebuilding anything.
     */
    private static Uri.Builder withToken(String path, String uid) {
        return url(path).appendQueryParameter("uid", uid)
                .appendQueryParameter("tk", PreferencesManager.getInstance().getSso_tk());
    }

    /**
     * Null means leave the key out; any non-null value is appended.
     */
    private static Uri.Builder appendIfSet(Uri.Builder b, String key, String value) {
        return value == null ? b : b.appendQueryParameter(key, value);
    }

    public String getDomainName(String area) {
        return toUrl(url("domain").appendQueryParameter("area", area));
    }

    public String getServiceDataUrl() {
        return toUrl(url("time"));
    }

    public String getCaptchaUrl() {
        return toUrl(url("captcha"));
    }

    public String getCountryArea() {
        return toUrl(url("countries"));
    }

    public String getClientSendCodeUrl(String mobile, String captcha, String captchaId, String type) {
        // Parameter order is mobile, then captcha and captchaId only when non-null, then type;
        // with no captcha the address carries just mobile and type.
        return toUrl(appendIfSet(appendIfSet(url("sendcode").appendQueryParameter("mobile", mobile), "captcha", captcha), "captchaId", captchaId)
                .appendQueryParameter("type", type));
    }

    public String getClientSendEmailCodeUrl(String email, String captcha, String captchaId) {
        return toUrl(appendIfSet(appendIfSet(url("sendemailcode").appendQueryParameter("email", email), "captcha", captcha), "captchaId", captchaId));
    }

    public String checkMobileExits(String mobile) {
        return toUrl(url("checkmobile").appendQueryParameter("mobile", mobile));
    }

    public String checkEmailExits(String email) {
        return toUrl(url("checkemail").appendQueryParameter("email", email));
    }

    public String getServiceAgreementUrl() {
        return toUrl(url("agreement"));
    }

    public String getUserByUidUrl(String uid) {
        return toUrl(url("user").appendQueryParameter("uid", uid));
    }

    public String getUpdateGenderUrl(String uid, int gender) {
        return toUrl(withToken("user/update", uid).appendQueryParameter("gender", String.valueOf(gender)));
    }

    public String getUpdateAddressAreaUrl(String uid, String province, String city) {
        // Province is always sent; city only when non-null.
        return toUrl(appendIfSet(withToken("user/update", uid).appendQueryParameter("province", province), "city", city));
    }

    public String getUpdateNickNameUrl(String uid, String nickName) {
        return toUrl(withToken("user/update", uid).appendQueryParameter("nickname", nickName));
    }

    public String getUpdateBirthdayUrl(String uid, String birthday) {
        return toUrl(withToken("user/update", uid).appendQueryParameter("birthday", birthday));
    }

    public String getAreaUrl() {
        return toUrl(url("areas"));
    }

    public String getUploadHeadUrl() {
        // Carries only the token, not the uid that withToken adds to profile updates.
        return toUrl(url("user/head").appendQueryParameter("tk", PreferencesManager.getInstance().getSso_tk()));
    }

    public String getSinaWeiboLoginUrl(String token, String uid) {
        return toUrl(url("oauth/sina").appendQueryParameter("access_token", token).appendQueryParameter("uid", uid));
    }

    public String getQQLoginUrl(String token, String openId, String appId) {
        return toUrl(url("oauth/qq").appendQueryParameter("access_token", token).appendQueryParameter("openid", openId)
                .appendQueryParameter("appid", appId));
    }

    public String getWeixinLoginUrl(String token, String openId) {
        return toUrl(url("oauth/weixin").appendQueryParameter("access_token", token).appendQueryParameter("openid", openId));
    }

    public String getWXTokenByCode(int type, String code, String appId, String secret, String grantType) {
        return toUrl(url("oauth/weixin/token").appendQueryParameter("code", code).appendQueryParameter("appid", appId)
                .appendQueryParameter("secret", secret).appendQueryParameter("grant_type", grantType));
    }

    public String getLoginBaseUrl() {
        return toUrl(url("login"));
    }

    /**
     * Every credential key is put even when its value is null; deviceId and model are added only
     * when device info is given.
     */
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
        return toUrl(url("checktk"));
    }

    /**
     * The token travels in the POST body here rather than in the address.
     */
    public Map<String, String> judgeLoginParameter(String tk) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("tk", tk);
        return m;
    }

    public String getRegisterBaseUrl() {
        return toUrl(url("register"));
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
        return toUrl(url("smslogin"));
    }

    /**
     * Captcha keys are always present, even as null, unlike the send-code address, which drops
     * them.
     */
    public Map<String, String> getShortRegAndLoginParameter(String captcha, String captchaId, String mobile, String code) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("captcha", captcha);
        m.put("captchaId", captchaId);
        m.put("mobile", mobile);
        m.put("code", code);
        return m;
    }
}
