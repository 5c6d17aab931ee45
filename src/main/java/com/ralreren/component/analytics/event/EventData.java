/*
 * Analytics event with a name, optional string properties and an optional duration in
 * milliseconds, filled only through its Builder.
 */
package com.ralreren.component.analytics.event;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Properties;

public class EventData implements Serializable {

	private String name;
	private Properties properties;
	/**
	 * Negative sentinel meaning no duration; providers that check it add a duration only when it
	 * is zero or more.
	 */
	private int duration = -9999;

	private EventData() {
	}

	public String getName() {
		return name;
	}

	public Properties getProperties() {
		return properties;
	}

	public int getDuration() {
		return duration;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {

		/**
		 * The builder fills one event in place, so repeated build calls return that same instance.
		 */
		private EventData event;

		private Builder() {
			event = new EventData();
		}

		public Builder name(@NonNull String name) {
			event.name = name;
			return this;
		}

		public Builder property(@NonNull String k, @NonNull String v) {
			if (null == event.properties) {
				event.properties = new Properties();
			}
			event.properties.setProperty(k, v);
			return this;
		}

		public Builder duration(@NonNull int milliSeconds) {
			event.duration = milliSeconds;
			return this;
		}

		/**
		 * Returns null when the name is null, or when it is empty and there are no properties; an
		 * empty name with one property still yields an event.
		 */
		public EventData build() {
			return null == event.name 
					|| (event.name.isEmpty() 
							&& (null == event.properties
									|| event.properties.isEmpty())) ? null : event;
		}
	}
}
