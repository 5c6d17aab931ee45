/*
 * Builds analytics events stamped with the current local time and hands them to
 * Analytics.trackEvent, using App.instance as the context. The public trackEvent overloads send
 * either one key/value pair (through sendEvent) or a whole map (through sendEventMap), and always
 * pass duration -1 so no duration is set. Every path catches and prints exceptions, so callers
 * never see a failure. init and finish forward to Analytics.onResume and onPause and silently
 * swallow errors.
 */
package com.ralreren.albatross.utils;

import android.content.Context;

import com.ralreren.albatross.App;
import com.ralreren.component.analytics.Analytics;
import com.ralreren.component.analytics.event.EventData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AnalyticsUtil {
    /**
     * One formatter is shared by every event: date, 24-hour time and abbreviated weekday name, in
     * the default locale. SimpleDateFormat keeps mutable state, which is why formatTime is
     * synchronized.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");

    private static synchronized String formatTime(Date date) {
        return dateFormat.format(date);
    }

    public static void trackEvent(String eventName) {
        try {
            sendEvent(eventName, null, null, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String eventName, String Key, String value) {
        try {
            sendEvent(eventName, Key, value, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String eventName, HashMap<String, String> map) {
        try {
            sendEventMap(eventName, map, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendEvent(String eventName, String Key, String value, int duration) {
        EventData.Builder builder = EventData.newBuilder().name(eventName)
                .property("time", formatTime(new Date()));
        // The pair is added only when both parts are non-empty as StringUtil.isEmpty judges it, so
        // trackEvent("x", "k", "null") sends only the "time" property.
        if (!StringUtil.isEmpty(Key) && !StringUtil.isEmpty(value)) {
            builder.property(Key, value);
        }
        // -1 is the "no duration" sentinel, and every caller here passes it.
        if (duration != -1) {
            builder.duration(duration);
        }
        EventData event = builder.build();
        try {
            // While App.instance is null the built event is dropped without notice.
            if (App.instance != null && event != null) {
                Analytics.trackEvent(App.instance, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendEventMap(String eventName, HashMap<String, String> map, int duration) {
        EventData.Builder builder = EventData.newBuilder().name(eventName)
                .property("time", formatTime(new Date()));
        if (map != null) {
            // Unlike sendEvent, map entries are not filtered by isEmpty, so blank or null values
            // are passed on as they are.
            for (String s : map.keySet()) {
                builder.property(s, map.get(s));
            }
        }
        if (duration != -1) {
            builder.duration(duration);
        }
        EventData event = builder.build();
        try {
            if (App.instance != null && event != null) {
                Analytics.trackEvent(App.instance, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context) {
        try {
            Analytics.onResume(context);
        } catch (Exception e) {

        }
    }

    public static void finish(Context context) {
        try {
            Analytics.onPause(context);
        } catch (Exception e) {

        }
    }

}
