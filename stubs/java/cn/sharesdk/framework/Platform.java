// Stand-in for ShareSDK's Platform: no real sharing. share/showUser report to the listener on the
// main thread after the call returns: onComplete (share: with the params), or onCancel/onError when
// -Dstub.share.result=cancel|error; WeChat platforms give onError when WeChat is not installed.
// isClientValid() answers from -Dstub.wechat.installed (WeChat) or -Dstub.<name>.installed.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() { return name; }

    public Context getContext() { return context; }

    public PlatformDb getDb() { return new PlatformDb(name); }

    /** No developer info is configured. */
    public String getDevinfo(String key) { return null; }

    public boolean isClientValid() {
        return Boolean.getBoolean(name.startsWith("Wechat") ? "stub.wechat.installed" : "stub." + name.toLowerCase() + ".installed");
    }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    /** Sign-in: none here, answers cancelled. */
    public void authorize() { report(1, null); }

    public void showUser(String account) { report(8, new HashMap<String, Object>()); }

    public void share(ShareParams sp) { report(9, new HashMap<String, Object>(sp.map)); }

    private void report(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                String r = System.getProperty("stub.share.result", "complete");
                if (l == null) return;
                if (res == null || "cancel".equals(r)) l.onCancel(Platform.this, action);
                else if ("error".equals(r) || (name.startsWith("Wechat") && !isClientValid()))
                    l.onError(Platform.this, action, new Throwable(name + " not available"));
                else l.onComplete(Platform.this, action, res);
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> map = new HashMap<String, Object>();

        public void setTitle(String v) { map.put("title", v); }
        public void setText(String v) { map.put("text", v); }
        public void setUrl(String v) { map.put("url", v); }
        public void setImageUrl(String v) { map.put("imageUrl", v); }
        public void setImagePath(String v) { map.put("imagePath", v); }
        public void setShareType(int v) { map.put("shareType", v); }
    }
}
