/*
 * Per-provider handle returned by getProviderConfig: setAppId chains onto it, and apply later
 * copies the shared settings into the same options object before calling the provider's init.
 */
package com.ralreren.component.analytics;

public class ProviderConfig {
	private AnalyticsConfigurer configurer;
	private AnalyticsOptions options;

	protected ProviderConfig(AnalyticsConfigurer configurer) {
		this.options = new AnalyticsOptions();
		this.configurer = configurer;
	}

	public ProviderConfig setAppId(String appId) {
		options.setAppId(appId);
		return this;
	}

	protected AnalyticsOptions getOptions() {
		return options;
	}
}
