// Stand-in for ShareSDK's entry class: initSDK keeps the context, getPlatform makes the platform by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Only four platform names are known; others give null, unlike ShareSDK, which supports many more.
 */
public class ShareSDK {
    private static Context context;

    public static void initSDK(Context c) { context = c.getApplicationContext() != null ? c.getApplicationContext() : c; }

    public static void stopSDK() {}

    public static Platform getPlatform(String name) { return getPlatform(context, name); }

    public static Platform getPlatform(Context c, String name) {
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(c);
        if (Wechat.NAME.equals(name)) return new Wechat(c);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(c);
        if (QQ.NAME.equals(name)) return new QQ(c);
        return null;
    }
}
