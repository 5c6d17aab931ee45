/*
 * Collects shared settings and per-provider configs until Analytics.init applies them. A provider
 * becomes known only by asking getProviderConfig, which registers it. apply then copies the shared
 * channel, version, debug, priority, uncaught-report, sample-rate and user id into each provider's
 * options, initializes each provider and publishes the resulting provider list.
 */
package com.ralreren.component.analytics;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConfigurer {
    protected Context context = null;
    private String channel = "google-play";
    private String version = "";
    private boolean debug = false;
    private int priority = 1;
    private boolean reportUncaught = false;
    private int sampleRate = 1;
    private boolean verbose = false;
    private String dataKey = null;
    private String userId = "generic_user";

    private ConcurrentHashMap<AnalyticsProvider, ProviderConfig> providerConfigs;
    private List<AnalyticsProvider> providers = new ArrayList<AnalyticsProvider>();

    public AnalyticsConfigurer(@Nullable Context context) {
        this.context = null != context.getApplicationContext() ? context.getApplicationContext() : context;
        providerConfigs = new ConcurrentHashMap<>();
    }

    public ProviderConfig getProviderConfig(AnalyticsProvider provider) {
        ProviderConfig config;
        // Matches by class name ignoring case, so a second instance of an already registered
        // provider class gets the first instance's config and is not registered itself; apply then
        // initializes only the first instance.
        for (AnalyticsProvider key : providerConfigs.keySet()) {
            if (key.getClass().getCanonicalName().equalsIgnoreCase(provider.getClass().getCanonicalName())) {
                config = providerConfigs.get(key);
                return config;
            }
        }
        config = new ProviderConfig(this);
        providerConfigs.put(provider, config);
        return config;
    }

    public AnalyticsConfigurer setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public AnalyticsConfigurer setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AnalyticsConfigurer setVersion(String version) {
        this.version = version;
        return this;
    }

    public AnalyticsConfigurer setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AnalyticsConfigurer setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Must run after all getProviderConfig calls: a provider registered later is neither
     * initialized nor listed until apply runs again.
     */
    protected void apply() {
        AnalyticsOptions options;
        ProviderConfig config;
        ConcurrentHashMap<AnalyticsProvider, ProviderConfig> configs = new ConcurrentHashMap<AnalyticsProvider, ProviderConfig>();
        providers = new ArrayList<AnalyticsProvider>();
        // The iteration order of the concurrent map is unspecified, so providers are initialized,
        // and later called, in no guaranteed order.
        for (AnalyticsProvider key : providerConfigs.keySet()) {
            config = providerConfigs.get(key);
            options = config.getOptions();

            options.setChannel(channel);
            options.setVersion(version);
            options.setDebug(debug);
            options.setPriority(priority);
            options.setReportUncaught(reportUncaught);
            options.setSampleRate(sampleRate);
            options.setUserId(userId);

            // Settings are copied just before init, so the app id set on ProviderConfig arrives
            // together with the shared values.
            key.init(options);
            configs.put(key, config);
            providers.add(key);
        }
        providerConfigs = configs;
    }

    List<AnalyticsProvider> getProviders() {
        return providers;
    }
}
