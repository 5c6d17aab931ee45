// Stand-in for the TalkingData SDK's TCAgent: no network, it keeps what it is given in memory.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON;
    /** Each call recorded as "name:args". */
    public static final List<String> calls = new ArrayList<>();

    public static void setReportUncaughtExceptions(boolean report) {
        calls.add("setReportUncaughtExceptions:" + report);
    }

    public static void init(Context context, String appId, String channel) {
        calls.add("init:" + appId + "," + channel);
    }

    public static void onEvent(Context context, String eventId, String label, Map<?, ?> map) {
        calls.add("onEvent:" + eventId + "," + label + "," + map);
    }

    public static void onResume(Activity activity) {
        calls.add("onResume:" + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        calls.add("onPause:" + activity.getClass().getSimpleName());
    }
}
