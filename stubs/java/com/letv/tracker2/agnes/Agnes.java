// Stand-in for the letv tracker2 SDK's Agnes entry point: no network; reports go nowhere.
package com.letv.tracker2.agnes;

import android.content.Context;

import com.letv.tracker2.enums.AppType;

import java.util.HashMap;
import java.util.Map;

public class Agnes {
    private static final Agnes INSTANCE = new Agnes();
    private final Config config = new Config();
    private final PlaySDK playSDK = new PlaySDK();
    private final Map<String, App> apps = new HashMap<>();
    private Context context;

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

    public void report(Object item) {
    }

    public static class Config {
        public void enableLog() {
        }

        public void disableLog() {
        }
    }

    public static class PlaySDK {
        public VideoPlay createVideoPlay() {
            return new VideoPlay();
        }
    }
}
