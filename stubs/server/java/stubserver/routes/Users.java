package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.API;

/**
 * The app API's users. Collections: users {id,user_id,accountId,username,nickname,avatar_uri,gender,email,mobile,
 * signature,introduction} (data/users.json; user 1 is account 10001, the one that signs in), follows
 * {user_id,follow_user_id}, medals {id,name,small_icon_url,large_icon_url,width,height,enabled,is_show,is_notice},
 * medal_periods {id=period,start_date,end_date}, medal_grants {medal_id,user_id,period}, achievements, feedbacks.
 * accounts/auth exchanges a sign-in token for the app's user and sets the session cookie that names the
 * signed-in user (the viewer) on later calls: follow, unfollow and the relation shown with each user.
 */
public class Users implements StubServer.Routes {
    static final String COOKIE = "albatross_tk";

    @Override
    public void register(StubServer s) {
        final Store st = s.store();
        final String U = API + "/users";
        s.route("POST " + API + "/accounts/auth", q -> {
            JsonObject account = Login.owner(st, q.param("ssoTk"));
            if (account == null) { q.error(200, 1014, "登录已失效，请重新登录"); return; }
            JsonObject u = st.first("users", "accountId", account.get("id").getAsString());
            if (u == null) {
                u = new JsonObject();
                u.add("accountId", account.get("id"));
                u = st.create("users", u);
                u.addProperty("user_id", u.get("id").getAsString());
            }
            // The sign-in service's profile is the source of name, nickname and picture.
            for (String[] k : new String[][]{{"username", "username"}, {"nickname", "nickname"}, {"picture", "avatar_uri"},
                    {"email", "email"}, {"mobile", "mobile"}}) {
                if (account.has(k[0])) u.add(k[1], account.get(k[0]));
            }
            JsonObject p = new JsonObject();
            p.addProperty("userID", u.get("user_id").getAsString());
            for (String[] k : new String[][]{{"username", "username"}, {"avatarUrl", "avatar_uri"}, {"nickname", "nickname"},
                    {"email", "email"}, {"mobile", "mobile"}}) {
                p.add(k[0], u.get(k[1]));
            }
            int g = account.has("gender") ? account.get("gender").getAsInt() : 0;
            if (g == 1 || g == 2) p.addProperty("gender", g == 1 ? "MALE" : "FEMALE");
            JsonObject r = new JsonObject();
            r.add("userProfile", p);
            r.addProperty("ossToken", q.param("ssoTk"));
            q.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + q.param("ssoTk") + "; Path=/");
            q.ok(r);
        });
        s.route("GET " + U + "/{id}", q -> {
            JsonObject u = st.get("users", q.path("id"));
            if (u == null) q.error(404, 404, "用户不存在"); else q.ok(view(st, u, viewer(st, q)));
        });
        s.route("GET " + U + "/relations/{id}", q -> {
            String id = q.path("id");
            JsonObject r = new JsonObject();
            r.addProperty("user_id", id);
            r.addProperty("user_fan_count", st.find("follows", "follow_user_id", id).size());
            r.addProperty("user_follow_count", st.find("follows", "user_id", id).size());
            r.addProperty("user_moment_count", st.find("moments", "user_id", id).size());
            q.ok(r);
        });
        s.route("POST " + U + "/{id}/signature", q -> {
            JsonObject u = st.get("users", q.path("id"));
            JsonElement sig = q.json().get("signature");
            if (u == null || !q.path("id").equals(viewer(st, q))) { q.error(403, 403, "无权修改"); return; }
            if (sig == null || sig.isJsonNull() || sig.getAsString().length() > 20) { q.error(400, 400, "签名为20字以内"); return; }
            u.addProperty("signature", sig.getAsString());
            q.ok(view(st, u, q.path("id")));
        });
        s.route("GET " + U + "/{id}/follows", q -> q.page(users(st, q, "user_id", q.path("id"), "follow_user_id")));
        s.route("GET " + U + "/{id}/fans", q -> q.page(users(st, q, "follow_user_id", q.path("id"), "user_id")));
        s.route("GET " + U + "/recommend", q -> {
            String me = viewer(st, q);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.all("users")) {
                String id = u.get("user_id").getAsString();
                if (!id.equals(me) && relation(st, me, id) != 0 && relation(st, me, id) != 2) out.add(view(st, u, me));
            }
            q.list(out);
        });
        s.route("POST " + U + "/follow/{id}", q -> {
            String me = viewer(st, q), id = q.path("id");
            if (me == null) { q.error(401, 1014, "请先登录"); return; }
            if (st.get("users", id) == null || me.equals(id)) { q.error(400, 400, "不能关注"); return; }
            if (follow(st, me, id) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("user_id", me);
                f.addProperty("follow_user_id", id);
                st.create("follows", f);
            }
            q.ok(view(st, st.get("users", id), me));
        });
        s.route("PUT " + U + "/unfollow/{id}", q -> {
            String me = viewer(st, q), id = q.path("id");
            if (me == null) { q.error(401, 1014, "请先登录"); return; }
            JsonObject f = follow(st, me, id);
            if (f != null) st.delete("follows", f.get("id").getAsString());
            JsonObject u = st.get("users", id);
            if (u == null) q.error(404, 404, "用户不存在"); else q.ok(view(st, u, me));
        });
        s.route("GET " + U + "/medal", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.all("medals")) if (m.get("enabled").getAsBoolean()) out.add(m);
            q.list(out);
        });
        s.route("GET " + U + "/{id}/medal", q -> q.list(medals(st, q.path("id"), currentPeriod(st))));
        s.route("GET " + U + "/{id}/history-medals", q -> {
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> periods = st.all("medal_periods");
            periods.sort(Comparator.comparingInt((JsonObject p) -> p.get("id").getAsInt()).reversed());
            for (JsonObject p : periods) {
                JsonArray medals = new JsonArray();
                for (JsonObject m : medals(st, q.path("id"), p.get("id").getAsInt())) medals.add(m);
                if (medals.size() == 0) continue;
                JsonObject h = new JsonObject();
                h.add("period", p.get("id"));
                h.add("start_date", p.get("start_date"));
                h.add("end_date", p.get("end_date"));
                h.add("medals", medals);
                out.add(h);
            }
            q.page(out);
        });
        s.route("GET " + U + "/{medal}/grant-users", q -> {
            String me = viewer(st, q);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.find("medal_grants", "medal_id", q.path("medal"))) {
                JsonObject u = g.get("period").getAsInt() == currentPeriod(st) ? st.get("users", g.get("user_id").getAsString()) : null;
                // the signed-in user is left out: the app lists that user first from the saved profile
                if (u != null && !g.get("user_id").getAsString().equals(me)) out.add(view(st, u, me));
            }
            q.page(out);
        });
        s.route("POST " + API + "/tasks/achievements", q -> q.ok(st.create("achievements", q.json())));
        s.route("POST /feedback/v1/submit", q -> {
            JsonObject f = q.json();
            for (String k : new String[]{"caller", "ssoTk"}) if (q.query(k) != null) f.addProperty(k, q.query(k));
            if (!f.has("desc") || f.get("desc").getAsString().trim().isEmpty()) { q.error(400, 400, "desc is empty"); return; }
            q.ok(st.create("feedbacks", f));
        });
    }

    /** The signed-in user's id from the session cookie, or null. */
    static String viewer(Store st, StubServer.Req q) {
        String cookie = q.header("Cookie");
        if (cookie == null) return null;
        for (String c : cookie.split(";\\s*")) {
            if (!c.startsWith(COOKIE + "=")) continue;
            JsonObject a = Login.owner(st, c.substring(COOKIE.length() + 1));
            JsonObject u = a == null ? null : st.first("users", "accountId", a.get("id").getAsString());
            return u == null ? null : u.get("user_id").getAsString();
        }
        return null;
    }

    /** The viewer: the user_id param, else the signed-in user of the session cookie. */
    static String me(Store st, StubServer.Req q) {
        String u = q.param("user_id");
        return u != null && !u.isEmpty() ? u : viewer(st, q);
    }

    /** {user_id, nickname, avatar_uri} of a user of "users" (the fields the user has). */
    static JsonObject brief(Store st, String id) {
        JsonObject u = st.get("users", id), r = new JsonObject();
        r.addProperty("user_id", id);
        if (u != null) for (String f : new String[]{"nickname", "avatar_uri"}) if (u.has(f)) r.add(f, u.get(f));
        return r;
    }

    private static JsonObject follow(Store st, String from, String to) {
        for (JsonObject f : st.find("follows", "user_id", from)) if (f.get("follow_user_id").getAsString().equals(to)) return f;
        return null;
    }

    /** -1 none, 0 the viewer follows, 1 follows the viewer, 2 both; -100 with no viewer. */
    private static int relation(Store st, String viewer, String id) {
        if (viewer == null || viewer.equals(id)) return -100;
        boolean out = follow(st, viewer, id) != null, in = follow(st, id, viewer) != null;
        return out && in ? 2 : out ? 0 : in ? 1 : -1;
    }

    /** The users on the other side (field other) of the follows whose field equals id, filtered by sq. */
    private static List<JsonObject> users(Store st, StubServer.Req q, String field, String id, String other) {
        String me = viewer(st, q), sq = q.query("sq");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : st.find("follows", field, id)) {
            JsonObject u = st.get("users", f.get(other).getAsString());
            if (u != null && (sq == null || u.get("nickname").getAsString().contains(sq))) out.add(view(st, u, me));
        }
        return out;
    }

    /** A user as UserBean reads it: no account link, with the viewer's relation and the main medal. */
    static JsonObject view(Store st, JsonObject u, String viewer) {
        JsonObject r = u.deepCopy();
        r.remove("accountId");
        r.addProperty("relation_with_logined_user", relation(st, viewer, u.get("user_id").getAsString()));
        List<JsonObject> medals = medals(st, u.get("user_id").getAsString(), currentPeriod(st));
        if (!medals.isEmpty()) r.add("medal", medals.get(0));
        return r;
    }

    private static int currentPeriod(Store st) {
        int max = 0;
        for (JsonObject p : st.all("medal_periods")) max = Math.max(max, p.get("id").getAsInt());
        return max;
    }

    /** The medals granted to the user in the period, each with its user_id. */
    private static List<JsonObject> medals(Store st, String uid, int period) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.find("medal_grants", "user_id", uid)) {
            JsonObject m = g.get("period").getAsInt() == period ? st.get("medals", g.get("medal_id").getAsString()) : null;
            if (m == null) continue;
            m = m.deepCopy();
            m.addProperty("user_id", uid);
            out.add(m);
        }
        return out;
    }
}
