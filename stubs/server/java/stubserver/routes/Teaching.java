/*
 * Serves tag groups, a user's saved or default tags, teaching lists and episodes, challenges with
 * their sign-ups, and life-show entries, all read from the store captured in register. Challenge
 * and life-show entries are moments. On the first lookup for each field, the matching seed
 * collection is copied into moments once, guarded by a row in seeded. Challenge entries are
 * matched by challenge_item.challenge_id, and life-show entries by lifeshow_id. Rendering copies a
 * moment and adds its author, its likes from favorites and whether the viewer liked it. The
 * life-show routes also flatten thumbnails to plain URLs and page the list themselves, sorting by
 * like count for HOTTEST. Their envelope carries code 2 when the viewer already has an entry and
 * code 1 otherwise. A second post by the same user returns code 2 without storing anything.
 */
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Multipart;
import stubserver.Store;
import stubserver.StubServer;

import static stubserver.routes.Json.newestFirst;
import static stubserver.routes.Json.now;
import static stubserver.routes.Json.past;
import static stubserver.routes.Json.str;
import static stubserver.routes.Users.me;

/**
 * Routes of the app API: Teaching. Tag groups, the user's tags (read and save), the
 * teaching list per tag, episodes and their teaching's episodes, challenges with their users,
 * sign-ups, status and entries, events (life shows) with their moments. Focus images (Home) and a
 * life show's detail (Matches) are served beside. Episodes are the "teachings" collection. Entries of challenges and
 * life shows are moments in the "moments" collection, marked with challenge_id / lifeshow_id.
 */
public class Teaching implements StubServer.Routes {
    private static final String V1 = StubServer.API;
    private Store st;

