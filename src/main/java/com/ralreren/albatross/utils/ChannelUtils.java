/*
 * Reads the distribution channel, channel id and analytics key from the application's manifest
 * meta-data. Each value falls back to a fixed default when it is absent.
 */
package com.ralreren.albatross.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Distribution channel and analytics key, read from the manifest's application meta-data.
 */
public class ChannelUtils {

    /**
     * Returns the default when the meta-data bundle is missing, when the key is absent, or when
     * the package lookup fails.
     */
    private static String meta(Context context, String key, String defaultValue) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (data != null && data.get(key) != null) {
                // String.valueOf also covers meta-data that the manifest stores as a number, so an
                // integer 12 comes back as "12".
                return String.valueOf(data.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getChannel(Context context) {
        return meta(context, "CHANNEL", "official");
    }

    public static String getChannelName(Context context) {
        // Gives the same value as getChannel.
        return getChannel(context);
    }

    public static String getChannelId(Context context) {
        return meta(context, "CHANNEL_ID", "0");
    }

    /** The TalkingData app key. */
    public static String getAppKey(Context context) {
        // Returns an empty string when TD_APP_KEY is not set.
        return meta(context, "TD_APP_KEY", "");
    }
}
