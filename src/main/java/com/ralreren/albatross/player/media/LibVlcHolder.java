/*
 * Lazily builds one shared LibVLC instance from the application object, with both methods
 * synchronized on the class. getInstance throws IllegalStateException when the CPU is
 * incompatible; isAvailable reports true once the instance exists or the CPU check passes, without
 * creating it.
 */
package com.ralreren.albatross.player.media;

import android.content.Context;

import com.ralreren.albatross.App;
import com.ralreren.albatross.utils.LogUtils;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.util.VLCUtil;

public class LibVlcHolder {
    private static LibVLC instance = null;

    public static synchronized LibVLC getInstance() {
        if (instance == null) {
            App context = App.instance;

            if (!VLCUtil.hasCompatibleCPU(context)) {
                LogUtils.log(VLCUtil.getErrorMsg());
                throw new IllegalStateException("LibVLC initialisation failed: " + VLCUtil.getErrorMsg());
            }
            instance = new LibVLC(context);
        }

        return instance;
    }

    public static synchronized boolean isAvailable(Context context){
        return instance != null || VLCUtil.hasCompatibleCPU(context);
    }
}
