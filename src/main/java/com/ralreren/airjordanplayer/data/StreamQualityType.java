/*
 * Lists the stream quality levels and maps each one to and from its display label. The two methods
 * are inverses for the six labels shown. Any other name maps to STANDARD.
 */
package com.ralreren.airjordanplayer.data;

public enum StreamQualityType {
    FAST,
    FLUENT,
    STANDARD,
    HIGH_DEFINITION,
    HIGH_720P,
    HIGH_1080P3M,
    ;

    public static String getStreamQualityTypeName(StreamQualityType type) {
        String result = "";
        // A null type throws NullPointerException at the switch. Every constant has a case, so the
        // empty-string result appears only if a constant is added without one.
        switch (type) {
            case FAST:
                result = "极速";
                break;
            case FLUENT:
                result = "流畅";
                break;
            case STANDARD:
                result = "标清";
                break;
            case HIGH_DEFINITION:
                result = "高清";
                break;
            case HIGH_720P:
                result = "超清";
                break;
            case HIGH_1080P3M:
                result = "1080P";
                break;

        }
        return result;
    }

    public static StreamQualityType getStreamQualityTypeByName(String name) {
        StreamQualityType type;
        // Switching on a null String throws NullPointerException. Unknown labels, such as "720P",
        // fall back to STANDARD instead of failing.
        switch (name) {
            case "极速":
                type = FAST;
                break;
            case "流畅":
                type = FLUENT;
                break;
            case "标清":
                type = STANDARD;
                break;
            case "高清":
                type = HIGH_DEFINITION;
                break;
            case "超清":
                type = HIGH_720P;
                break;
            case "1080P":
                type = HIGH_1080P3M;
                break;
            default:
                type = StreamQualityType.STANDARD;
                break;
        }
        return type;
    }
}
