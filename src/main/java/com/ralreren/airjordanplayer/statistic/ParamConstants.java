/*
 * Holds fixed values shared across the app: refresh periods, waits and check intervals, counts and
 * limits, a version string, a search suggestion authority and feedback table names. Every member
 * is a compile-time constant, so its value is inlined into callers and any change requires
 * recompiling them. Time values are written as products ending in 1000, which makes them
 * milliseconds; each product is evaluated in int arithmetic before it widens to long.
 */
package com.ralreren.airjordanplayer.statistic;

public class ParamConstants {

    public static final String VERSION_TO_SHOW_CHANGE = "5.8.0";
    public final static int RECENT_NUM_OF_SHAKING = 10;//摇一摇数据设置条数
    public final static int NUM_TO_SHOW_OF_SHAKING = 3;//摇一摇选择总数
    /**
     * Declared int rather than long, unlike most periods here; 10000 ms is ten seconds.
     */
    public static final int TIME_WAIT_UPDATE_WELCOME_BG = 10000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes; the 3G playbill, user data and homepage
     * periods are each double their 15-minute Wi-Fi counterparts.
     */
    public static final long TIME_CYCLE_UPDATE_PLAYBILL_3G = 30 * 60 * 1000;
    public static final long TIME_WAIT_FOR_WELCOME = 2 * 1000;
    public static final long TIME_WAIT_FOR_NETWORK = 5 * 1000;
    public static final long TIME_CYCLE_USER_DATA_WIFI = 15 * 60 * 1000;//获取资讯的时间
    public static final long TIME_CYCLE_USER_DATA_3G = 30 * 60 * 1000;
    public static final int TIME_CYCLE_DAQ = 16 * 1000;

    public static final long TIME_CYCLE_UPDATE_PLAYBILL_WIFI = 15 * 60 * 1000; //获取直播的时候
    public static final long TIME_CYCLE_GAMBLE_MATCH_INFO_UPDATE = 15 * 60 * 1000;
    public static final long TIME_CYCLE_GAMBLE_ALL_UPDATE = 3 * 60 * 1000;
    public static final long TIME_CYCLE_UNLOGIN_GAMBLE_ALL_UPDATE = 50 * 60 * 1000;
    public static final long TIME_CYCLE_POSTBARS_UPDATE = 10 * 60 * 1000; // 帖子更新
    public static final long TIME_CYCLE_HOTSWORDS_UPDATE = 10 * 60 * 1000;

    /**
     * 超级弹幕更新时间
     */
    public static final long TIME_CYCLE_SUPERDANMAKU_UPDATE = 1000 * 60 * 60 * 24;
    public static final long TIME_CYCLE_UNLOGIN_POSTBARS_UPDATE = 30 * 60 * 1000; // 帖子更新
    public static final long TIME_CYCLE_UPDATE_USER_CHANNEL = 120 * 60 * 1000;    //用户喜爱频道数据更新时间
    public static final long TIME_CYCLE_CLICK_WIFI = 60 * 60 * 1000;
    /**
     * Long.MAX_VALUE makes this period longer than any elapsed time a long can hold, so an
     * elapsed-time check against it never passes; adding it to a positive timestamp wraps to a
     * negative long.
     */
    public static final long TIME_CYCLE_CLICK_3G = Long.MAX_VALUE;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; it is computed in int but stays well under
     * Integer.MAX_VALUE, so it does not overflow.
     */
    public static final long TIME_CYCLE_CLICK__EVENT_WIFI = 24 * 60 * 60 * 1000;
    public static final long TIME_CYCLE_SUB_CATEGORY = 24 * 60 * 60 * 1000;


    // 更新时间
    public static final long TIME_CYCLE_UPDATE_HOMEPAGE_WIFI = 15 * 60 * 1000;
    public static final long TIME_CYCLE_UPDATE_HOMEPAGE_3G = 30 * 60 * 1000;

    public static final long TIME_CYCLE_AUTOLOGIN = 10 * 60 * 1000;

    //公用检查间隔
    public static final long TIME_TO_CHECK_BUFFER = 500;

    public static final long TIME_TO_WAKE_UP = 60 * 1000;
    public static final long TIME_TO_CHECK_UPDATE = 12 * 60 * 60 * 1000;
    public static final long TIME_TO_SHAKE = 2 * 1000;
    public static final long TIME_TO_REMIND = 5 * 60 * 1000;

    //摇到的超时时间
    public static final long TIME_WAIT_REQUEST_FAIL = 1 * 1000;

    //为sugesst设置的
    public static final String SEARCH_AUTHORITY = "com.example.android.apis.SuggestionProvider";

    public static final int SEARCH_MODE = 1;
    public static final int LIMIT_OF_HOT = 50;
    public static final int LIMIT_OF_PROMOTION = 1;
    public static final int MAX_RETRY_TIME = 3;
    public static final long SIZE_PROGRAM_CACHE = 10;
    public static final long LENGTH_SEARCH_RECORD = 20;

    public static final String TAG_FEEDBACK_TABLE_NAME = "andnative";
    public static final String TAG_CRASH_FEEDBACK_TABLE_NAME = "andnative_crash";
    public static final String TAG_AUTO_TABLE_NAME = "andnative_auto";
    public static final String TAG_USER_FEEDBACK_TABLE_NAME = "andnative_user";
}
