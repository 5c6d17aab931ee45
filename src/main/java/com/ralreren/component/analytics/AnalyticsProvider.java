/*
 * Contract for one analytics backend: apply calls init once with its options, then Analytics
 * forwards session, event, resume and pause calls to every registered provider.
 */
package com.ralreren.component.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralreren.component.analytics.event.EventData;

public interface AnalyticsProvider {

	void init(AnalyticsOptions options);

	void startSession();

	void trackEvent(@NonNull EventData event, @NonNull Context context);

	void onResume(@NonNull Context context);

	void onPause(@NonNull Context context);

}
