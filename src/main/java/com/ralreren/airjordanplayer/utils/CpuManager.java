package com.ralreren.airjordanplayer.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/** CPU facts the player reports. */
public class CpuManager {

    /** cpu0's maximum frequency in kHz as the kernel gives it, "N/A" when unreadable. */
    public static String getMaxCpuFreq() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            try {
                String line = reader.readLine();
                return line == null ? "N/A" : line.trim();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return "N/A";
        }
    }
}
