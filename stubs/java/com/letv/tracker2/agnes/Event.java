// Stand-in for the letv tracker2 SDK's Event: a named event with string properties.
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.TriggerSourceType;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    private final App app;
    private final String widgetId;
    private final String id;
    private final long timestamp = System.currentTimeMillis();
    private final Map<String, String> props = new LinkedHashMap<>();
    private TriggerSourceType triggerSource;

    Event(App app, String widgetId, String id) {
        this.app = app;
        this.widgetId = widgetId;
        this.id = id;
    }

    public void addProp(String key, String value) {
        props.put(key, value);
    }

    public void setTriggerSource(TriggerSourceType triggerSource) {
        this.triggerSource = triggerSource;
    }

    public String getAppId() {
        return app.getId();
    }

    public String getAppVersion() {
        return app.getVersion().getVersion();
    }

    public String getId() {
        return id;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, String> getProps() {
        return props;
    }
}
