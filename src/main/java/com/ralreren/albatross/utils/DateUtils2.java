package com.ralreren.albatross.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date helpers. Server times are "yyyy-MM-dd HH:mm:ss" (a date alone is read too); a time that
 * does not parse is shown as it came, and is neither past nor future.
 */
public class DateUtils2 {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        for (String pattern : new String[]{FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String format(String time, String pattern) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return format(date, pattern);
    }

    public static boolean isPast(String time) {
        Date date = parse(time);
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    public static boolean isFuture(String time) {
        Date date = parse(time);
        return date != null && date.getTime() > System.currentTimeMillis();
    }

    public static boolean isToday(String time) {
        Date date = parse(time);
        return date != null && format(date, "yyyyMMdd").equals(format(new Date(), "yyyyMMdd"));
    }

    /** millis: a System.currentTimeMillis() value written as a string. */
    public static boolean isMoreThanOneDayAgo(String millis) {
        return System.currentTimeMillis() - Long.parseLong(millis) > DAY;
    }

    /** Time left until the given time, e.g. "2天3小时", "5小时10分钟", "8分钟". */
    public static String formatTimeUntil(String time) {
        Date date = parse(time);
        if (date == null) {
            return "";
        }
        long minutes = Math.max(0, (date.getTime() - System.currentTimeMillis()) / MINUTE);
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        if (days > 0) {
            return days + "天" + hours + "小时";
        }
        return hours > 0 ? hours + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }

    public static String formatFullDateTime(Date date) {
        return format(date, FULL);
    }

    /** "刚刚", "n分钟前" or "n小时前" within a day, otherwise the time in pattern. */
    public static String formatPostTime(String time, String pattern) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < 0 || ago >= DAY) {
            return format(date, pattern);
        }
        if (ago < MINUTE) {
            return "刚刚";
        }
        return ago < HOUR ? ago / MINUTE + "分钟前" : ago / HOUR + "小时前";
    }

    public static String formatTimeAgo(String time) {
        return formatPostTime(time, "yyyy-MM-dd");
    }

    public static String formatTime(String time) {
        return formatPostTime(time, "yyyy-MM-dd");
    }

    public static String formatDate(String time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatMonthDay(String time) {
        return format(time, "MM-dd");
    }

    public static String formatMonthDayTime(String time) {
        return format(time, "MM-dd HH:mm");
    }

    public static String formatMonthDayTimeSafe(String time) {
        return format(time, "MM-dd HH:mm");
    }

    public static String formatHourMinute(String time) {
        return format(time, "HH:mm");
    }

    /** e.g. "05月12日 星期日". */
    public static String formatDateWithWeekday(String time) {
        return format(time, "MM月dd日 EEEE");
    }

    /** Millis of the start of the time's day; 0 if it does not parse. */
    public static long parseDayMillis(String time) {
        Date day = parse(format(time, "yyyy-MM-dd"));
        return day == null ? 0 : day.getTime();
    }

    /** The time as a Calendar; now if it does not parse. */
    public static Calendar parseCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        Date date = parse(time);
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour up; "" if not a number. */
    public static String formatSecondsAsClock(Object seconds) {
        long s;
        try {
            s = Long.parseLong(String.valueOf(seconds).trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** month: 1-12. */
    public static int getDaysInMonth(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String padTwoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Now as "yyyyMMddHHmmss", for file names. */
    public static String getCurrentTimeId() {
        return format(new Date(), "yyyyMMddHHmmss");
    }
}
