/*
 * Reports the active connection type through ConnectivityManager, and finds this device's IPv4
 * address by walking the network interfaces. getDeviceIp is the same lookup under another name. No
 * state is kept, and both lookups return a fixed string instead of null.
 */
package com.ralreren.airjordanplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Network facts the player reports. */
public class NetworkUtil {

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    /** The first non-loopback IPv4 address of this device, "" when there is none. */
    public static String captureCurrentIPAddress() {
        try {
            // Interfaces and their addresses are scanned in the order the platform lists them. The
            // first IPv4 address that is not loopback wins, so with Wi-Fi and mobile both up, the
            // result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the enumeration is only logged as a warning, and the method
            // then falls through to return "".
            LogOut.w("NetworkUtil", "captureCurrentIPAddress: " + e);
        }
        return "";
    }

    public static String getDeviceIp() {
        return captureCurrentIPAddress();
    }
}
