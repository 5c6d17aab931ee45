package com.ralreren.component.feedback.util;

import com.ralreren.component.feedback.R;

/**
 * Defaults of the feedback screens and the address feedback is posted to
 * (system property albatross.feedback.url).
 */
public class FeedbackConfig {
    public static int titleColor = R.color.feedback_title;
    public static boolean enabled = true;
    public static String feedbackUrl = System.getProperty("albatross.feedback.url", "https://feedback.golf.example/feedback/v1/submit");
}