    @Override
    public void register(StubServer s) {
        st = s.store();
        s.route("GET " + V1 + "/teachings/groups", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> groups = new ArrayList<>();
                for (JsonObject t : st.all("teaching_tags")) {
                    JsonObject g = null;
                    for (JsonObject o : groups) if (o.get("name").equals(t.get("group"))) g = o;
                    if (g == null) {
                        g = new JsonObject();
                        g.add("name", t.get("group"));
                        g.add("tags", new JsonArray());
                        groups.add(g);
                    }
                    g.getAsJsonArray("tags").add(t);
                }
                q.page(groups);
            }
        });
        s.route("GET " + V1 + "/teachings/group/tags", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.list(userTags(q.query("user_id"))); }
        });
        s.route("PUT " + V1 + "/teachings/tags/{ids}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                String user = q.param("userid");
                if (user == null || user.isEmpty()) { q.error(400, "userid"); return; }
                JsonArray ids = new JsonArray();
                for (String id : q.path("ids").split(",")) {
                    if (st.get("teaching_tags", id.trim()) == null) { q.error(404, "no tag " + id); return; }
                    if (!ids.contains(new com.google.gson.JsonPrimitive(id.trim()))) ids.add(id.trim());
                }
                JsonObject row = st.first("user_tags", "user_id", user);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("user_id", user);
                    st.create("user_tags", row);
                }
                row.add("tag_ids", ids);
                q.list(userTags(user));
            }
        });
        s.route("GET " + V1 + "/teachings/match/{tagId}", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.page(st.find("teaching_items", "tag_id", q.path("tagId"))); }
        });
        s.route("GET " + V1 + "/teachings/episodes/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject e = st.get("teachings", q.path("id"));
                if (e == null) q.error(404, "not found"); else q.ok(e);
            }
        });
        s.route("GET " + V1 + "/teachings/{id}/episodes", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.page(st.find("teachings", "teaching_id", q.path("id"))); }
        });
        s.route("GET " + V1 + "/teachings/recommended-episodes", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.page(st.all("teachings")); }
        });

        // challenges
        s.route("GET " + V1 + "/teachings/challenges", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : st.all("challenges")) {
                    if (q.query("id") != null && !q.query("id").equals(c.get("id").getAsString())) continue;
                    out.add(challenge(c, me(st, q)));
                }
                q.page(out);
            }
        });
        s.route("GET " + V1 + "/teachings/challenge/status", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : st.all("challenges")) if (!past(c.get("expire_time").getAsString())) out.add(challenge(c, null));
                q.list(out);
            }
        });
        s.route("GET " + V1 + "/teachings/challenge/{id}/status", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject c = st.get("challenges", q.path("id"));
                if (c == null) { q.error(404, "not found"); return; }
                JsonObject o = new JsonObject();
                o.addProperty("status", past(c.get("expire_time").getAsString()) ? 1 : 0);
                q.ok(o);
            }
        });
        s.route("GET " + V1 + "/teachings/challenge/user", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject u : st.find("challenge_signups", "user_id", me(st, q))) {
                    JsonObject o = joinUser(u);
                    o.add("challenge", challenge(st.get("challenges", u.get("challenge_id").getAsString()), null));
                    out.add(o);
                }
                q.page(out);
            }
        });
        s.route("GET " + V1 + "/teachings/challenge/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject u : st.find("challenge_signups", "challenge_id", q.path("id"))) out.add(joinUser(u));
                q.page(out);
            }
        });
        s.route("POST " + V1 + "/teachings/challenge/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject c = st.get("challenges", q.path("id"));
                String user = me(st, q);
                if (c == null) { q.error(404, "not found"); return; }
                if (user == null) { q.error(401, "not signed in"); return; }
                if (!"sign".equals(q.param("type"))) { q.error(400, "type=sign"); return; }
                if (past(c.get("expire_time").getAsString())) { q.error(200, 0, "challenge ended"); return; }
                JsonObject row = signup(c.get("id").getAsString(), user);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("challenge_id", c.get("id").getAsString());
                    row.addProperty("user_id", user);
                    row.addProperty("start_time", now());
                    st.create("challenge_signups", row);
                }
                q.ok(joinUser(row));
            }
        });
        s.route("GET " + V1 + "/moments/challenges/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newestFirst(moments("challenge_id", q.path("id")))) out.add(render(m, me(st, q)));
                q.page(out);
            }
        });

        // life shows (events)
        s.route("GET " + V1 + "/activities", new StubServer.Handler() {
            public void handle(StubServer.Req q) { q.page(st.all("life_shows")); }
        });
        s.route("GET " + V1 + "/life-shows/{id}/moments", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> all = newestFirst(moments("lifeshow_id", q.path("id")));
                if ("HOTTEST".equals(q.query("type"))) {
                    all.sort(new java.util.Comparator<JsonObject>() {
                        public int compare(JsonObject a, JsonObject b) { return likes(b) - likes(a); }
                    });
                }
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : all) out.add(activity(render(m, me(st, q))));
                int page = Math.max(0, q.intQuery("page", 0)), size = q.intQuery("size", 20);
                JsonArray content = new JsonArray();
                for (int i = page * size; i < Math.min(out.size(), (page + 1) * size); i++) content.add(out.get(i));
                JsonObject d = new JsonObject();
                d.add("content", content);
                d.addProperty("hasNext", (page + 1) * size < out.size());
                JsonObject l = st.get("life_shows", q.path("id"));
                q.send(200, envelope(l != null && joined(l, me(st, q)) ? 2 : 1, d));
            }
        });
        s.route("POST " + V1 + "/life-shows/{id}/moments", new StubServer.Handler() {
            public void handle(StubServer.Req q) throws Exception {
                JsonObject l = st.get("life_shows", q.path("id"));
                if (l == null) { q.error(404, "not found"); return; }
                Multipart mp = q.multipart();
                String user = mp.fields.containsKey("user_id") ? mp.fields.get("user_id") : Users.viewer(st, q);
                if (user == null) { q.error(401, "not signed in"); return; }
                if (joined(l, user)) { q.send(200, envelope(2, null)); return; }
                JsonObject m = new JsonObject();
                m.addProperty("lifeshow_id", l.get("id").getAsString());
                m.addProperty("message", mp.fields.get("message"));
                m.addProperty("user_id", user);
                m.add("thumbnailUris", Moments.thumbnails(q));
                m.addProperty("publishTime", now());
                q.ok(activity(render(st.create("moments", m), user)));
            }
        });
    }

    private static JsonObject envelope(int code, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", "ok");
        if (data != null) env.add("data", data);
        return env;
    }

    /** An entry with its author and its likes (collection "favorites", kept by the moment routes). */
    private JsonObject render(JsonObject m, String viewer) {
        JsonObject o = m.deepCopy();
        o.add("author", Users.brief(st, str(m, "user_id")));
        JsonArray likes = new JsonArray();
        boolean mine = false;
        for (JsonObject f : st.find("favorites", "moment_id", str(m, "id"))) {
            JsonObject like = new JsonObject();
            like.add("sourceUser", Users.brief(st, str(f, "user_id")));
            likes.add(like);
            mine |= str(f, "user_id").equals(viewer);
        }
        o.addProperty("likes", likes.size());
        o.add("momentLikes", likes);
        o.addProperty("loginedUserLike", mine);
        return o;
    }

    /** The user's chosen tags in their order, or the default tags when none are saved. */
    private List<JsonObject> userTags(String user) {
        JsonObject row = user == null ? null : st.first("user_tags", "user_id", user);
        List<JsonObject> out = new ArrayList<>();
        if (row == null) {
            for (JsonObject t : st.all("teaching_tags")) if (t.has("default") && t.get("default").getAsBoolean()) out.add(t);
        } else {
            for (JsonElement id : row.getAsJsonArray("tag_ids")) out.add(st.get("teaching_tags", id.getAsString()));
        }
        return out;
    }

    private JsonObject signup(String challenge, String user) {
        for (JsonObject u : st.find("challenge_signups", "challenge_id", challenge)) {
            if (u.get("user_id").getAsString().equals(user)) return u;
        }
        return null;
    }

    /** A challenge with its sign-up count and, for a user, that user's state. */
    private JsonObject challenge(JsonObject c, String user) {
        JsonObject o = c.deepCopy();
        String id = c.get("id").getAsString();
        o.addProperty("user_num", st.find("challenge_signups", "challenge_id", id).size());
        JsonObject s = user == null ? null : signup(id, user);
        if (s != null) o.add("challenge_round_join_user", joinUser(s));
        else if (user != null) {
            JsonObject j = new JsonObject();
            j.addProperty("user_id", user);
            j.addProperty("is_sign_up", false);
            j.addProperty("is_apply", applied(user, id));
            o.add("challenge_round_join_user", j);
        }
        return o;
    }

    /** A sign-up as the app reads it: the user, signed up, applied when the user has an entry. */
    private JsonObject joinUser(JsonObject s) {
        String user = s.get("user_id").getAsString(), challenge = s.get("challenge_id").getAsString();
        JsonObject o = Users.brief(st, user);
        o.addProperty("id", s.get("id").getAsString());
        o.addProperty("is_sign_up", true);
        o.addProperty("is_apply", applied(user, challenge));
        o.add("start_time", s.get("start_time"));
        o.addProperty("challenge_round_id", challenge);
        return o;
    }

    /** The user has an entry in the challenge. */
    private boolean applied(String user, String challenge) {
        for (JsonObject m : moments("challenge_id", challenge)) if (user.equals(str(m, "user_id"))) return true;
        return false;
    }

    private boolean joined(JsonObject lifeShow, String user) {
        if (user == null) return false;
        for (JsonObject m : moments("lifeshow_id", lifeShow.get("id").getAsString())) if (user.equals(str(m, "user_id"))) return true;
        return false;
    }

    /**
     * Entries of a challenge (moments whose challenge_item names it) or of a life show (moments with
     * lifeshow_id and no type, which the community feed leaves out); the seed entries of
     * data/challenge_moments.json and data/lifeshow_moments.json join "moments" once.
     */
    private List<JsonObject> moments(String field, String id) {
        if (st.find("seeded", "name", field).isEmpty()) {
            JsonObject mark = new JsonObject();
            mark.addProperty("name", field);
            st.create("seeded", mark);
            for (JsonObject m : st.all(field.replace("_id", "") + "_moments")) {
                JsonObject c = m.deepCopy();
                c.remove("id");
                st.create("moments", c);
            }
        }
        if (field.equals("lifeshow_id")) return st.find("moments", field, id);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.all("moments")) {
            if (m.has("challenge_item") && id.equals(str(m.getAsJsonObject("challenge_item"), "challenge_id"))) out.add(m);
        }
        return out;
    }

    private int likes(JsonObject m) { return st.find("favorites", "moment_id", str(m, "id")).size(); }

    /** A moment as an event's grid reads it: thumbnails as plain URLs. */
    private static JsonObject activity(JsonObject m) {
        JsonObject o = m.deepCopy();
        JsonArray urls = new JsonArray();
        if (m.has("thumbnailUris")) {
            for (JsonElement t : m.getAsJsonArray("thumbnailUris")) {
                urls.add(t.isJsonObject() ? t.getAsJsonObject().get("thumbnailBaseUri") : t);
            }
        }
        o.add("thumbnailUris", urls);
        return o;
    }
}
