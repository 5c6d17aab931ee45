// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat installed per -Dstub.wechat.installed
// (default false); a request is never sent (no real sign-in).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) { return true; }

            @Override
            public boolean isWXAppInstalled() { return Boolean.getBoolean("stub.wechat.installed"); }

            @Override
            public boolean sendReq(SendAuth.Req req) { return false; }
        };
    }
}
