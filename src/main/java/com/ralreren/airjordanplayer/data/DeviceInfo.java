/*
 * Captures device details once, in the constructor: the model, the OS name and release, a fixed
 * module version, a MAC address and the current IP address from NetworkUtil. The MAC comes from
 * reading the wlan0 address file through a shell process. When that yields no line, the Wi-Fi
 * manager is asked instead. The getters return the stored values and never re-read them.
 */
package com.ralreren.airjordanplayer.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ralreren.airjordanplayer.utils.NetworkUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private static final String DEFAULT_FAKE_IP_ADDRESS = "203.0.113.10";

    private String hardwareInfo;

    private String systemType;

    private String systemVersion;

    private String moduleVersion;

    private String macAddress;

    private String currentIPAddress;

    /**
     * captureMacAddressWifi needs this context to reach the Wi-Fi system service.
     */
    private Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
        hardwareInfo = Build.MODEL;
        systemType = "android";
        systemVersion = Build.VERSION.RELEASE;
        moduleVersion = "1.0.0";
        // This must run after mContext is assigned, because the Wi-Fi fallback reads it.
        macAddress = captureMacAddress();
        currentIPAddress = NetworkUtil.captureCurrentIPAddress();
    }

    public String captureMacAddress() {
        String mac_s= null;
        Process pp = null;
        try {
            String line = "";
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Takes the first line the process prints, trimmed. If the process prints nothing,
            // readLine returns null and mac_s stays null.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mac_s = line.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // An IOException, such as failing to start the process, sets this placeholder instead
            // of null, so the Wi-Fi fallback below is skipped.
            mac_s = "FF:FF:FF:FF";
        } finally {
            if (pp != null) {
                // Runs on both the success and exception paths, so the process is never left
                // running.
                pp.destroy();
            }
        }
        // try wifi
        if (mac_s == null) {
            mac_s = captureMacAddressWifi();
        }
        return mac_s;
    }

    private String captureMacAddressWifi() {
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        if (wifiInfo != null) {
            // Returns whatever the manager reports. The method returns null only when there is no
            // manager or no connection info.
            return wifiInfo.getMacAddress();
        }
        return null;
    }

    public String getHardwareInfo() {
        return hardwareInfo;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getCurrentIPAddress() {
        return currentIPAddress;
    }

}
