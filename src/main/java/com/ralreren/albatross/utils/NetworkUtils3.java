package com.ralreren.albatross.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks that tell the user: a toast when offline or when a request failed.
 */
public class NetworkUtils3 {

    private static final String NO_NETWORK = "网络不可用，请检查网络设置";
    private static final String REQUEST_FAILED = "加载失败，请稍后重试";

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** True when online; otherwise shows the no-network toast. */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtils.show(context, NO_NETWORK);
        return false;
    }

    public static boolean handleNetworkError(Context context) {
        return checkNetwork(context);
    }

    /** For a failed request: the no-network toast when offline, else a general failure toast. */
    public static void showNetworkError(Context context) {
        ToastUtils.show(context, isNetworkAvailable(context) ? REQUEST_FAILED : NO_NETWORK);
    }

    public static void showError(Context context) {
        showNetworkError(context);
    }

    public static void showRequestError(Context context) {
        showNetworkError(context);
    }

    public static void handleRequestError(Context context) {
        showNetworkError(context);
    }
}
