/*
 * Reports a logged-in user's task events to the achievements endpoint as fire-and-forget POSTs.
 * Every event goes through report, which drops it when no user is logged in and otherwise sends
 * user_id, type and an optional content_id. Two pieces of static state are shared across calls:
 * lastCheckTime, which screens set and then test with isCheckExpired to decide whether a minute
 * has passed, and startupReported, which limits the start-up event to one per process.
 */
package com.ralreren.albatross.services;

import android.content.Context;

import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.HashMap;

import org.xutils.common.Callback;

/**
 * 任务成就: reports a logged-in user's task events (start-up, new user, a watched video) to
 * achievementsUrl. A video counts as watched once a screen stayed open CHECK_MILLIS after the
 * time set in its onResume.
 */
public class TaskAchievementService {
    /**
     * 60 * 1000 ms, so one minute.
     */
    private static final long CHECK_MILLIS = 60 * 1000;
    /**
     * Starts at 0, so isCheckExpired returns true until setLastCheckTime is first called.
     */
    private static long lastCheckTime;
    private static boolean startupReported;

    public static void setLastCheckTime(long time) {
        lastCheckTime = time;
    }

    /**
     * Example: with the time set at 10,000 ms, this is false at 69,999 and true from 70,000 on.
     */
    public static boolean isCheckExpired() {
        return System.currentTimeMillis() - lastCheckTime >= CHECK_MILLIS;
    }

    /** Once per process. */
    public static void reportStartup(Context context) {
        // The flag is set only once a logged-in call gets through, so a call made while logged out
        // does not use up the one start-up report.
        if (!startupReported && UserUtils.isLogin(context)) {
            startupReported = true;
            report(context, "STARTUP", null);
        }
    }

    public static void reportNewUser(Context context) {
        report(context, "NEW_USER", null);
    }

    public static void reportWatchVideo(Context context, String contentId) {
        report(context, "WATCH_VIDEO", contentId);
    }

    private static void report(Context context, String type, String contentId) {
        // Logged-out users send nothing, and the caller is not told.
        if (!UserUtils.isLogin(context)) {
            return;
        }
        HashMap<String, String> body = new HashMap<>();
        body.put("user_id", UserUtils.getUserId(context));
        body.put("type", type);
        // Only WATCH_VIDEO passes a content id, so only that event carries content_id.
        if (contentId != null) {
            body.put("content_id", contentId);
        }
        // The callbacks are empty, so the response is not read and a failed send is not retried.
        HttpUtils.requestWithBody(ApiUrls.achievementsUrl, null, body, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
