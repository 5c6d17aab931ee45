/*
 * Started service for app updates: each onStartCommand calls startUpdate and returns Service's
 * default start mode, and onBind returns null, so no client can bind.
 */
package com.ralreren.albatross.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 更新APP
 */
public class UpdateService extends Service {
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUpdate();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startUpdate() {
    }
}
