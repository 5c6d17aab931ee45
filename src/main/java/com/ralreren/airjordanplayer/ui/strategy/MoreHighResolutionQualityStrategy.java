/*
 * Chooses a playback quality by first trying the static recordedStreamQualityType, then the same
 * fixed fallback order as LastSelectedQualityStrategy.
 */
package com.ralreren.airjordanplayer.ui.strategy;

import com.ralreren.airjordanplayer.data.StreamQualityType;

import java.util.Set;

public class MoreHighResolutionQualityStrategy implements StreamQualitySelectionStrategy {
    /**
     * The field is static and public, so every instance shares one value and any code that assigns
     * it changes what all of them pick. It starts as STANDARD.
     */
    public static StreamQualityType recordedStreamQualityType = StreamQualityType.STANDARD;

    @Override
    public StreamQualityType preferredQuality(Set<StreamQualityType> availableStreamQualities) {
        // Example: recorded HIGH_720P with {FLUENT, HIGH_720P} gives HIGH_720P, and with {FLUENT,
        // HIGH_DEFINITION} gives FLUENT. An empty set yields HIGH_1080P3M.
        if (availableStreamQualities.contains(recordedStreamQualityType)) {
            return recordedStreamQualityType;
        } else if (availableStreamQualities.contains(StreamQualityType.STANDARD)) {
            return StreamQualityType.STANDARD;
        } else if (availableStreamQualities.contains(StreamQualityType.FLUENT)) {
            return StreamQualityType.FLUENT;
        } else if (availableStreamQualities.contains(StreamQualityType.FAST)) {
            return StreamQualityType.FAST;
        } else if (availableStreamQualities.contains(StreamQualityType.HIGH_DEFINITION)) {
            return StreamQualityType.HIGH_DEFINITION;
        } else if (availableStreamQualities.contains(StreamQualityType.HIGH_720P)) {
            return StreamQualityType.HIGH_720P;
        } else {
            return StreamQualityType.HIGH_1080P3M;
        }
    }
}
