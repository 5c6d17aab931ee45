package com.ralreren.albatross.services;

import android.content.Context;

import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DeviceUtils;

/**
 * 上报版本号: sends the app version as an analytics event.
 */
public class VersionReporter {

    public static void reportVersion(Context context) {
        AnalyticsUtil.trackEvent("app::version", "version", DeviceUtils.getVersionName(context));
    }
}
