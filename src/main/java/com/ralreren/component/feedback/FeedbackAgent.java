/*
 * Holds one process-wide agent that stores the SSO token and the header settings, and opens the
 * feedback screen with them. init must run before getInstance, which yields null until then.
 * setThemeColor then changes the stored color, and startFeedback copies token, title, color and
 * tint flag into the Intent extras that BaseActivity2 and FeedbackActivity read back.
 */
package com.ralreren.component.feedback;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralreren.component.feedback.activity.FeedbackActivity;
import com.ralreren.component.feedback.callback.FeedbackCallback;
import com.ralreren.component.feedback.util.FeedbackConfig;

public class FeedbackAgent {
    private static FeedbackAgent instance;
    /**
     * Static so that a later init call replaces the token even when the instance already exists;
     * null or empty input is stored as "".
     */
    private static String ssoTk = "";

    private FeedbackCallback callback;

    private String title;
    private int themeColorRes = FeedbackConfig.titleColor;
    private boolean needTintStatusBar = FeedbackConfig.enabled;

    private FeedbackAgent() {}

    public static FeedbackAgent init(@Nullable String ssoToken) {
        if (!TextUtils.isEmpty(ssoToken)) {
            ssoTk = ssoToken;
        } else {
            ssoTk = "";
        }
        // Checked again inside the lock so two threads racing through the first check still create
        // only one instance.
        if (instance == null) {
            synchronized (FeedbackAgent.class) {
                if (instance == null) {
                    instance = new FeedbackAgent();
                }
            }
        }
        return instance;
    }

    public static FeedbackAgent getInstance() {
        try {
            if (instance != null) {
                return instance;
            } else {
                // The exception is caught just below, so an uninitialized agent makes this method
                // return null instead of throwing.
                throw new NotInitializedException("NullPointerException : init FeedbackAgent first");
            }
        } catch (NotInitializedException e) {
            return null;
        }
    }

    public FeedbackAgent setThemeColor(@ColorRes int resId) {
        this.themeColorRes = resId;
        // Returns the singleton, which after init is this same object, so calls can be chained.
        return getInstance();
    }

    public FeedbackCallback getCallback() {
        return callback;
    }

    public void startFeedback(@NonNull Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("ssoTk", ssoTk);
        intent.putExtra("themeColorRes", themeColorRes);
        intent.putExtra("needTintStatusBar", needTintStatusBar);
        // Required when the context is not an Activity, such as an application context; without it
        // startActivity fails from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class NotInitializedException extends Exception {
        String message;

        NotInitializedException(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
