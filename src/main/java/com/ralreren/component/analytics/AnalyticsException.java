/*
 * Unchecked exception type for the analytics component, with no members of its own.
 */
package com.ralreren.component.analytics;

public class AnalyticsException extends RuntimeException {
}
