/*
 * Callback through which Analytics.init lets the caller fill its configurer before apply.
 */
package com.ralreren.component.analytics;

public abstract class AnalyticsInitializer {
	public abstract void configure(AnalyticsConfigurer configurer);
}
