package com.letv.loginsdk.callback;

import android.content.Context;

public interface WXLoginTaskInterface {
    void doWXLoginTask(String accessToken, String openId, Context context);
}
