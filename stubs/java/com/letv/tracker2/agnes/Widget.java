// Stand-in for the letv tracker2 SDK's Widget: events made through it carry its id.
package com.letv.tracker2.agnes;

public class Widget {
    private final App app;
    private final String id;

    Widget(App app, String id) {
        this.app = app;
        this.id = id;
    }

    public Event createEvent(String name) {
        return new Event(app, id, name);
    }
}
