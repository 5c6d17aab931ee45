// Stand-in for the letv tracker2 SDK's App: makes events and widgets, keeps channel and state.
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.EventType;

public class App {
    private final String id;
    private final Version version = new Version();
    public String channel;
    public boolean running, ready;

    App(String id) {
        this.id = id;
    }

    public Event createEvent(String name) {
        return new Event(this, null, name);
    }

    public Event createEvent(EventType type) {
        return new Event(this, null, type.name());
    }

    public Widget createWidget(String widgetId) {
        return new Widget(this, widgetId);
    }

    public Version getVersion() {
        return version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void run() {
        running = true;
    }

    public void ready() {
        ready = true;
    }

    String getId() {
        return id;
    }

    public static class Version {
        private String version = "";

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }
}
