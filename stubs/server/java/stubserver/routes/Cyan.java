package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The comment service (Sohu Changyan stand-in, com.sohu.cyan.android.sdk.api.CyanSdk): topics by source id,
 * paged top-level comments (newest first) with their replies, counts, posting, likes, and the SSO account.
 * Collections: cyan_topics {source_id,title}, cyan_comments {topic_id,reply_id,root_id,content,create_time,
 * support_count,passport}, cyan_likes {comment_id,user}, cyan_accounts {isv_refer_id,nickname,img_url}.
 */
public final class Cyan implements StubServer.Routes {
    @Override public void register(final StubServer s) {
        final Store st = s.store();
        s.route("GET /cyan/topics/load", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                String src = q.query("source_id");
                if (src == null || src.isEmpty()) { q.error(400, "source_id"); return; }
                JsonObject t = st.first("cyan_topics", "source_id", src);
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("source_id", src);
                    t.addProperty("title", q.query("title"));
                    t = st.create("cyan_topics", t);
                }
                JsonObject r = new JsonObject();
                r.addProperty("topic_id", t.get("id").getAsLong());
                q.ok(r);
            }
        });
        s.route("GET /cyan/topics/count", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject t = st.first("cyan_topics", "source_id", q.query("source_id"));
                JsonObject r = new JsonObject();
                r.addProperty("count", t == null ? 0 : st.find("cyan_comments", "topic_id", t.get("id").getAsString()).size());
                q.ok(r);
            }
        });
        s.route("GET /cyan/topics/{tid}/comments", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                List<JsonObject> all = st.find("cyan_comments", "topic_id", q.path("tid"));
                List<JsonObject> top = new ArrayList<>();
                for (JsonObject c : all) if (c.get("root_id").getAsLong() == 0) top.add(c);
                if (!"time_asc".equals(q.query("order"))) Collections.reverse(top);
                int page = Math.max(0, q.intQuery("page", 0)), size = Math.max(1, q.intQuery("size", 30));
                JsonArray out = new JsonArray();
                for (int i = page * size; i < Math.min(top.size(), (page + 1) * size); i++) {
                    JsonObject c = view(top.get(i));
                    JsonArray replies = new JsonArray();
                    for (JsonObject r : all) if (r.get("root_id").getAsLong() == top.get(i).get("id").getAsLong()) replies.add(view(r));
                    c.add("comments", replies);
                    out.add(c);
                }
                JsonObject r = new JsonObject();
                r.add("comments", out);
                q.ok(r);
            }
        });
        s.route("POST /cyan/topics/{tid}/comments", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject b = q.json();
                JsonElement p = b.get("passport");
                String content = b.has("content") ? b.get("content").getAsString().trim() : "";
                if (st.get("cyan_topics", q.path("tid")) == null) { q.error(404, "no topic"); return; }
                if (p == null || !p.isJsonObject() || !p.getAsJsonObject().has("isv_refer_id")) { q.error(401, "no account"); return; }
                if (content.isEmpty()) { q.error(400, "empty content"); return; }
                long replyId = b.has("reply_id") ? b.get("reply_id").getAsLong() : 0, root = 0;
                if (replyId != 0) {
                    JsonObject target = st.get("cyan_comments", replyId);
                    if (target == null) { q.error(404, "no comment " + replyId); return; }
                    root = target.get("root_id").getAsLong() != 0 ? target.get("root_id").getAsLong() : replyId;
                }
                JsonObject c = new JsonObject();
                c.addProperty("topic_id", Long.parseLong(q.path("tid")));
                c.addProperty("reply_id", replyId);
                c.addProperty("root_id", root);
                c.addProperty("content", content);
                c.addProperty("create_time", System.currentTimeMillis());
                c.addProperty("support_count", 0);
                c.add("passport", p);
                c = st.create("cyan_comments", c);
                JsonObject r = new JsonObject();
                r.addProperty("id", c.get("id").getAsLong());
                r.addProperty("create_time", c.get("create_time").getAsLong());
                q.ok(r);
            }
        });
        s.route("POST /cyan/topics/{tid}/comments/{cid}/ding", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject c = st.get("cyan_comments", q.path("cid"));
                String user = q.query("user");
                if (c == null) { q.error(404, "no comment"); return; }
                if (user == null || user.isEmpty()) { q.error(401, "no account"); return; }
                boolean liked = false;
                for (JsonObject l : st.find("cyan_likes", "comment_id", q.path("cid"))) liked |= user.equals(l.get("user").getAsString());
                if (!liked) {
                    JsonObject l = new JsonObject();
                    l.addProperty("comment_id", c.get("id").getAsLong());
                    l.addProperty("user", user);
                    st.create("cyan_likes", l);
                    c.addProperty("support_count", c.get("support_count").getAsInt() + 1);
                }
                JsonObject r = new JsonObject();
                r.addProperty("count", c.get("support_count").getAsInt());
                q.ok(r);
            }
        });
        s.route("POST /cyan/accounts", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject a = q.json();
                if (!a.has("isv_refer_id") || a.get("isv_refer_id").getAsString().isEmpty()) { q.error(400, "isv_refer_id"); return; }
                List<JsonObject> old = st.find("cyan_accounts", "isv_refer_id", a.get("isv_refer_id").getAsString());
                q.ok(old.isEmpty() ? st.create("cyan_accounts", a) : st.update("cyan_accounts", old.get(0).get("id"), a));
            }
        });
    }

    /** A stored comment as the SDK reads it (comment_id instead of id). */
    private static JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.addProperty("comment_id", c.get("id").getAsLong());
        return v;
    }
}
