// Stand-in for the CDE local proxy's CdeHelper (com.letv.pp): no proxy; the linkshell and play
// addresses are the stream URL it was given, unchanged.
package com.letv.pp.func;

import android.content.Context;

import com.google.gson.JsonObject;
import com.letv.pp.listener.OnServiceConnectionListener;

public class CdeHelper {
    private OnServiceConnectionListener listener;
    private boolean ready;

    public static CdeHelper getInstance(Context context, String params) { return new CdeHelper(); }

    public void setOnServiceConnectionListener(OnServiceConnectionListener l) { listener = l; }

    public void start() {
        ready = true;
        if (listener != null) listener.onServiceConnected();
    }

    public void start(boolean restart) { start(); }

    public boolean isReady() { return ready; }

    public String getServiceVersion() { return "stub"; }

    public String getLinkshellUrl(String url) { return url; }

    /** JSON {playUrl, errCode "0"}. */
    public String getPlayUrlSync(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("playUrl", url);
        o.addProperty("errCode", "0");
        return o.toString();
    }

    public void pausePlay(String url) {}

    public void resumePlay(String url) {}

    public void stopPlay(String url) {}
}
