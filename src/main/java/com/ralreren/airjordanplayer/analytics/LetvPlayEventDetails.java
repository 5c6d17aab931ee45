/*
 * Carries the fields of a play event and flattens the public ones by reflection into a Multimap of
 * query parameters, skipping null, empty and "-1" values. getVideoType and the two
 * getStreamQualityTypeId overloads translate the stream kind and quality into the codes these
 * events use. They read no fields, so callers store their results themselves.
 */
package com.ralreren.airjordanplayer.analytics;

import com.koushikdutta.async.http.Multimap;
import com.ralreren.airjordanplayer.data.StreamQualityType;
import com.ralreren.airjordanplayer.data.VideoStreamItem;

import java.lang.reflect.Field;

public class LetvPlayEventDetails {
    private final String TAG = "LetvPlayEventDetails";
    /**
     * Because it is public and static, toMultimap meets this field too and drops it through its
     * own "-1".
     */
    public static final Integer INVALID_VAL = -1;

    public String ver;

    public String caller;
    public String callback;
    public String id;
    //type 0 = VOD, 1 = LIVE, 2 = 电台直播
    public int type;
    public boolean isLive;
    public String actionCode;

    /**
     * These defaults make every parameter present: String.valueOf sends type 1 as "1" and isLive
     * as "false".
     */
    public LetvPlayEventDetails() {
        ver = "3.0";
        caller = "0";
        callback = "0";
        id = "0";
        isLive = false;
        type = 1;
        actionCode = "0";
    }

    public Multimap toMultimap() {
        Multimap map = new Multimap();

        // getFields() yields only public fields, statics included, in an order the reflection API
        // leaves unspecified.
        Field[] ff = this.getClass().getFields();

        for (int i = 0; i < ff.length; i++) {
            Field ffi = ff[i];

            String key = ffi.getName();

            String value = null;

            try {
                Object raw = ffi.get(this);
                value = raw == null ? null : String.valueOf(raw);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Setting type to -1, as getVideoType returns for an unmatched value, drops the type
            // parameter. A null string field is skipped.
            if (value == null || value.isEmpty() || value.equals(INVALID_VAL.toString())) {
                continue;
            }
            map.add(key, value);
        }

        return map;
    }

    /**
     * A constant not listed here leaves -1, and a null type throws NullPointerException at the
     * switch.
     */
    public int getVideoType(VideoStreamItem.VideoStreamItemType type) {
        int videoType = -1;
        switch (type) {
            case LIVE:
                videoType = 1;
                break;
            case VOD:
                videoType = 0;
                break;
            case STATION:
                videoType = 2;
                break;
        }
        return videoType;
    }

    /**
     * Returns a string code, or "" when nothing matches. VOD maps qualities to numbers, for
     * example HIGH_720P to "51". LIVE and STATION map to flv_ names, such as HIGH_720P to
     * "flv_720p", and have no FAST entry, so FAST gives "". A null qualityType throws
     * NullPointerException in the string switch.
     */
    public String getStreamQualityTypeId(VideoStreamItem.VideoStreamItemType type, String qualityType) {
        String streamQualityTypeId="";
        if (type == VideoStreamItem.VideoStreamItemType.VOD) {
            switch (qualityType){
                case "FAST":
                    streamQualityTypeId="58";
                    break;
                case "FLUENT":
                    streamQualityTypeId="21";
                    break;
                case "STANDARD":
                    streamQualityTypeId="13";
                    break;
                case "HIGH_DEFINITION":
                    streamQualityTypeId="22";
                    break;
                case "HIGH_720P":
                    streamQualityTypeId="51";
                    break;
                case "HIGH_1080P3M":
                    streamQualityTypeId="52";
                    break;
            }
        } else if (type == VideoStreamItem.VideoStreamItemType.LIVE||type== VideoStreamItem.VideoStreamItemType.STATION) {
            switch (qualityType){
                case "FLUENT":
                    streamQualityTypeId="flv_350";
                    break;
                case "STANDARD":
                    streamQualityTypeId="flv_1000";
                    break;
                case "HIGH_DEFINITION":
                    streamQualityTypeId="flv_1300";
                    break;
                case "HIGH_720P":
                    streamQualityTypeId="flv_720p";
                    break;
                case "HIGH_1080P3M":
                    streamQualityTypeId="flv_1080p3m";
                    break;
            }
        }
        return streamQualityTypeId;
    }
    /**
     * Integer overload keyed by the StreamQualityType constant. VOD uses the same numbers as the
     * string overload, so HIGH_720P gives 51, while LIVE has its own set, so HIGH_720P gives 18.
     * STATION, and any unlisted pairing such as FAST under LIVE, return -1.
     */
    public int getStreamQualityTypeId(StreamQualityType type, VideoStreamItem.VideoStreamItemType videoType) {
        int typeId = -1;
        if (videoType == VideoStreamItem.VideoStreamItemType.VOD) {
            switch (type) {
                case FAST:
                    typeId = 58;
                    break;
                case FLUENT:
                    typeId = 21;
                    break;
                case STANDARD:
                    typeId = 13;
                    break;
                case HIGH_DEFINITION:
                    typeId = 22;
                    break;
                case HIGH_720P:
                    typeId = 51;
                    break;
                case HIGH_1080P3M:
                    typeId = 52;
                    break;
            }
        } else if (videoType == VideoStreamItem.VideoStreamItemType.LIVE) {
            switch (type) {
                case FLUENT:
                    typeId = 1;
                    break;
                case STANDARD:
                    typeId = 16;
                    break;
                case HIGH_DEFINITION:
                    typeId = 17;
                    break;
                case HIGH_720P:
                    typeId = 18;
                    break;
                case HIGH_1080P3M:
                    typeId = 35;
                    break;
            }
        }
        return typeId;
    }


}
