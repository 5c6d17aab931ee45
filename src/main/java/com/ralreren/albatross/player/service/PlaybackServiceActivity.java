/*
 * Keeps the activity bound to the playback service while it is visible. onStart connects and logs
 * an analytics event, and onStop disconnects. Both go through the nested helper, which wraps a
 * PlaybackService.PlaybackConnection. The helper stores the service it gets, clears it on
 * disconnect, and passes each callback to its owner and then to its listener list.
 */
package com.ralreren.albatross.player.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;

import com.ralreren.albatross.utils.AnalyticsUtil;

import java.util.ArrayList;

public class PlaybackServiceActivity extends Activity implements PlaybackService.PlaybackConnection.ConnectionListener {

    private final ServiceConnectionHelper helper = new ServiceConnectionHelper(this, this);

    @Override
    protected void onStart() {
        super.onStart();
        helper.connect();
        AnalyticsUtil.trackEvent("app::communities::play_video_entry");
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.disconnect();
    }

    @Override
    public void onConnected(PlaybackService service) {

    }

    @Override
    public void onDisconnected() {

    }

    public static class ServiceConnectionHelper {

        private ArrayList<PlaybackService.PlaybackConnection.ConnectionListener> listeners = new ArrayList<>();
        /**
         * Null until onConnected fires and reset to null on every disconnect; package-private, so
         * other classes in this package can read the bound service directly.
         */
        PlaybackService service;
        private PlaybackService.PlaybackConnection connection;

        private final PlaybackService.PlaybackConnection.ConnectionListener listener;

        public ServiceConnectionHelper(Context context, PlaybackService.PlaybackConnection.ConnectionListener listener) {
            // serviceListener is declared below, but field initializers run before the constructor
            // body, so it is already non-null when handed to the connection here.
            connection = new PlaybackService.PlaybackConnection(context, serviceListener);
            this.listener = listener;
        }

        private final PlaybackService.PlaybackConnection.ConnectionListener serviceListener = new PlaybackService.PlaybackConnection.ConnectionListener() {
            @Override
            public void onConnected(PlaybackService service) {
                ServiceConnectionHelper.this.service = service;
                // The owning listener is always told first, then each entry in listeners, all with
                // the same service instance.
                listener.onConnected(service);
                for (PlaybackService.PlaybackConnection.ConnectionListener listener : listeners) {
                    listener.onConnected(ServiceConnectionHelper.this.service);
                }
            }

            @Override
            public void onDisconnected() {
                ServiceConnectionHelper.this.service = null;
                listener.onDisconnected();
                for (PlaybackService.PlaybackConnection.ConnectionListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        };

        @MainThread
        public void connect() {
            connection.connect();
        }

        @MainThread
        public void disconnect() {
            // Runs the disconnect callback itself before closing the connection, so the service is
            // cleared and every listener is told synchronously, without waiting for the connection
            // to report it.
            serviceListener.onDisconnected();
            connection.disconnect();
        }

    }
}
