package stubserver.routes;

import com.google.gson.JsonObject;
import stubserver.Store;
import stubserver.StubServer;

import java.util.Map;

/**
 * The player's video service (-Dplayer.api.base = base + "/player/"): stream metadata of a VOD id (collection
 * "videos" {vid,title,duration,qualities,pay: {quality: {preview}}}) or a live id (the live_streams {live_id,pay}
 * of "matches", on air while the match is live) with each stream's member fields, the stream URLs it hands out,
 * and the report addresses, which record what arrives in "play_reports" (-Dplayer.stats.url) and
 * "monitor_reports" (-Dplayer.monitor.url).
 */
public class Player implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
        final Store st = s.store();
        s.route("GET /player/play/vod", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject v = st.first("videos", "vid", q.query("vid"));
                if (v == null) { q.error(404, "no video " + q.query("vid")); return; }
                JsonObject infos = new JsonObject(), pay = v.getAsJsonObject("pay");
                for (com.google.gson.JsonElement k : v.getAsJsonArray("qualities")) {
                    JsonObject i = new JsonObject();
                    member(i, pay == null ? null : pay.getAsJsonObject(k.getAsString()), 0);
                    i.addProperty("mainUrl", stream(q, "vod", v.get("vid").getAsString(), k.getAsString()));
                    infos.add(k.getAsString(), i);
                }
                q.send(200, answer("10000", infos));
            }
        });
        s.route("GET /player/play/live", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                String id = q.query("liveid");
                JsonObject match = null, live = null;
                for (JsonObject m : Matches.matches(st)) {
                    if (m.has("live_streams")) for (com.google.gson.JsonElement l : m.getAsJsonArray("live_streams"))
                        if (l.getAsJsonObject().get("live_id").getAsString().equals(id)) { match = m; live = l.getAsJsonObject(); }
                }
                if (match == null) { q.error(404, "no live " + id); return; }
                int state = Matches.status(match);
                long now = System.currentTimeMillis() / 1000;
                JsonObject infos = new JsonObject();
                for (String k : new String[]{"flv_350", "flv_1000"}) {
                    JsonObject i = new JsonObject();
                    member(i, live.getAsJsonObject("pay"), now);
                    i.addProperty("url", stream(q, "live", id, k));
                    i.addProperty("curTime", now);
                    infos.add(k, i);
                }
                JsonObject a = answer(state == 1 ? "10000" : state == 0 ? "10002" : "10003", infos);
                a.getAsJsonObject("data").addProperty("isPay", live.has("pay") ? "1" : "0");
                a.getAsJsonObject("data").addProperty("liveStartTime", Json.opt(match, "start_time"));
                q.send(200, a);
            }
        });
        s.route("GET /player/stream/{kind}/{id}/{file}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                boolean known = "vod".equals(q.path("kind")) ? !st.find("videos", "vid", q.path("id")).isEmpty() : true;
                if (!known) q.error(404, "no stream"); else q.send(200, "video/mp4", new byte[16]);
            }
        });
        s.route("GET /stats/pl", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.ok(st.create("play_reports", fields(q.query))); }
        });
        s.route("POST /stats/monitor", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.ok(st.create("monitor_reports", fields(q.form()))); }
        });
    }

    /**
     * A stream's member fields from its seed "pay" (null: free): paid, with a preview of pay.preview seconds
     * from now (seconds into a VOD, clock seconds on a live stream) or none. No user here is a member, so a paid
     * stream without a preview is not playable (code 0); the others are (code 1).
     */
    private static void member(JsonObject i, JsonObject pay, long now) {
        long preview = pay == null || !pay.has("preview") ? 0 : pay.get("preview").getAsLong();
        i.addProperty("code", pay != null && preview == 0 ? 0 : 1);
        i.addProperty("isPay", pay == null ? 0 : 1);
        i.addProperty("isPre", preview > 0 ? 1 : 0);
        i.addProperty("prestart", now);
        i.addProperty("preend", now + preview);
    }

    /** The stream address handed out for an id and quality, on this server. */
    private static String stream(StubServer.Req q, String kind, String id, String quality) {
        return "http://" + q.header("Host") + "/player/stream/" + kind + "/" + id + "/" + quality + ".mp4?t=" + kind;
    }

    private static JsonObject answer(String status, JsonObject infos) {
        JsonObject data = new JsonObject(), a = new JsonObject();
        data.addProperty("status", status);
        data.add("infos", infos);
        a.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        a.add("data", data);
        return a;
    }

    private static JsonObject fields(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }
}
