package com.letv.loginsdk.utils;

/** Page events of the sign-in screens; written to the module's log. */
public class DataReportUtil {
    private static final DataReportUtil INSTANCE = new DataReportUtil();

    public static DataReportUtil getInstance() {
        return INSTANCE;
    }

    public void reportEvent(String eventId, String label) {
        LogInfo.log("DataReport", eventId + " " + label);
    }
}
