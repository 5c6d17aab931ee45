/*
 * Formats millisecond durations as clock strings and builds names qualified with the app's
 * package. formatDuration uses the clock form: 3725000 gives "1:02:05", 65000 gives "1:05" and
 * -5000 gives "-0:05". Hours do not wrap, so 25 hours gives "25:00:00".
 */
package com.ralreren.albatross.player.media;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class TimeFormatter {
    public static String formatDuration(long duration) {
        return formatSignedTime(duration, false);
    }

    private static String formatSignedTime(long timeMs, boolean accurate) {
        boolean negative;
        if (timeMs < 0) {
            negative = true;
        } else {
            negative = false;
        }

        // The sign is kept separately and the magnitude is split into hours, minutes and seconds.
        timeMs = Math.abs(timeMs);

        int seconds = (int) ((timeMs / 1000) % 60);
        int minutes = (int) (((timeMs / 1000) / 60) % 60);
        int hours = (int) ((timeMs / 1000) / 3600);

        Locale mLocale = Locale.US;
        // Forcing the US locale with pattern "00" pads to two ASCII digits, e.g. 5 gives "05", on
        // any device locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(mLocale);
        df.applyPattern("00");

        // The accurate form keeps only the largest units: 3725000 gives "1h02min", 65000 gives
        // "1min" and 5000 gives "5s".
        if (accurate)
            return (negative ? "-" : "") + (hours > 0 ? hours + "h" + df.format(minutes) + "min" : (minutes > 0 ? minutes + "min" : seconds + "s"));
        else
            return (negative ? "-" : "") + (hours > 0 ? hours + ":" + df.format(minutes) + ":" + df.format(seconds) : minutes + ":" + df.format(seconds));
    }

    /**
     * Returns the given name qualified with this app's package.
     *
     * @param subPackage The requested subpackage.
     * @return the fully qualified name
     */
    public static String qualifyName(String subPackage) {
        return "com.ralreren.albatross." + subPackage;
    }
}
