package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.Store;
import stubserver.StubServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubserver.routes.Json.opt;
import static stubserver.routes.Json.parse;

/**
 * Matches (state from start_time/end_time: 0 to come, 1 live, 2 finished), the daily feed of the match tab,
 * reminders, news, match news, life shows and video stats. Collections: matches (seeded with start_in_minutes and
 * minutes, made absolute on first use), reservations {match_id,user_id}, news, life_shows,
 * video_stats {video_id,video_type,user_id,stats_type VIEW|LIKE}; users are read from "users".
 */
public class Matches implements StubServer.Routes {
    @Override
    public void register(final StubServer s) {
        final Store st = s.store();
        final String api = StubServer.API;
        s.route("GET " + api + "/daily-feeds", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> ms = new ArrayList<>(), done = new ArrayList<>();
                for (JsonObject m : sorted(matches(st), true)) (status(m) == 2 ? done : ms).add(view(m));
                for (int i = done.size() - 1; i >= 0 && ms.size() < 10; i--) ms.add(done.get(i));
                JsonArray out = new JsonArray();
                out.add(feed("MATCH", ms));
                List<JsonObject> news = news(st);
                out.add(feed("NEWS", news.subList(0, Math.min(10, news.size()))));
                q.ok(out);
            }
        });
        s.route("GET " + api + "/matches", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                String status = q.query("status");
                boolean finished = "2".equals(status);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : sorted(matches(st), !finished)) {
                    int s0 = status(m);
                    if (status == null || ("3".equals(status) ? s0 != 2 : String.valueOf(s0).equals(status))) out.add(view(m));
                }
                q.page(out);
            }
        });
        s.route("GET " + api + "/matches/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                matches(st);
                JsonObject m = st.get("matches", q.path("id"));
                if (m == null) q.error(404, "no match"); else q.ok(view(m));
            }
        });
        s.route("GET " + api + "/matches/reservation", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                matches(st);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject r : st.find("reservations", "user_id", q.query("user_id"))) {
                    JsonObject m = st.get("matches", r.get("match_id").getAsString());
                    if (m != null) out.add(view(m));
                }
                q.page(out);
            }
        });
        s.route("POST " + api + "/matches/reservation", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject b = q.json();
                String user = opt(b, "user_id"), match = opt(b, "match_id");
                matches(st);
                if (user == null || user.isEmpty()) { q.error(401, "no user"); return; }
                JsonObject m = st.get("matches", match);
                if (m == null) { q.error(404, "no match"); return; }
                if (status(m) != 0) { q.error(409, 2, "match already started"); return; }
                JsonObject r = reservation(st, user, match);
                if (r == null) {
                    r = new JsonObject();
                    r.addProperty("match_id", match);
                    r.addProperty("user_id", user);
                    r = st.create("reservations", r);
                }
                q.ok(r);
            }
        });
        s.route("DELETE " + api + "/matches/reservation/{user}/{match}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject r = reservation(st, q.path("user"), q.path("match"));
                if (r == null) { q.error(404, "no reservation"); return; }
                st.delete("reservations", r.get("id"));
                q.ok(r);
            }
        });
        s.route("GET " + api + "/news", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                int type = q.intQuery("type", -1);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject n : news(st)) if (type < 0 || n.get("news_type").getAsInt() == type) out.add(n);
                q.page(out);
            }
        });
        s.route("GET " + api + "/news/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject n = item(st, q.path("id"));
                if (n == null) q.error(404, "no news"); else q.ok(n);
            }
        });
        s.route("GET " + api + "/news/{id}/related", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject n = item(st, q.path("id"));
                if (n == null) { q.error(404, "no news"); return; }
                List<JsonObject> same = new ArrayList<>(), other = new ArrayList<>();
                // a teaching item's related items are the teaching list's, those of its tag first
                for (JsonObject o : n.has("tag_id") ? st.all("teaching_items") : news(st)) {
                    if (o == n) continue;
                    (String.valueOf(o.get("match_id")).equals(String.valueOf(n.get("match_id")))
                            && String.valueOf(o.get("tag_id")).equals(String.valueOf(n.get("tag_id"))) ? same : other).add(o);
                }
                same.addAll(other);
                q.list(same.subList(0, Math.min(5, same.size())));
            }
        });
        s.route("GET " + api + "/news/match/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject n : news(st)) if (q.path("id").equals(opt(n, "match_id"))) out.add(n);
                q.page(out);
            }
        });
        s.route("GET " + api + "/life-shows/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject l = st.get("life_shows", q.path("id"));
                if (l == null) q.error(404, "no life show"); else q.ok(l);
            }
        });
        s.route("GET " + api + "/stats/videos/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.ok(stats(st, q.path("id"), q.query("video_type"))); }
        });
        s.route("POST " + api + "/stats/videos/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject b = q.json();
                String user = opt(b, "user_id"), type = opt(b, "stats_type");
                if (user == null || user.isEmpty()) { q.error(401, "no user"); return; }
                if (!"LIKE".equals(type) && !"VIEW".equals(type)) { q.error(400, "stats_type"); return; }
                boolean seen = false;
                for (JsonObject o : st.find("video_stats", "video_id", q.path("id")))
                    seen |= user.equals(opt(o, "user_id")) && type.equals(opt(o, "stats_type"));
                if (!seen) {
                    JsonObject o = new JsonObject();
                    o.addProperty("video_id", q.path("id"));
                    o.addProperty("video_type", opt(b, "video_type"));
                    o.addProperty("user_id", user);
                    o.addProperty("stats_type", type);
                    st.create("video_stats", o);
                }
                q.ok(stats(st, q.path("id"), opt(b, "video_type")));
            }
        });
    }

    /** The matches, with seeded relative times made absolute once. */
    static List<JsonObject> matches(Store st) {
        List<JsonObject> all = st.all("matches");
        for (JsonObject m : all) {
            if (!m.has("start_in_minutes")) continue;
            long start = System.currentTimeMillis() + m.get("start_in_minutes").getAsLong() * 60000;
            m.addProperty("start_time", fmt(start));
            m.addProperty("end_time", fmt(start + m.get("minutes").getAsLong() * 60000));
            m.remove("start_in_minutes");
            m.remove("minutes");
        }
        return all;
    }

    /** 0 before start_time, 1 until end_time, 2 after. */
    static int status(JsonObject m) {
        long now = System.currentTimeMillis();
        if (now < millis(opt(m, "start_time"))) return 0;
        return now < millis(opt(m, "end_time")) ? 1 : 2;
    }

    static JsonObject view(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.addProperty("match_status", status(m));
        v.addProperty("is_live", status(m) == 1);
        return v;
    }

    private static List<JsonObject> sorted(List<JsonObject> ms, final boolean ascending) {
        List<JsonObject> out = new ArrayList<>(ms);
        out.sort(new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = opt(a, "start_time").compareTo(opt(b, "start_time"));
                return ascending ? c : -c;
            }
        });
        return out;
    }

    private static JsonObject feed(String type, List<JsonObject> content) {
        JsonObject f = new JsonObject();
        f.addProperty("feedType", type);
        JsonArray a = new JsonArray();
        for (JsonObject o : content) a.add(o);
        f.add("content", a);
        return f;
    }

    /** A news item, or an item of the teaching list, which the app opens as news of its type. */
    private static JsonObject item(Store st, String id) {
        JsonObject n = st.get("news", id);
        return n != null ? n : st.get("teaching_items", id);
    }

    /** News, newest first. */
    private static List<JsonObject> news(Store st) {
        List<JsonObject> out = st.all("news");
        out.sort(new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) { return opt(b, "create_time").compareTo(opt(a, "create_time")); }
        });
        return out;
    }

    private static JsonObject reservation(Store st, String user, String match) {
        for (JsonObject r : st.find("reservations", "user_id", user)) if (String.valueOf(match).equals(opt(r, "match_id"))) return r;
        return null;
    }

    /** VisitorBean: counts and users of a video's views and likes. */
    static JsonObject stats(Store st, String id, String type) {
        JsonArray liked = new JsonArray(), viewed = new JsonArray();
        for (JsonObject o : st.find("video_stats", "video_id", id)) {
            (("LIKE".equals(opt(o, "stats_type"))) ? liked : viewed).add(user(st, opt(o, "user_id")));
        }
        JsonObject v = new JsonObject();
        v.addProperty("video_id", id);
        v.addProperty("video_type", type);
        v.addProperty("likes", liked.size());
        v.addProperty("views", viewed.size());
        v.addProperty("shares", 0);
        v.add("liked_users", liked);
        v.add("viewed_users", viewed);
        return v;
    }

    /** Users.brief with the username. */
    private static JsonObject user(Store st, String id) {
        JsonObject u = Users.brief(st, id), stored = st.get("users", id);
        if (stored != null && stored.has("username")) u.add("username", stored.get("username"));
        return u;
    }

    static String fmt(long t) { return new SimpleDateFormat(Json.TIME).format(new Date(t)); }

    static long millis(String t) {
        try { return parse(t); } catch (ParseException | NullPointerException e) { return Long.MAX_VALUE; }
    }
}
