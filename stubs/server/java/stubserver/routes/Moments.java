package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Multipart;
import stubserver.Store;
import stubserver.StubServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.routes.Json.bool;
import static stubserver.routes.Json.newestFirst;
import static stubserver.routes.Json.now;
import static stubserver.routes.Json.str;
import static stubserver.routes.Users.me;

/**
 * Moments and the community: feeds (NEWEST, FOLLOW, TOPIC), stickies, recommendations, a user's
 * moments, detail, create (multipart, also under a life show), delete, favorites, replies, reports,
 * notifications, and S3 puts of uploaded videos.
 * Collections: moments {id,type,message,publishTime,user_id,thumbnailUris,locationBean,sharedItem,
 * bucketName,objectName,challenge_item,relationTopics,always_on_top}, favorites
 * {moment_id,user_id}, replies {moment_id,user_id,message,target_comment_id,time}, notifications
 * {user_id,from_user_id,moment_id,message_type,message_content,comments_time,read}, report_types
 * {name}, reports, s3_objects {bucket,key,size}. Users come from "users", follows from "follows"
 * {user_id,follow_user_id}. A moment is answered with its counts, likes, last replies and the
 * viewer's like (viewer = user_id param, else the session's user), under both the feed's and the detail's field names.
 */
public class Moments implements StubServer.Routes {
    private static final String M = StubServer.API + "/moments";
    private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");
    private static final Map<String, byte[]> files = new HashMap<>();

