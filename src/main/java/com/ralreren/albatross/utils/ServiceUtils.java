package com.ralreren.albatross.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

/**
 * Starts or stops a service unless it already is in that state.
 */
public class ServiceUtils {

    /** className: the service's full class name, to find it among the running services. */
    private static boolean isRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void start(Context context, Class<?> service, String className) {
        if (!isRunning(context, className)) {
            context.startService(new Intent(context, service));
        }
    }

    public static void stop(Context context, Class<?> service, String className) {
        if (isRunning(context, className)) {
            context.stopService(new Intent(context, service));
        }
    }
}
