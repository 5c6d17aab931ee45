/*
 * Static helpers that read device facts from the Android context and the Build constants: a hex
 * MD5 of the ANDROID_ID joined with the model, the app's version name, a random UUID, the Wi-Fi
 * MAC address and a manufacturer-plus-model name. The class holds no state, and each call reads
 * fresh values. getVersionName and getMacAddress return "" rather than null or an exception.
 */
package com.ralreren.airjordanplayer.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/** Device facts the player reports. */
public class DeviceUtil {

    /** MD5 (hex) of the device's ANDROID_ID plus its model. */
    public static String getDeviceIdMd5(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // ANDROID_ID may be null. String concatenation then turns it into the text "null", so
            // the digest still runs. Example: id "abc" and model "X1" hash the UTF-8 bytes of
            // "abcX1".
            byte[] md5 = MessageDigest.getInstance("MD5").digest((id + Build.MODEL).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // b & 0xff widens the signed byte to 0..255, so %02x gives exactly two hex digits.
                // The 16 MD5 bytes therefore make a 32-character string. Example: byte -1 becomes
                // 255, printed "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, the raw ANDROID_ID is returned instead, and String.valueOf turns a
            // null id into "null".
            return String.valueOf(id);
        }
    }

    /** The app's versionName, "" when unknown. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String genarateUUID() {
        return UUID.randomUUID().toString();
    }

    /** The Wi-Fi MAC address, "" when unknown (never null). */
    public static String getMacAddress(Context context) {
        // The application context supplies the Wi-Fi service. Each step below may yield null, and
        // every null falls through to "", so callers never get null.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
