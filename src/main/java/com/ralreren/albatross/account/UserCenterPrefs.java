/*
 * Keeps the logged-in user's profile in one process-wide object backed by a private
 * SharedPreferences file, so any screen can read or update it. Each setter stores the value in a
 * field and commits it synchronously under its own key, and each getter rereads the key and
 * refreshes the field before returning it. saveUserAccount copies a whole UserAccount through
 * those setters after login. isLoggedIn decides login state solely from the stored login-type
 * integer. toString and toFullUserBean read the fields rather than the file, so they reflect only
 * what this process has set or read since it started.
 */
package com.ralreren.albatross.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.App;
import com.ralreren.albatross.entity.UserAccount;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StringUtil;

/**
 * 登陆成功后，用于保存用户个人信息的对象
 */
public class UserCenterPrefs {
    /**
     * Created lazily by getInstance and shared by all callers; the Context of the first call
     * decides whose preferences are opened.
     */
    public static UserCenterPrefs instance = null;
    private SharedPreferences prefs;

    private String userId;
    private String userName;
    private String userIcon;
    private String ossToken;
    private String password;
    private String email;
    private String gender;
    private String mobile;
    private String nickName;
    // 个人签名
    private String signature;
    // 徽章
    private String medal;
    // 积分
    private long credit;

