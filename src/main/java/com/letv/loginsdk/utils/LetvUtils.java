package com.letv.loginsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.letv.loginsdk.bean.CountryAreaBeanList;
import com.letv.loginsdk.bean.GSMInfo;
import com.letv.loginsdk.db.PreferencesManager;

public class LetvUtils {
    /** The current area's phone code ("0086" = mainland) and flag, from the area answer kept in prefs. */
    public static CountryAreaBeanList.CountryAreaBean getCurrentAreaInfo() {
        PreferencesManager pm = PreferencesManager.getInstance();
        String code = pm.getCurrentAreaCode();
        return new CountryAreaBeanList.CountryAreaBean(TextUtils.isEmpty(code) ? "0086" : code,
                pm.getCurrentAreaShortName(), pm.getCurrentAreaImageUrl());
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The SIM's number, or null when unknown or not permitted. */
    public static String getNativePhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean packageIsExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static GSMInfo getGSMInfo(Context context) {
        GSMInfo info = new GSMInfo();
        info.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.model = Build.MODEL;
        return info;
    }

    /** 6 to 16 characters. */
    public static boolean passwordFormat(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /** Digits only: a phone number. */
    public static boolean accountNameFormat(String name) {
        return name != null && name.matches("\\d+");
    }

    public static boolean checkURL(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
