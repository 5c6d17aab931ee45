/*
 * Static facade that fans every analytics call out to the providers held by one shared configurer.
 * init builds that configurer, lets the caller's initializer register providers and shared
 * settings, applies them, then starts a session. startSession, trackEvent, onResume and onPause
 * all read the provider list from the same singleton, so init has to run first.
 */
package com.ralreren.component.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralreren.component.analytics.event.EventData;

import java.util.List;

public class Analytics {
    private static transient Analytics instance;
    private static Context appContext;

    private AnalyticsConfigurer configurer;
    private boolean initialized = false;

    private Analytics() {
    }

    private static synchronized Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    /**
     * MUST call this before using Analytics
     *
     * @param context     application context;
     * @param initializer callback for configuring Wrappers.
     */
    public static void init(@NonNull Context context, @Nullable AnalyticsInitializer initializer) {
        appContext = context.getApplicationContext();
        Analytics analytics = getInstance();
        // A later init replaces the configurer, so providers registered by an earlier call stop
        // receiving calls.
        analytics.configurer = new AnalyticsConfigurer(context);
        // With a null initializer apply never runs and the provider list stays empty, so every
        // later call loops over nothing.
        if (null != initializer) {
            analytics.initialized = true;
            initializer.configure(analytics.configurer);
            analytics.configurer.apply();
        }
        startSession();
    }

    /**
     * True after any init, even one without an initializer, because only the configurer is checked
     * and not the initialized flag.
     */
    public static boolean isInitialized() {
        Analytics analytics = getInstance();
        return analytics.configurer != null;
    }

    public static void startSession() {
        Analytics analytics = getInstance();
        List<AnalyticsProvider> providers = analytics.configurer.getProviders();
        for (AnalyticsProvider provider : providers) {
            provider.startSession();
        }
    }

    public static void trackEvent(@NonNull Context context, @NonNull EventData event) {
        Analytics analytics = getInstance();
        List<AnalyticsProvider> providers = analytics.configurer.getProviders();
        // Each provider receives the same EventData instance and the caller's context, not the
        // application context.
        for(AnalyticsProvider provider : providers) {
            provider.trackEvent(event, context);
        }
    }

    public static void onResume(@NonNull Context context) {
        Analytics analytics = getInstance();
        List<AnalyticsProvider> providers = analytics.configurer.getProviders();
        for (AnalyticsProvider provider : providers) {
            provider.onResume(context);
        }
    }

    public static void onPause(@NonNull Context context) {
        Analytics analytics = getInstance();
        List<AnalyticsProvider> providers = analytics.configurer.getProviders();
        for (AnalyticsProvider provider : providers) {
            provider.onPause(context);
        }
    }

}
