// Stand-in for the letv tracker2 SDK's VideoPlay: one playback session; it keeps its properties,
// and the playback steps (init, play, heartbeat, buffer, pause...) go nowhere.
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.BufferCause;
import com.letv.tracker2.enums.NetworkModel;
import com.letv.tracker2.enums.Operation;
import com.letv.tracker2.enums.PlayStart;
import com.letv.tracker2.enums.PlayType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class VideoPlay {
    private final String id = UUID.randomUUID().toString();
    public final Map<String, String> props = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void addProp(String key, String value) {
        props.put(key, value);
    }

    private void set(String key, Object value) {
        props.put(key, String.valueOf(value));
    }

    public void setPayType(String v) { set("payType", v); }
    public void setPush(String v) { set("push", v); }
    public void setMemberType(String v) { set("memberType", v); }
    public void setInvokePlayType(String v) { set("invokePlayType", v); }
    public void setBitStream(String v) { set("bitStream", v); }
    public String getBitStream() { return props.get("bitStream"); }
    public void setLiveId(String v) { set("liveId", v); }
    public void setStation(String v) { set("station", v); }
    public void setVideoId(String v) { set("videoId", v); }
    public void setVideoLength(int v) { set("videoLength", v); }
    public void setType(PlayType v) { set("type", v); }
    public void setUrl(String v) { set("url", v); }
    public void setFrom(String v) { set("from", v); }
    public void setPlayerVersion(String v) { set("playerVersion", v); }
    public void setNetworkModel(NetworkModel v) { set("networkModel", v); }

    public void startInit() { }
    public void endInit() { }
    public void startPlay(PlayStart how) { }
    public void switchBitStream(String stream) { }
    public void sendHeartbeat(int position, int seconds) { }
    public void moveTo(int from, int to, Operation how) { }
    public void beginBuffer(int position, BufferCause cause) { }
    public void endBuffer() { }
    public void pause(int position) { }
    public void resume(int position) { }
    public void failed(int code, String content) { }
    public void cancel(int position) { }
    public void finish() { }
}
