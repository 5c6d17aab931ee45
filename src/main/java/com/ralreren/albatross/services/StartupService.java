package com.ralreren.albatross.services;

import android.content.Context;

import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.utils.login.UserUtils;

/**
 * Start-up work run once MainActivity has loaded the local subscriptions: a logged-in user's
 * match subscriptions are synced from the server.
 */
public class StartupService {
    private static StartupService instance;

    public static synchronized StartupService getInstance() {
        if (instance == null) {
            instance = new StartupService();
        }
        return instance;
    }

    public void start(Context context) {
        if (UserUtils.isLogin(context)) {
            MatchSubscriptionManager.getInstance().syncFromServer(context);
        }
    }
}
