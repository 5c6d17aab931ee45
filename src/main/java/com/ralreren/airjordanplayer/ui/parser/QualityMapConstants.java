/*
 * Holds the lookup from server quality keys to StreamQualityType that each parser uses to key its
 * stream items.
 */
package com.ralreren.airjordanplayer.ui.parser;

import com.ralreren.airjordanplayer.data.StreamQualityType;

import java.util.HashMap;
import java.util.Map;

public class QualityMapConstants {
    public static final Map<String, StreamQualityType> QUALITY_MAP;

    static {
        // Lookups are exact and case-sensitive. The flv and mp4 families reach the same tiers at
        // different numbers, e.g. flv_1000 and mp4_800 both give STANDARD, and only mp4_180 maps
        // to FAST.
        QUALITY_MAP = new HashMap<>();
        QUALITY_MAP.put("flv_350", StreamQualityType.FLUENT);
        QUALITY_MAP.put("flv_1000", StreamQualityType.STANDARD);
        QUALITY_MAP.put("flv_1300", StreamQualityType.HIGH_DEFINITION);
        QUALITY_MAP.put("flv_720p", StreamQualityType.HIGH_720P);
        QUALITY_MAP.put("flv_1080p3m", StreamQualityType.HIGH_1080P3M);

        QUALITY_MAP.put("mp4_180", StreamQualityType.FAST);
        QUALITY_MAP.put("mp4_350", StreamQualityType.FLUENT);
        QUALITY_MAP.put("mp4_800", StreamQualityType.STANDARD);
        QUALITY_MAP.put("mp4_1300", StreamQualityType.HIGH_DEFINITION);
        QUALITY_MAP.put("mp4_720p", StreamQualityType.HIGH_720P);
        QUALITY_MAP.put("mp4_1080p3m", StreamQualityType.HIGH_1080P3M);
    }

    /**
     * The constructor is private, so the class serves only as a holder for the static map.
     */
    private QualityMapConstants() {
    }

}
