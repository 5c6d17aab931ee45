/*
 * Groups helpers that share two pieces of static state: the application context kept by init,
 * which isOffline reads, and the last click time, which the isFastClick family reads and writes.
 * Network checks delegate to NetworkUtils3, pixel conversion to DensityUtils and version lookup to
 * DeviceUtils. The rest are text, number and view setup helpers. Many public names are aliases
 * that call the same method, so a change to a base method reaches all of its aliases.
 */
package com.ralreren.albatross.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.ralreren.albatross.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Network state, click throttling, sizes and small text helpers.
 */
public class NetworkUtils2 {

    private static final long CLICK_INTERVAL = 500;
    private static final int MAX_NICKNAME = 10;

    /**
     * Holds the application context rather than the one passed in, so this field keeps no activity
     * alive.
     */
    private static Context appContext;
    private static long lastClickTime;

    /** Keeps the application context for the calls that take none. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Uses the context kept by init, or the App before init. */
    public static boolean isOffline() {
        return !NetworkUtils3.isNetworkAvailable(appContext != null ? appContext : App.instance);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !NetworkUtils3.isNetworkAvailable(context);
    }

    /** True when no process of this app is in the foreground. */
    public static boolean isBackground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // Only the process whose name equals the package name is checked, and it counts as
                // foreground only at IMPORTANCE_FOREGROUND, so a visible but not foreground
                // process reads as background.
                if (p.processName.equals(context.getPackageName())
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        // A null process list also reads as background.
        return true;
    }

    /** True for a click within 500 ms of the previous one; every click restarts the interval. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < CLICK_INTERVAL;
        // Written even on a fast click, so steady taps 400 ms apart keep returning true. The first
        // call returns false because lastClickTime starts at 0.
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastClick(Context context) {
        // The context is not used. Every variant shares one lastClickTime, so a click on one
        // screen can make a click on another count as fast.
        return isFastClick();
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isFastDoubleClick(Context context) {
        return isFastClick();
    }

    public static boolean shouldIgnoreClick() {
        return isFastClick();
    }

    /** A fast repeat, or no network (then the network toast shows). */
    public static boolean isClickBlocked(Context context) {
        // isFastClick runs first and short-circuits, so on a fast repeat checkNetwork is not
        // called; the click time is updated either way.
        return isFastClick() || !NetworkUtils3.checkNetwork(context);
    }

    public static boolean isShareBlocked(Context context) {
        return isClickBlocked(context);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    private static int systemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // A missing resource gives 0 rather than throwing.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 12345 -> "1.2万"; below 10000 the number itself. */
    public static String formatCount(int count) {
        // 12345 / 10000f is 1.2345, printed as "1.2万"; 99999 rounds up to "10.0万".
        return count >= 10000 ? String.format(Locale.US, "%.1f万", count / 10000f) : String.valueOf(count);
    }

    public static String formatNumber(int count) {
        return formatCount(count);
    }

    /** At most 10 characters, longer names end in "..."; null gives "". */
    public static String trimNickname(String nickname) {
        if (nickname == null) {
            return "";
        }
        // Counts UTF-16 chars: a 12-char name keeps its first 10 and gains "...", 13 chars in all,
        // while a name of exactly 10 stays as it is.
        return nickname.length() > MAX_NICKNAME ? nickname.substring(0, MAX_NICKNAME) + "..." : nickname;
    }

    public static String formatNickname(String nickname) {
        return trimNickname(nickname);
    }

    /** Option letter by position: 0 -> "A". */
    public static String getOptionLabel(Context context, int position) {
        // Adds position to the char code of 'A', so 0 gives A and 2 gives C; the context is not
        // used.
        return String.valueOf((char) ('A' + position));
    }

    public static String getOptionLetter(Context context, int position) {
        return getOptionLabel(context, position);
    }

    public static String getOptionPrefix(Context context, int position) {
        return getOptionLabel(context, position);
    }

    public static boolean isOdd(int number) {
        // Tests != 0 rather than == 1, so negative odd numbers, whose remainder is -1, also count
        // as odd.
        return number % 2 != 0;
    }

    /** Chinese characters, letters and digits only. */
    public static boolean isValidText(String text) {
        // matches requires the whole string to fit, so an empty string, a space or any punctuation
        // fails.
        return text != null && text.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhone(String phone) {
        // A second digit from 3 to 9, then nine more digits, 11 in all: "13812345678" passes,
        // while "12812345678" or a number with a leading + does not.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** True if version (e.g. "1.10.2") is newer than the installed versionName. */
    public static boolean needsUpdate(Context context, String version) {
        if (version == null) {
            return false;
        }
        // Compares part by part as numbers, so "1.10.2" is newer than "1.9" (10 over 9), which
        // text order would get wrong. Missing parts count as 0, so "1.2" against "1.2.0" gives
        // false.
        String[] remote = version.trim().split("\\.");
        String[] local = DeviceUtils.getVersionName(context).split("\\.");
        for (int i = 0; i < Math.max(remote.length, local.length); i++) {
            int r = i < remote.length ? parseInt(remote[i]) : 0;
            int l = i < local.length ? parseInt(local[i]) : 0;
            if (r != l) {
                return r > l;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            // Drops every non-digit first, so "2-beta" reads as 2. A part with no digits, or with
            // too many to fit an int, reads as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The highest supported preview rate; 30 if none is listed. */
    public static int pickFrameRate(List<Integer> rates) {
        int best = -1;
        if (rates != null) {
            for (int rate : rates) {
                // Because best starts at -1, a null or empty list, or one with no rate above 0,
                // ends at or below 0 and yields 30.
                best = Math.max(best, rate);
            }
        }
        return best > 0 ? best : 30;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isWechatInstalled(Context context) {
        // As the share SDK reports it (its stand-in reads -Dstub.wechat.installed), so the check and the share agree.
        return cn.sharesdk.framework.ShareSDK.getPlatform(context, cn.sharesdk.wechat.friends.Wechat.NAME).isClientValid();
    }

    public static boolean isWechatAvailable(Context context) {
        return isWechatInstalled(context);
    }

    /** The app icon written once to a PNG in the cache folder, for shares without an image; "" on failure. */
    public static String getDefaultImagePath(Context context) {
        File file = new File(context.getCacheDir(), "share_icon.png");
        // Written only when missing, so later calls reuse the file already there, even if the app
        // icon has since changed.
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // A null bitmap from decodeResource makes the compress call throw inside the try
                // and land here as well. Deleting the partial file lets the next call try again.
                file.delete();
                return "";
            }
        }
        return file.getPath();
    }

    public static String getLocalImagePath(Context context) {
        return getDefaultImagePath(context);
    }

    public static void initListView(PullToRefreshStickyListView listView) {
        setLabels(listView);
    }

    public static void setupListView(PullToRefreshListView listView) {
        setLabels(listView);
    }

    public static void initRefreshView(PullToRefreshListView listView) {
        setLabels(listView);
    }

    /** The Chinese pull-down and pull-up texts. */
    private static void setLabels(PullToRefreshBase<?> view) {
        // getLoadingLayoutProxy(true, false) covers the pull-down header and (false, true) the
        // pull-up footer, so each group of three labels applies to one end only.
        view.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        view.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新");
        view.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        view.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        view.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
        view.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
    }
}
