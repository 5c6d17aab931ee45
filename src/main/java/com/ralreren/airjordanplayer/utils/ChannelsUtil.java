/*
 * Looks up this package's own ApplicationInfo with its meta-data and returns the entry as text, or
 * "official" when the entry is absent or the lookup fails.
 */
package com.ralreren.airjordanplayer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The app's distribution channel: the manifest's application meta-data CHANNEL. */
public class ChannelsUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reading with get and then toString keeps a number-valued entry as its digits instead
            // of losing it.
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            if (channel != null) {
                return channel.toString();
            }
        } catch (Exception e) {
            // A lookup failure is only logged, and the fallback below is returned.
            LogOut.w("ChannelsUtil", "getChannel: " + e);
        }
        return "official";
    }
}
