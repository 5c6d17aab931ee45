/*
 * Holds the fields of a player analytics event and turns the public ones into a Multimap of query
 * parameters by reflection, keyed by field name. Null, empty and "-1" values are left out, so
 * unset String, Integer and Long fields never reach the map. The helper methods map stream kind
 * and quality to event codes and read no fields, so callers store their results themselves.
 */
package com.ralreren.airjordanplayer.analytics;

import com.koushikdutta.async.http.Multimap;
import com.ralreren.airjordanplayer.data.StreamQualityType;
import com.ralreren.airjordanplayer.data.VideoStreamItem;

import java.lang.reflect.Field;

public class LetvPlayerAnalyticsEventDetails {
    private final String TAG = "LetvPlayerAnalyticsEventDetails";
    /**
     * Because it is public and static, toMultimap walks this field too, and its "-1" removes it.
     */
    public static final Integer INVALID_VAL = -1;
    public String ver;
    /**
     * p1, p2 and p3 are final and public, so every map carries them.
     */
    public final String p1 = "0";
    public final String p2 = "0r";
    public final String p3 = "011";
    public String caid;
    public String apprunid;
    public String app_version;
    public String st;

    public String vid;
    public String url;
    public String ac;
    public String ty;
    public String nt;
    public String ch;
    /**
     * Unset boxed fields such as ctime or the Integer fields are left out. Set them to
     * INVALID_VAL to leave them out.
     */
    public Long ctime;

    public String weid;
    public String pv;
    public Integer ipt;
    public String ap;
    public String sid;
    public String imei;
    public String uuid;
    public String lid;

    public String zid;
    public String episodeid;
    public String pcode;
    public String py;

    public Integer ry;
    public Integer prg;
    public Integer prl;
    public Integer pay;
    public String ref;
    public String custid;
    public String lc;
    public String joint;
    public String utype;

    public String uid;
    public Integer vlen;
    public Integer pt;
    public String vt;
    public String cid;
    public Integer ut;
    public String ilu;
    public String cdev;
    public String stc;
    public String pid;
    public String auid;
    public String r;

    /**
     * ver and cid start out set, so with nothing else assigned the map holds ver, cid, p1, p2 and
     * p3.
     */
    public LetvPlayerAnalyticsEventDetails() {
        ver = "3.0";
        cid = "4";
    }

    public Multimap toMultimap() {
        Multimap map = new Multimap();

        // getFields() returns only public fields, statics included, and the reflection API sets no
        // order for them.
        Field[] ff = this.getClass().getFields();

        for (int i = 0; i < ff.length; i++) {
            Field ffi = ff[i];

            String key = ffi.getName();

            String value = null;

            try {
                Object fieldValue = ffi.get(this);
                // Boxed numbers become their decimal text. An Integer or Long of -1 becomes "-1"
                // and is skipped just like a null.
                value = fieldValue == null ? null : String.valueOf(fieldValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (value == null || value.isEmpty() || value.equals(INVALID_VAL.toString())) {
                continue;
            }
            map.add(key, value);
        }

        return map;
    }

    /**
     * Returns 1 for LIVE, 0 for VOD and 2 for STATION. A constant not listed gives -1, which
     * toMultimap drops if it is stored in a field.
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
     * String codes, "" when nothing matches. VOD yields numbers, such as HIGH_DEFINITION to "22";
     * LIVE and STATION yield flv_ names, such as HIGH_DEFINITION to "flv_1300". There is no live
     * entry for FAST. A null qualityType makes the string switch throw NullPointerException.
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
     * Numeric codes: VOD shares the string overload's numbers, while LIVE has its own, so
     * HIGH_1080P3M gives 52 for VOD and 35 for LIVE. STATION, and FAST under LIVE, fall through to
     * -1.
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