    @Override
    public void register(StubServer s) {
        final Store st = s.store();
        s.route("GET " + M, q -> {
            String type = q.query("query_type") == null ? "NEWEST" : q.query("query_type");
            Set<String> follows = follows(st, me(st, q));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : newest(st)) {
                if (type.equals("FOLLOW") && !follows.contains(str(m, "user_id"))) continue;
                if (type.equals("TOPIC") && !hasTopic(m, q.query("topic_id"))) continue;
                if (type.equals("NEWEST") && bool(m, "always_on_top")) continue;
                out.add(m);
            }
            q.page(render(st, out, me(st, q)));
        });
        s.route("GET " + M + "/stickies", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : newest(st)) if (bool(m, "always_on_top")) out.add(m);
            q.list(render(st, out, me(st, q)));
        });
        s.route("GET " + M + "/recommends", q -> {
            // the most liked moments, in pages of 3
            List<JsonObject> all = newest(st);
            all.sort((a, b) -> count(st, "favorites", b) - count(st, "favorites", a));
            int page = Math.max(0, q.intQuery("page", 0)), from = page * 3;
            JsonObject d = new JsonObject();
            d.add("content", toArray(render(st, all.subList(Math.min(from, all.size()), Math.min(from + 3, all.size())), me(st, q))));
            d.addProperty("hasNext", from + 3 < all.size());
            q.ok(d);
        });
        s.route("GET " + M + "/user-home", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : newest(st)) if (str(m, "user_id").equals(q.query("user_id"))) out.add(m);
            q.page(render(st, out, Users.viewer(st, q)));                // user_id names the page's owner here
        });
        s.route("GET " + M + "/{id}", q -> {
            JsonObject m = st.get("moments", q.path("id"));
            if (m == null) q.error(404, "Not Found"); else q.ok(render(st, m, me(st, q)));
        });
        s.route("DELETE " + M + "/{id}", q -> {
            JsonObject m = st.get("moments", q.path("id"));
            if (m == null) { q.error(404, "Not Found"); return; }
            if (me(st, q) != null && !me(st, q).equals(str(m, "user_id"))) { q.error(403, "not yours"); return; }
            st.delete("moments", q.path("id"));
            for (String c : new String[]{"favorites", "replies"})
                for (JsonObject o : st.find(c, "moment_id", q.path("id"))) st.delete(c, str(o, "id"));
            q.ok(null);
        });
        s.route("POST " + M, q -> q.ok(render(st, create(st, q), me(st, q))));

        s.route("GET " + M + "/{id}/favorites", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : newestFirst(st.find("favorites", "moment_id", q.path("id")))) {
                JsonObject like = new JsonObject();
                like.add("sourceUser", user(st, str(f, "user_id")));
                out.add(like);
            }
            q.page(out);
        });
        s.route("PATCH " + M + "/{id}/favorites", q -> {
            JsonObject m = st.get("moments", q.path("id"));
            String uid = me(st, q);
            if (m == null) { q.error(404, "Not Found"); return; }
            if (uid == null || uid.isEmpty()) { q.error(401, "sign in first"); return; }
            if (liked(st, m, uid) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("moment_id", q.path("id"));
                f.addProperty("user_id", uid);
                st.create("favorites", f);
                notify(st, m, uid, "LIKE", "赞了你的动态");
            }
            q.ok(answer(st, m, uid));
        });
        s.route("DELETE " + M + "/{id}/favorites", q -> {
            JsonObject m = st.get("moments", q.path("id"));
            if (m == null) { q.error(404, "Not Found"); return; }
            JsonObject f = liked(st, m, me(st, q));
            if (f != null) st.delete("favorites", str(f, "id"));
            q.ok(answer(st, m, me(st, q)));
        });
        s.route("GET " + M + "/{id}/replies", q -> {
            List<JsonObject> all = st.find("replies", "moment_id", q.path("id")), out = new ArrayList<>();
            if ("1".equals(q.query("flag"))) {                            // the feed's last replies: flat
                for (JsonObject r : all) out.add(reply(st, r));
                q.page(out);
                return;
            }
            // the detail's: top-level comments, newest first, each with its thread's replies in "replys"
            Map<String, JsonArray> threads = new HashMap<>();
            for (JsonObject r : newestFirst(all)) {
                if (!root(st, r).equals(str(r, "id"))) continue;
                JsonObject c = reply(st, r);
                threads.put(str(r, "id"), c.getAsJsonArray("replys"));
                out.add(c);
            }
            for (JsonObject r : all) if (!root(st, r).equals(str(r, "id"))) threads.get(root(st, r)).add(reply(st, r));
            q.page(out);
        });
        s.route("POST " + M + "/{id}/replies", q -> {
            JsonObject m = st.get("moments", q.path("id")), body = q.json();
            String uid = me(st, q) != null ? me(st, q) : str(body, "userID");
            String content = str(body, "content"), target = str(body, "targetCommentID");
            if (m == null) { q.error(404, "Not Found"); return; }
            if (uid.isEmpty() || content.trim().isEmpty()) { q.error(400, "user and content required"); return; }
            JsonObject t = target.isEmpty() ? null : st.get("replies", target);
            if (t != null && str(t, "user_id").equals(uid)) { q.error(200, -1, "cannot reply to yourself"); return; }
            JsonObject r = new JsonObject();
            r.addProperty("moment_id", q.path("id"));
            r.addProperty("user_id", uid);
            r.addProperty("message", content);
            if (t != null) r.addProperty("target_comment_id", target);
            r.addProperty("time", now());
            st.create("replies", r);
            notify(st, m, uid, t == null ? "COMMENT" : "REPLY", content);
            if (t != null && !str(t, "user_id").equals(str(m, "user_id"))) {
                notify(st, m, uid, "REPLY", content, str(t, "user_id"));
            }
            q.ok(reply(st, r));
        });
        s.route("DELETE " + M + "/{id}/replies/{rid}", q -> {
            JsonObject r = st.get("replies", q.path("rid"));
            if (r == null || !str(r, "moment_id").equals(q.path("id"))) { q.error(404, "Not Found"); return; }
            if (!str(r, "user_id").equals(me(st, q))) { q.error(403, "not yours"); return; }
            List<String> thread = new ArrayList<>();                          // a comment goes with its thread
            for (JsonObject o : st.find("replies", "moment_id", q.path("id"))) if (root(st, o).equals(q.path("rid"))) thread.add(str(o, "id"));
            for (String id : thread) st.delete("replies", id);
            q.ok(null);
        });
        s.route("GET " + M + "/report-types", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : st.all("report_types")) a.add(t.get("name"));
            q.ok(a);
        });
        s.route("POST " + M + "/report", q -> {
            JsonObject r = q.json();
            if (st.get("moments", str(r, "momentId")) == null) { q.error(404, "Not Found"); return; }
            q.ok(st.create("reports", r));
        });

        String n = StubServer.API + "/communities/notifications";
        s.route("GET " + n + "/count", q -> {
            int c = 0;
            for (JsonObject o : st.find("notifications", "user_id", me(st, q))) if (!bool(o, "read")) c++;
            q.ok(new com.google.gson.JsonPrimitive(c));
        });
        s.route("GET " + n, q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : newestFirst(st.find("notifications", "user_id", me(st, q)))) {
                JsonObject m = st.get("moments", str(o, "moment_id")), r = o.deepCopy();
                if (m == null) continue;
                r.add("user", user(st, str(o, "from_user_id")));
                r.addProperty("moment_content", str(m, "message"));
                JsonArray th = m.getAsJsonArray("thumbnailUris");
                if (th != null && th.size() > 0) r.add("moment_image", th.get(0).getAsJsonObject().get("thumbnailBaseUri"));
                out.add(r);
            }
            q.list(out);
        });
        s.route("DELETE " + n, q -> {
            for (JsonObject o : st.find("notifications", "user_id", me(st, q))) o.addProperty("read", true);
            q.ok(null);
        });

        // S3, path style: PUT /s3/bucket creates a bucket, PUT /s3/bucket/key stores an object
        s.route("PUT /s3/{rest*}", q -> {
            String rest = q.path("rest");
            int slash = rest.indexOf('/');
            // A PUT with only a bucket name stores nothing here, and an object PUT is accepted
            // under any bucket name. Amazon S3 differs: it creates the bucket on the bucket PUT
            // and answers an object PUT to a bucket that does not exist with NoSuchBucket.
            if (slash > 0) {
                // The x-amz-content-sha256 value is used only to spot a streaming upload, and the
                // body is never checked against it. Amazon S3 rejects an upload whose payload does
                // not match a hex hash given in that header.
                byte[] body = String.valueOf(q.header("x-amz-content-sha256")).startsWith("STREAMING-") ? unchunk(q.bytes) : q.bytes;
                files.put(rest, body);
                JsonObject o = new JsonObject();
                o.addProperty("bucket", rest.substring(0, slash));
                o.addProperty("key", rest.substring(slash + 1));
                o.addProperty("size", body.length);
                st.create("s3_objects", o);
            }
            q.send(200, "application/xml", new byte[0]);
        });
        s.route("GET /s3/{rest*}", q -> {
            byte[] b = files.get(q.path("rest"));
            if (b == null) q.error(404, "NoSuchKey"); else q.send(200, "application/octet-stream", b);
        });
        s.route("GET " + M + "/files/{name}", q -> {
            byte[] b = files.get("moments/" + q.path("name"));
            if (b == null) q.error(404, "Not Found"); else q.send(200, "image/jpeg", b);
        });
    }

    /** The payload of an aws-chunked body: "hexsize;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] in) {
        // Chunk signatures are split off and dropped without being checked, and the final
        // zero-size chunk ends the loop without any validation. Amazon S3 verifies each chunk's
        // signature in an aws-chunked upload.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String head = new String(in, i, eol - i, java.nio.charset.StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    /** Builds a moment from the multipart fields and image parts of the publish screen. */
    private JsonObject create(Store st, StubServer.Req q) throws Exception {
        Map<String, String> f = q.form();
        String uid = f.getOrDefault("user_id", "");
        if (uid.isEmpty()) throw new IllegalArgumentException("user_id required");
        JsonObject m = new JsonObject();
        m.addProperty("message", f.getOrDefault("message", ""));
        m.addProperty("user_id", uid);
        m.addProperty("publishTime", f.getOrDefault("time", now()));
        m.addProperty("type", "TEXT");
        JsonArray thumbs = thumbnails(q);
        if (thumbs.size() > 0) m.addProperty("type", "TEXT_IMAGE");
        m.add("thumbnailUris", thumbs);
        if (f.containsKey("object_name")) {
            m.addProperty("type", "SHORTVIDEO");
            m.addProperty("bucketName", f.get("bucket_name"));
            m.addProperty("objectName", f.get("object_name"));
        }
        if (f.containsKey("shared_id")) {
            JsonObject sh = new JsonObject();
            sh.addProperty("content_id", f.get("shared_id"));
            sh.addProperty("content_type", f.get("shared_type"));
            sh.addProperty("name", f.get("shared_title"));
            sh.addProperty("thumbnail_image_uri", f.get("shared_thumb"));
            sh.addProperty("share_html_url", f.get("shared_url"));
            sh.addProperty("content_url", f.get("shared_url"));
            sh.addProperty("teaching_tag", f.get("teaching_tag"));
            m.add("sharedItem", sh);
            m.addProperty("type", "SHARING");
        }
        if (f.containsKey("location_name")) {
            JsonObject l = new JsonObject();
            l.addProperty("location_name", f.get("location_name"));
            l.addProperty("latitude", Double.parseDouble(f.getOrDefault("latitude", "0")));
            l.addProperty("longitude", Double.parseDouble(f.getOrDefault("longitude", "0")));
            m.add("locationBean", l);
        }
        if (f.containsKey("challenge_id")) {
            JsonObject c = new JsonObject();
            c.addProperty("challenge_id", f.get("challenge_id"));
            c.addProperty("challenge_title", f.get("challenge_title"));
            c.addProperty("challenge_type", f.get("challenge_type"));
            m.add("challenge_item", c);
        }
        JsonArray topics = new JsonArray();
        Matcher t = TOPIC.matcher(str(m, "message"));
        while (t.find()) for (JsonObject topic : st.find("topics", "name", t.group(1))) topics.add(topic);
        m.add("relationTopics", topics);
        return st.create("moments", m);
    }

    /** Keeps the image parts of a multipart body, served under M/files/, as the moment's thumbnails. */
    static JsonArray thumbnails(StubServer.Req q) throws Exception {
        JsonArray thumbs = new JsonArray();
        for (Multipart.FilePart part : q.multipart().files) {
            String name = System.nanoTime() + "-" + part.filename;
            files.put("moments/" + name, part.bytes);
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.bytes));
            JsonObject t = new JsonObject();
            t.addProperty("thumbnailBaseUri", "http://" + q.header("Host") + M + "/files/" + name);
            t.addProperty("width", img == null ? 0 : img.getWidth());
            t.addProperty("height", img == null ? 0 : img.getHeight());
            thumbs.add(t);
        }
        return thumbs;
    }

    private static List<JsonObject> render(Store st, List<JsonObject> moments, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : moments) out.add(render(st, m, viewer));
        return out;
    }

    private static JsonObject render(Store st, JsonObject m, String viewer) {
        JsonObject r = m.deepCopy();
        String id = str(m, "id");
        r.add("author", user(st, str(m, "user_id"), viewer));
        r.addProperty("userID", str(m, "user_id"));
        r.addProperty("publishSuccess", true);
        List<JsonObject> favs = newestFirst(st.find("favorites", "moment_id", id));
        r.addProperty("likes", favs.size());
        r.addProperty("loginedUserLike", viewer != null && liked(st, m, viewer) != null);
        JsonArray likes = new JsonArray();
        for (JsonObject f : favs.subList(0, Math.min(10, favs.size()))) {
            JsonObject like = new JsonObject();
            like.add("sourceUser", user(st, str(f, "user_id")));
            likes.add(like);
        }
        r.add("momentLikes", likes);
        List<JsonObject> replies = st.find("replies", "moment_id", id);
        r.addProperty("comment_count", replies.size());
        JsonArray last = new JsonArray();
        for (JsonObject c : replies.subList(Math.max(0, replies.size() - 6), replies.size())) last.add(reply(st, c));
        r.add("comments", last);
        // the detail screen's names for the same fields
        String[][] alias = {{"publishTime", "publish_time"}, {"thumbnailUris", "thumbnail_images"}, {"locationBean", "location"},
                {"sharedItem", "shared_item"}, {"loginedUserLike", "logined_user_like"}, {"relationTopics", "relation_topics"},
                {"bucketName", "bucket_name"}, {"objectName", "object_name"}};
        for (String[] a : alias) if (r.has(a[0])) r.add(a[1], r.get(a[0]));
        return r;
    }

    private static JsonObject reply(Store st, JsonObject c) {
        JsonObject r = new JsonObject();
        r.addProperty("id", str(c, "id"));
        r.addProperty("message", str(c, "message"));
        r.addProperty("time", str(c, "time"));
        r.add("source_user", user(st, str(c, "user_id")));
        JsonObject t = c.has("target_comment_id") ? st.get("replies", str(c, "target_comment_id")) : null;
        r.addProperty("type", t == null ? "COMMENTS" : "REPLY");
        if (t != null) {
            r.addProperty("target_comment_id", str(t, "id"));
            r.add("target_user", user(st, str(t, "user_id")));
        }
        r.add("replys", new JsonArray());
        return r;
    }

    /** The id of the top-level comment a reply's chain of targets leads to. */
    private static String root(Store st, JsonObject r) {
        for (JsonObject up; (up = r.has("target_comment_id") ? st.get("replies", str(r, "target_comment_id")) : null) != null; ) r = up;
        return str(r, "id");
    }

    /** A moment as an event's grid (ActivitiesEntity) reads it: thumbnails as plain URLs. */
    private static JsonObject answer(Store st, JsonObject m, String viewer) {
        JsonObject r = render(st, m, viewer);
        if (!m.has("lifeshow_id") || !r.has("thumbnailUris")) return r;
        JsonArray urls = new JsonArray();
        for (JsonElement t : r.getAsJsonArray("thumbnailUris")) urls.add(t.isJsonObject() ? t.getAsJsonObject().get("thumbnailBaseUri") : t);
        r.add("thumbnailUris", urls);
        return r;
    }

    /** A user as the app's UserBean reads it, with the viewer's relation (Users.view). */
    static JsonObject user(Store st, String uid) {
        return user(st, uid, null);
    }

    static JsonObject user(Store st, String uid, String viewer) {
        JsonObject u = st.get("users", uid);
        JsonObject r = u == null ? new JsonObject() : Users.view(st, u, viewer);
        r.addProperty("user_id", uid);
        if (!r.has("nickname")) r.addProperty("nickname", "用户" + uid);
        return r;
    }

    private static Set<String> follows(Store st, String uid) {
        Set<String> out = new HashSet<>();
        if (uid != null) for (JsonObject f : st.find("follows", "user_id", uid)) out.add(str(f, "follow_user_id"));
        return out;
    }

    private static JsonObject liked(Store st, JsonObject m, String uid) {
        for (JsonObject f : st.find("favorites", "moment_id", str(m, "id"))) if (str(f, "user_id").equals(uid)) return f;
        return null;
    }

    private static void notify(Store st, JsonObject m, String from, String type, String content) {
        notify(st, m, from, type, content, str(m, "user_id"));
    }

    private static void notify(Store st, JsonObject m, String from, String type, String content, String to) {
        if (to.equals(from)) return;
        JsonObject o = new JsonObject();
        o.addProperty("user_id", to);
        o.addProperty("from_user_id", from);
        o.addProperty("moment_id", str(m, "id"));
        o.addProperty("message_type", type);
        o.addProperty("message_content", content);
        o.addProperty("comments_time", now());
        o.addProperty("read", false);
        st.create("notifications", o);
    }

    /** Moments, newest first. */
    private static List<JsonObject> newest(Store st) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : st.all("moments")) if (m.has("type") && m.has("user_id")) all.add(m); // not life-show entries
        all.sort((a, b) -> str(b, "publishTime").compareTo(str(a, "publishTime")));
        return all;
    }

    static boolean hasTopic(JsonObject m, String topicId) {
        JsonArray t = m.getAsJsonArray("relationTopics");
        if (t != null) for (JsonElement e : t) if (str(e.getAsJsonObject(), "id").equals(topicId)) return true;
        return false;
    }

    static int count(Store st, String collection, JsonObject m) {
        return st.find(collection, "moment_id", str(m, "id")).size();
    }

    private static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }
}
