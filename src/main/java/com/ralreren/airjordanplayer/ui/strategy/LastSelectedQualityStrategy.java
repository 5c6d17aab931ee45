/*
 * Chooses a playback quality by first trying the quality name saved in SharedPreferences, then
 * falling back through a fixed order. The preference is read once, in the constructor, so only a
 * new instance sees a later change.
 */
package com.ralreren.airjordanplayer.ui.strategy;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreren.airjordanplayer.data.StreamQualityType;

import java.util.Set;

public class LastSelectedQualityStrategy implements StreamQualitySelectionStrategy {
    public static String STREAM_QUALITYPRE = "Quality";
    public static String STREAM_QUALITYKEY = "QualityKey";
    private StreamQualityType lastChooseType;
    private Context mContext;

    public LastSelectedQualityStrategy() {
    }

    public LastSelectedQualityStrategy(Context context) {
        this.mContext = context;
        SharedPreferences spf = context.getApplicationContext().getSharedPreferences(STREAM_QUALITYKEY, Context.MODE_PRIVATE);
        // Reads key Quality from the private preference file QualityKey, using a fixed default
        // name when nothing was saved. getStreamQualityTypeByName turns that name into a type.
        lastChooseType = StreamQualityType.getStreamQualityTypeByName(spf.getString(STREAM_QUALITYPRE, "标清"));
    }

    @Override
    public StreamQualityType preferredQuality(Set<StreamQualityType> availableStreamQualities) {
        if (availableStreamQualities.contains(lastChooseType)) {
            return lastChooseType;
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
