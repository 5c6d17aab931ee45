package com.ralreren.albatross.player.media;

import android.os.Build;
import android.os.Environment;

import java.util.HashSet;
import java.util.Set;


/**
 * Device-wide settings for the media player, computed once at class load.
 */
public class PlayerConfig {

    /**
     * Root of the SD card (via Environment.getExternalStorageDirectory())
     */
    static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * True on Android 4.0+ unless the device model is in the exception list
     */
    private static final boolean hwDecodeSupported;
    static {
        // Models here report false even on 4.0 or later. Matching is an exact comparison with
        // Build.MODEL.
        Set<String> deviceExceptions = new HashSet<>();
        deviceExceptions.add("HTC One V");
        deviceExceptions.add("HTC One S");
        deviceExceptions.add("HTC One X");
        deviceExceptions.add("HTC One XL");
        hwDecodeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && !deviceExceptions.contains(Build.MODEL);
    }
}
