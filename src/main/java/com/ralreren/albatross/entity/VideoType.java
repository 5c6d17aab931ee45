/*
 * Plain String constants for video kinds; in each case the value equals the constant's name.
 */
package com.ralreren.albatross.entity;

public class VideoType {
    public static final String LIVE = "LIVE"; //直播
    public static final String VOD = "VOD"; //点播
    public static final String STATION = "STATION"; //专题
    public static final String UNKNOWN = "UNKNOWN"; //未知
}