    private UserCenterPrefs(Context context) {
        prefs = context.getSharedPreferences("legolf-generic", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking creates the instance once, and later calls return it and ignore their
     * context argument. A null context falls back to App.instance, so a first call with null needs
     * App.instance to be set already.
     */
    public static UserCenterPrefs getInstance(Context context) {
        if (context == null) {
            context = App.instance;
        }

        if (instance == null) {
            synchronized (UserCenterPrefs.class) {
                if (instance == null) {
                    instance = new UserCenterPrefs(context);
                }
            }
        }

        return instance;
    }

    /**
     * Getters return the stored value, or an empty string when the key has never been written, and
     * overwrite the cached field as a side effect.
     */
    public String getOssToken() {
        ossToken = prefs.getString("pre_user_oss_token", "");
        return ossToken;
    }

    public void setOssToken(String ossToken) {
        this.ossToken = ossToken;
        prefs.edit().putString("pre_user_oss_token", ossToken).commit();
    }

    public String getUserId() {
        userId = prefs.getString("pre_user_id", "");
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        prefs.edit().putString("pre_user_id", userId).commit();
    }

    /**
     * The stored name goes through StringUtil.sanitize before it is returned, while the cached
     * field keeps the raw value; getNickName works the same way.
     */
    public String getUserName() {
        userName = prefs.getString("pre_user_name", "");
        return StringUtil.sanitize(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
        prefs.edit().putString("pre_user_name", userName).commit();
    }

    public String getNickName() {
        nickName = prefs.getString("pre_nick_name", "");
        return StringUtil.sanitize(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        prefs.edit().putString("pre_nick_name", nickName).commit();
    }

    public String getUserIcon() {
        userIcon = prefs.getString("pre_user_icon", "");
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
        prefs.edit().putString("pre_user_icon", userIcon).commit();
    }

    /**
     * The password is kept only in the in-memory field; the stored key is removed rather than
     * written, so a saved password never survives a restart.
     */
    public void setPassword(String password) {
        this.password = password;
        prefs.edit().remove("pre_user_password").commit();
    }

    public void setEmail(String email) {
        this.email = email;
        prefs.edit().putString("pre_email", email).commit();
    }

    /**
     * Defaults to "2", the same code saveUserAccount writes for a gender that is neither male nor
     * female.
     */
    public String getGender2() {
        gender = prefs.getString("pre_gender", "2");
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
        prefs.edit().putString("pre_gender", gender).commit();
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        prefs.edit().putString("pre_mobile", mobile).commit();
    }

    public String getSignature() {
        signature = prefs.getString("pre_signature", "");
        return signature;
    }
    public void setSignature(String signature) {
        this.signature = signature;
        prefs.edit().putString("pre_signature", signature).commit();
    }
    public String getMedal() {
        medal = prefs.getString("pre_medal", "");
        return medal;
    }

    public void setMedal(String medal) {
        this.medal = medal;
        prefs.edit().putString("pre_medal", medal).commit();
    }

    public void setCredit(long credit) {
        this.credit = credit;
        prefs.edit().putLong("pre_credit", credit).commit();
    }

    public long getCredit() {
        credit = prefs.getLong("pre_credit", 0);
        return credit;
    }

    public static enum LoginType {
        UNLOGIN, LE_LOGIN, THIRD_LOGIN
    }

    /**
     * Calls one setter per field, each with its own synchronous commit, and the password argument
     * is kept only in memory. Gender is encoded as "0" for MALE, "1" for FEMALE and "2" for
     * anything else, including a null gender.
     */
    public void saveUserAccount(UserAccount user, String password, LoginType loginType) {
        setUserId(user.getUserProfile().getUserID());
        setUserName(user.getUserProfile().getUsername());
        setUserIcon(user.getUserProfile().getAvatarUrl());
        setNickName(user.getUserProfile().getNickname());
        setPassword(password);
        setOssToken(user.getOssToken());
        setLoginType(loginType);
        setEmail(user.getUserProfile().getEmail());
        if (UserAccount.Gender.MALE == user.getUserProfile().getGender()) {
            setGender("0");
        } else if (UserAccount.Gender.FEMALE == user.getUserProfile().getGender()) {
            setGender("1");
        } else {
            setGender("2");
        }
        setMobile(user.getUserProfile().getMobile());
        LogUtils.debug("devuser","更新后的用户："+toString());
    }
    /**
     * Maps the stored integer back to a LoginType; a missing key reads as 0, and an unknown value
     * such as 7 also yields UNLOGIN.
     */
    private LoginType loadLoginType() {
        LoginType loginType;
        switch (prefs.getInt("pre_login_type", 0)) {
            case 0: // LogOut
                loginType = LoginType.UNLOGIN;
                break;
            case 1:// LE_LOGIN:
                loginType = LoginType.LE_LOGIN;
                break;
            case 2:// THIRD_LOGIN:
                loginType = LoginType.THIRD_LOGIN;
                break;
            default:
                loginType = LoginType.UNLOGIN;
                break;
        }
        return loginType;
    }

    /**
     * Encodes UNLOGIN as 0, LE_LOGIN as 1 and THIRD_LOGIN as 2, the inverse of loadLoginType; a
     * null type is logged and then throws from the switch before anything is stored.
     */
    public void setLoginType(LoginType type) {
        LogOut.i("UserCenter", "type:" + type);
        switch (type) {
            case UNLOGIN:
                prefs.edit().putInt("pre_login_type", 0).commit();
                break;
            case LE_LOGIN:
                prefs.edit().putInt("pre_login_type", 1).commit();
                break;
            case THIRD_LOGIN:
                prefs.edit().putInt("pre_login_type", 2).commit();
                break;
            default:
                prefs.edit().putInt("pre_login_type", 0).commit();
                break;
        }
    }

    /**
     * True for LE_LOGIN or THIRD_LOGIN. Because the file is read on each call, a logout written
     * through setLoginType(UNLOGIN) takes effect at once.
     */
    public boolean isLoggedIn() {
        return loadLoginType() != LoginType.UNLOGIN;
    }

    @Override
    public String toString() {
        return "UserCenter{" +
                "mSharePre=" + prefs +
                ", id='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", OSS_TOKEN='***'" +
                ", password='***'" +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }

    /**
     * 获取用户信息
     */
    public UserBean toUserBean() {
        // Goes through the getters, so the values come from the preferences file and the names are
        // sanitized.
        UserBean userBean = new UserBean();
        userBean.setUserId(getUserId());
        userBean.setAvatarUri(getUserIcon());
        userBean.setNickname(getNickName());
        userBean.setUsername(getUserName());
        return userBean;
    }
    /**
     * 获取更多的用户信息
     */
    public UserBean toFullUserBean() {
        // Uses the cached fields directly. Email and mobile have no getters, so in a fresh process
        // they stay null until set, and gender stays null until getGender2 or setGender runs.
        UserBean userBean = new UserBean();
        userBean.setEmail(email);
        userBean.setGender(gender);
        userBean.setUserId(userId);
        userBean.setAvatarUri(userIcon);
        userBean.setNickname(nickName);
        userBean.setMobile(mobile);
        userBean.setUsername(userName);
        return userBean;
    }
}
