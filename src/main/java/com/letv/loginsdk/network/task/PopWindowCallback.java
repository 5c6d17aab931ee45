package com.letv.loginsdk.network.task;

/** What a picker popup hands back; callers override the one they use. */
public class PopWindowCallback {
    public void getCallBackData(String value) {
    }

    public void getAreaCallBackData(String province, String city) {
    }
}
