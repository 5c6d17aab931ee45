package com.ralreren.airjordanplayer.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Reads the current Wi-Fi connection. */
public class WifiAdmin {
    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The connected network's SSID, "" when unknown (never null). */
    public String getSSID() {
        WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        return ssid == null ? "" : ssid;
    }
}
