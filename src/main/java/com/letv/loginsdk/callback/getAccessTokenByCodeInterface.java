package com.letv.loginsdk.callback;

import android.content.Context;

public interface getAccessTokenByCodeInterface {
    void getAccessTokenByCode(String code, String appId, String appSecret, Context context);
}
