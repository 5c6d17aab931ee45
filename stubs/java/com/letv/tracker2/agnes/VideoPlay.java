// Stand-in for the letv tracker2 SDK's VideoPlay: one playback session; it keeps its properties
// and the list of playback steps (init, play, heartbeat, buffer, pause...) it was told about.
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.BufferCause;
import com.letv.tracker2.enums.NetworkModel;
import com.letv.tracker2.enums.Operation;
import com.letv.tracker2.enums.PlayStart;
import com.letv.tracker2.enums.PlayType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VideoPlay {
    private final String id = UUID.randomUUID().toString();
    public final Map<String, String> props = new LinkedHashMap<>();
    public final List<String> steps = new ArrayList<>();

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

    public void startInit() { steps.add("startInit"); }
    public void endInit() { steps.add("endInit"); }
    public void startPlay(PlayStart how) { steps.add("startPlay " + how); }
    public void switchBitStream(String stream) { steps.add("switchBitStream " + stream); }
    public void sendHeartbeat(int position, int seconds) { steps.add("heartbeat " + position + " " + seconds); }
    public void moveTo(int from, int to, Operation how) { steps.add("moveTo " + from + " " + to + " " + how); }
    public void beginBuffer(int position, BufferCause cause) { steps.add("beginBuffer " + position + " " + cause); }
    public void endBuffer() { steps.add("endBuffer"); }
    public void pause(int position) { steps.add("pause " + position); }
    public void resume(int position) { steps.add("resume " + position); }
    public void failed(int code, String content) { steps.add("failed " + code + " " + content); }
    public void cancel(int position) { steps.add("cancel " + position); }
    public void finish() { steps.add("finish"); }
}
