/*
 * Analytics provider that turns EventData and lifecycle calls into events of the Agnes tracker
 * library. init resolves the tracker app from the app id, stores the channel, the version as
 * Pchannel and the user id in static fields, and reports the app as ready. createEvent and
 * createEvent2 then stamp those three values onto every event, and report2 optionally logs each
 * event before reporting it. All state is static, so every instance shares the app and the stamped
 * values, and init has to run before any event is built.
 */
package com.ralreren.component.analytics.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ralreren.component.analytics.AnalyticsOptions;
import com.ralreren.component.analytics.AnalyticsProvider;
import com.ralreren.component.analytics.event.EventData;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.agnes.Event;
import com.letv.tracker2.enums.AppType;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.TriggerSourceType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AngesAnalyticsProvider implements AnalyticsProvider {
    private static Context appContext;
    private static App app;
    private final String actionTrackName = "action_track";
    private static HashMap<String, Long> timers;
    private static String appType = "unknown";
    private static String publishChannel = "unknown";
    private static String pchannel = "unknown";
    private static String userIdValue = "unlogin";
    final private String trackBeginName = "track_begin";
    final private String trackEndName = "track_end";
    private static boolean debugLog = false;
    static private String pendingLabel = null;

    /**
     * Resets the static timer map and replaces the shared context for all instances.
     */
    public AngesAnalyticsProvider(@NonNull Context context) {
        timers = new HashMap<>();
        appContext = context.getApplicationContext();
        if (appContext == null)
            appContext = context;
        Agnes.getInstance().setContext(context);
    }

    /**
     * When debug is on, reads the event's private props field through reflection to build one log
     * line; any failure there is swallowed so the report below still happens.
     */
    private void report2(Event evt) {
        try {
            if (debugLog) {
                Field field = Event.class.getDeclaredField("props");
                field.setAccessible(true);
                Map props = (Map) field.get(evt);
                String log = "Ralreren:{appId:" + evt.getAppId() + ",";
                log += "appVersion:" + evt.getAppVersion() + ",";
                log += "id:" + evt.getId() + ",";
                log += "widgetId:" + evt.getWidgetId() + ",";
                log += "timestamp:" + evt.getTimestamp() + ",";
                log += "props:{";
                for (Object o : props.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    String k = String.valueOf(e.getKey());
                    String v = String.valueOf(e.getValue());
                    log += k + ":" + v + ",";
                }
                Log.w("AngesDataProvider", log + "}}");
            }
        } catch (Throwable e) {
        }
        Agnes.getInstance().report(evt);
    }

    /**
     * A widget_id property routes the event through that widget; an isSys property equal to true
     * marks the event as system-triggered, and anything else marks it as app-triggered.
     */
    private Event createEvent(EventData evtData) {
        Event evt;
        if (evtData.getProperties() == null || !evtData.getProperties().containsKey("widget_id"))
            evt = app.createEvent(evtData.getName());
        else {
            evt = app.createWidget(evtData.getProperties().getProperty("widget_id")).createEvent(evtData.getName());
        }
        if(evtData.getProperties()!=null  &&  "true".equals(evtData.getProperties().getProperty("isSys"))){
            evt.setTriggerSource(TriggerSourceType.SYS);
        }else{
            evt.setTriggerSource(TriggerSourceType.APP);
        }
        // Pchannel and the user id both come from init; Pchannel carries the options version, not
        // a channel.
        evt.addProp("publish_channel", publishChannel);
        evt.addProp("Pchannel", pchannel);
        evt.addProp("user_id", userIdValue);
        return evt;
    }

    private Event createEvent2(EventType evtType) {
        Event evt = app.createEvent(evtType);
        evt.addProp("publish_channel", publishChannel);
        evt.addProp("Pchannel", pchannel);
        evt.addProp("user_id", userIdValue);
        return evt;
    }

    @Override
    public void init(@NonNull AnalyticsOptions options) {
        // The app id selects the tracker app: a name known to AppType uses the enum lookup, and
        // any other string uses the string lookup.
        appType = options.getAppId();
        if (options.isDebug()) {
            debugLog = true;
            Agnes.getInstance().getConfig().enableLog();
        } else {
            debugLog = false;
            Agnes.getInstance().getConfig().disableLog();
        }
        if (AppType.isExsited(appType)) {
            app = Agnes.getInstance().getApp(AppType.valueOf(appType));
        } else {
            app = Agnes.getInstance().getApp(appType);
        }
        // Failures in the version name lookup are ignored, which leaves the tracker's version
        // unchanged.
        try {
            String packageName = appContext.getApplicationContext().getPackageName();
            String versionName = appContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            app.getVersion().setVersion(versionName);
        } catch (Exception ex) {
        }

        // publishChannel and pchannel are overwritten even with null, unlike the user id below,
        // which keeps its earlier static value when none is given.
        publishChannel = options.getChannel();
        pchannel = options.getVersion();
        // Without a user id, events keep reporting "unlogin".
        if (options.getUserId() != null) {
            userIdValue = options.getUserId();
        }
        app.setChannel(publishChannel);
        app.run();
        app.ready();
        Agnes.getInstance().report(app);
    }

    @Override
    public void startSession() {
        Log.w("AngesDataProvider", "startSession is not implemented by Anges");
    }

    @Override
    public void trackEvent(@NonNull EventData eventData, @NonNull Context context) {
        // Properties are copied after the stamped values, so widget_id and isSys are also sent as
        // props; the String casts hold because the builder stores only strings.
        Event evt = createEvent(eventData);
        if (eventData.getProperties() != null) {
            Iterator<Map.Entry<Object, Object>> it = eventData.getProperties().entrySet()
                    .iterator();
            String key;
            String value;
            Map.Entry<Object, Object> entry;
            while (it.hasNext()) {
                entry = it.next();
                key = (String) entry.getKey();
                value = (String) entry.getValue();
                evt.addProp(key, value);
            }
        }
        // The -9999 default is skipped: for example, duration(1500) adds duration=1500, while an
        // event built without it gets no duration prop.
        if (eventData.getDuration() >= 0) {
            evt.addProp("duration", String.valueOf(eventData.getDuration()));
        }
        report2(evt);
    }

    @Override
    public void onResume(@NonNull Context context) {
        // Resume and pause map to the tracker's acStart and acEnd events, which carry only the
        // stamped channel and user values.
        report2(createEvent2(EventType.acStart));
    }

    @Override
    public void onPause(@NonNull Context context) {
        report2(createEvent2(EventType.acEnd));
    }
}
