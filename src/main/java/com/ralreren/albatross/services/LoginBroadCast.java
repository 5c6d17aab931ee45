/*
 * Forwards the login status broadcast to one LoginStatusListener; other actions and a null
 * listener are ignored.
 */
package com.ralreren.albatross.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for the login status broadcast ({@link LoginService#ACTION_LOGIN_STATUS}). */
public class LoginBroadCast extends BroadcastReceiver {
    private final LoginStatusListener listener;

    public LoginBroadCast(LoginStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action simply does not match.
        if (LoginService.ACTION_LOGIN_STATUS.equals(intent.getAction()) && listener != null) {
            listener.onLoginStatusChanged();
        }
    }
}
