// Stand-in for the TalkingData SDK's TCAgent: no network; the calls do nothing.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON;

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void init(Context context, String appId, String channel) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<?, ?> map) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
