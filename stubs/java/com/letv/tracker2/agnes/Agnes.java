// Stand-in for the letv tracker2 SDK's Agnes entry point: no network, reports are kept in memory.
package com.letv.tracker2.agnes;

import android.content.Context;

import com.letv.tracker2.enums.AppType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Agnes {
    private static final Agnes INSTANCE = new Agnes();
    private final Config config = new Config();
    private final PlaySDK playSDK = new PlaySDK();
    private final Map<String, App> apps = new HashMap<>();
    private Context context;
    /** Everything passed to report, in order. */
    public final List<Object> reported = new ArrayList<>();

    public static Agnes getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Config getConfig() {
        return config;
    }

    public PlaySDK getPlaySDK() {
        return playSDK;
    }

    public String getVersion() {
        return "1.0.0";
    }

    public synchronized App getApp(String name) {
        App app = apps.get(name);
        if (app == null) {
            app = new App(name);
            apps.put(name, app);
        }
        return app;
    }

    public App getApp(AppType type) {
        return getApp(type.name());
    }

    public synchronized void report(Object item) {
        reported.add(item);
    }

    public static class Config {
        public boolean log;

        public void enableLog() {
            log = true;
        }

        public void disableLog() {
            log = false;
        }
    }

    public static class PlaySDK {
        public VideoPlay createVideoPlay() {
            return new VideoPlay();
        }
    }
}
