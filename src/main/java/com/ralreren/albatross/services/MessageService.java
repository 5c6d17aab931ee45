package com.ralreren.albatross.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ralreren.albatross.entity.community.MessageEntity;
import com.ralreren.albatross.utils.login.UserUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Polls for new community messages: every minute while a user is logged in it posts a
 * MessageEntity, on which MainActivity has the community page fetch its unread count again.
 */
public class MessageService extends Service {
    private static final long INTERVAL = 60 * 1000;
    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (UserUtils.isLogin(MessageService.this)) {
                EventBus.getDefault().post(new MessageEntity());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, INTERVAL);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
