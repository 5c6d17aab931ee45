/*
 * A process-wide holder for the CDE service helper, the player configuration and the current
 * player, reached only through static methods over one lazily created instance.
 * registerApplication must come first: it stores the configuration, builds the helper's parameter
 * string and starts the helper. Until then getGlobalCdeHelper returns null, and onCreate would
 * call start(true) on a null helper.
 */
package com.ralreren.airjordanplayer;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.ralreren.airjordanplayer.conf.VideoPlayerConfiguration;
import com.ralreren.airjordanplayer.utils.CdeStateHelper;
import com.ralreren.airjordanplayer.utils.CdeStateListener;
import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayerInfrastructureContext {
    private static final Logger logger = LoggerFactory.getLogger(VideoPlayerInfrastructureContext.class);

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile VideoPlayerInfrastructureContext INSTANCE = null;
    private static final String CDE_LOG_FILE = "player_cde.log";
    private Context mContext;
    private CdeStateHelper mCdeStateHelper;
    private CdeStateListener mCdeStateListener;
    private CdeHelper mCdeHelper;
    private VideoPlayerConfiguration mConfiguration;
    private boolean isConfigured = false;
    private VideoPlayer mCurrentPlayer;

    public static boolean mIsFirstTimeLanuchApp = false;
    public static boolean mIsFirstInAPP = true;

    private VideoPlayerInfrastructureContext() {
    }

    private static VideoPlayerInfrastructureContext getInstance() {
        if (INSTANCE == null) {
            synchronized (VideoPlayerInfrastructureContext.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VideoPlayerInfrastructureContext();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * With external storage mounted, the log goes under /mnt/sdcard/ followed by the package name;
     * otherwise it goes in the app's private "player_log" directory. Either way the file is
     * player_cde.log, so a package "a.b" gives "/mnt/sdcard/a.b/player_cde.log".
     */
    private static String getCdeLogFilePath(Context context) {
        String logDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                logDir = "/mnt/sdcard/" + context.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            logDir = context.getDir("player_log", Context.MODE_PRIVATE).getAbsolutePath();
        }
        String logFilePath = logDir + "/" + CDE_LOG_FILE;
        logger.info("logDir: " + logFilePath);
        return logFilePath;
    }

    public static void registerApplication(@NonNull Context context, @NonNull VideoPlayerConfiguration configuration) {
        getInstance().mConfiguration = configuration;
        // Joined as a query-style string, for example port=P&app_id=A&log_file=PATH, built from
        // the configured port and app identifier.
        String params = "port=" + configuration.getCdePort() +
                "&app_id=" + configuration.getAppIdentifier() +
                "&log_file=" + getCdeLogFilePath(context);
        getInstance().mCdeHelper = CdeHelper.getInstance(context, params);
        // Both connection callbacks are empty, so connection changes are not acted on here.
        getInstance().mCdeHelper.setOnServiceConnectionListener(new OnServiceConnectionListener() {
            @Override
            public void onServiceConnected() {

            }
            @Override
            public void onServiceDisconnected() {

            }
        });
        // Set before start is called, so from here on getGlobalCdeHelper returns the helper.
        getInstance().isConfigured = true;
        getInstance().mCdeHelper.start();
    }

    public static CdeHelper getGlobalCdeHelper() {
        return getInstance().isConfigured ? getInstance().mCdeHelper : null;
    }

    public static void onCreate() {
        getInstance().mCdeHelper.start(true);
    }

    public static void setCurrentPlayer(VideoPlayer player) {
        getInstance().mCurrentPlayer = player;
    }

    public static VideoPlayerConfiguration getCurrentConfiguration() {
        return getInstance().mConfiguration;
    }
}
