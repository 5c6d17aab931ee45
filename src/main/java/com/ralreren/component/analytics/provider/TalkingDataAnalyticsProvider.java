/*
 * Analytics provider backed by the TCAgent library: init starts the agent with the app id and
 * channel, events pass straight through, and resume and pause are forwarded only for activities.
 */
package com.ralreren.component.analytics.provider;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ralreren.component.analytics.AnalyticsOptions;
import com.ralreren.component.analytics.AnalyticsProvider;
import com.ralreren.component.analytics.event.EventData;
import com.tendcloud.tenddata.TCAgent;

public class TalkingDataAnalyticsProvider implements AnalyticsProvider {
	Context context;
	public TalkingDataAnalyticsProvider(Context context) {
		this.context = context.getApplicationContext();
		if(null == this.context)
			this.context = context;
	}
	
	@Override
	public void init(AnalyticsOptions options) {
		// Uncaught-exception reporting is always enabled here; the reportUncaught option is not
		// read.
		TCAgent.setReportUncaughtExceptions(true);
		TCAgent.init(context, options.getAppId(), options.getChannel());
		TCAgent.LOG_ON = options.isDebug();
	}

	@Override
	public void startSession() {
		Log.w("TalkingDataProvider", "startSession do not need to be called explicitly");
	}

	@Override
	public void trackEvent(@NonNull EventData eventData, @NonNull Context context) {
		// The event name serves as both the event id and the label, and the properties, which may
		// be null, go in as the parameter map.
		TCAgent.onEvent(context, eventData.getName(), eventData.getName(), eventData.getProperties());
		
	}

	@Override
	public void onResume(@NonNull Context context) {
		// Non-Activity contexts such as the application context are ignored, since the agent takes
		// an Activity.
		if(context instanceof Activity)
			TCAgent.onResume((Activity)context);
	}

	@Override
	public void onPause(@NonNull Context context) {
		if(context instanceof Activity)
			TCAgent.onPause((Activity)context);
	}

}
