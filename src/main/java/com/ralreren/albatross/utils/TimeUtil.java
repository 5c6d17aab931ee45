package com.ralreren.albatross.utils;

/**
 * Date text for list rows.
 */
public class TimeUtil {

    /** "yyyy-MM-dd" of a server time. */
    public static String formatTime(String time) {
        return DateUtils2.formatDate(time);
    }
}
