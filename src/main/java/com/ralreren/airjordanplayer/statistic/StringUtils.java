/*
 * Null counts as empty; a string of spaces is not empty, because only its length is tested.
 */
package com.ralreren.airjordanplayer.statistic;

/** Null-safe emptiness tests. */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
