/*
 * Serializable set of settings that one provider receives in init; ProviderConfig fills the app
 * id, AnalyticsConfigurer.apply overwrites the shared fields, and providers read them through the
 * getters.
 */
package com.ralreren.component.analytics;

import java.io.Serializable;

public class AnalyticsOptions implements Serializable {
    private String appId;
    private String channel;
    private String version;
    /**
     * The default of 3 never reaches a provider through apply, which always sets the configurer's
     * priority, 1 unless changed.
     */
    private int priority = 3;
    private boolean debug = false;

    private Integer sessionTimeout = 1800;
    private Integer batchSize = 20;
    private boolean reportUncaught = false;
    private Integer sampleRate = 1;

    /**
     * Null until apply copies the configurer's user id, which starts as generic_user; a provider
     * may keep its own fallback when this stays null.
     */
    private String userId;

    public AnalyticsOptions() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReportUncaught(boolean reportUncaught) {
        this.reportUncaught = reportUncaught;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
