package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static stubserver.routes.Json.str;

/**
 * Routes of the app API for the start: launch ads, the app version with its files, the home page
 * (sections built from the store's banners, navigations, matches, teachings, users and moments),
 * subtitle settings and focus images.
 */
public class Home implements StubServer.Routes {
    static final String API = StubServer.API;

    @Override
    public void register(StubServer s) {
        final Store st = s.store();
        // All ads of the asked type: the app filters them by published flag and dates.
        s.route("GET " + API + "/operation-supports/launch-screens",
                q -> q.list(StubServer.filter(st.all("launch_screens"), q.query)));
        s.route("GET " + API + "/operation-supports/focus-images", q -> q.list(st.all("focus_images")));
        s.route("GET " + API + "/app/settings/subtitle", q -> q.list(st.all("settings")));
        // The newest version; a file path becomes an address on this server.
        s.route("GET " + API + "/app/version", q -> {
            JsonObject latest = null;
            for (JsonObject v : st.all("app_versions")) {
                if (latest == null || compare(str(v, "version_info"), str(latest, "version_info")) > 0) latest = v;
            }
            if (latest == null) { q.error(404, "no version"); return; }
            JsonObject out = latest.deepCopy();
            for (String k : new String[]{"channel_url", "patch_url"}) {
                String u = str(out, k);
                if (u.startsWith("/")) out.addProperty(k, "http://" + q.header("Host") + u);
            }
            q.ok(out);
        });
        // The files a version names: bytes made from that version.
        s.route("GET " + API + "/app/packages/{name}", q -> {
            for (JsonObject v : st.all("app_versions")) {
                if (str(v, "channel_url").endsWith("/" + q.path("name")) || str(v, "patch_url").endsWith("/" + q.path("name"))) {
                    q.send(200, "application/octet-stream", ("PK" + q.path("name") + v).getBytes("UTF-8"));
                    return;
                }
            }
            q.error(404, "no file");
        });
        s.route("GET " + API + "/app/home-page", q -> {
            JsonArray data = new JsonArray();
            for (JsonObject sec : st.all("home_sections")) {
                String type = str(sec, "type");
                int size = sec.has("size") ? sec.get("size").getAsInt() : 10;
                List<JsonObject> content = new ArrayList<>();
                if (type.equals("HOMEPAGE")) content = st.all("banners");
                else if (type.equals("NAVIGATION")) content = st.all("navigations");
                else if (type.equals("MATCH")) {
                    // live first, then those to come, then finished ones
                    for (int status : new int[]{1, 0, 2}) {
                        for (JsonObject m : Matches.matches(st)) if (Matches.status(m) == status) content.add(Matches.view(m));
                    }
                }
                else if (type.equals("TEACHING")) for (JsonObject t : st.all("teachings")) content.add(teaching(t));
                else if (type.equals("USER")) for (JsonObject u : st.all("users")) content.add(user(st, u));
                else if (type.equals("MOMENT")) {
                    for (JsonObject m : st.all("moments")) if (thumbs(m).size() > 0) content.add(moment(st, m));
                }
                JsonObject o = new JsonObject();
                o.addProperty("type", type);
                o.addProperty("title", str(sec, "title"));
                JsonArray a = new JsonArray();
                for (int i = 0; i < Math.min(size, content.size()); i++) a.add(content.get(i));
                o.add("content", a);
                data.add(o);
            }
            q.ok(data);
        });
    }

    static JsonObject teaching(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("contentId", str(t, "contentId", "content_id", "id"));
        o.addProperty("title", str(t, "title"));
        o.addProperty("duration", str(t, "duration"));
        String thumb = str(t, "baseThumbnailUri", "base_thumbnail_uri");
        if (thumb.isEmpty() && t.has("image_uris") && t.get("image_uris").isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> e : t.getAsJsonObject("image_uris").entrySet()) thumb = e.getValue().getAsString();
        }
        o.addProperty("baseThumbnailUri", thumb);
        return o;
    }

    static JsonObject user(Store st, JsonObject u) {
        JsonObject o = new JsonObject();
        String uid = str(u, "user_id", "userId", "id");
        o.addProperty("userId", uid);
        o.addProperty("nickname", str(u, "nickname"));
        o.addProperty("avatarUri", str(u, "avatar_uri", "avatarUri"));
        if (u.has("medal") && u.get("medal").isJsonObject()) o.add("medal", u.get("medal"));
        JsonArray moments = new JsonArray();
        for (JsonObject m : st.all("moments")) {
            if (uid.equals(authorId(m)) && thumbs(m).size() > 0 && moments.size() < 3) {
                JsonObject mo = new JsonObject();
                mo.addProperty("id", str(m, "id"));
                mo.add("thumbnailUris", thumbs(m));
                moments.add(mo);
            }
        }
        o.add("moments", moments);
        return o;
    }

    static JsonObject moment(Store st, JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id"));
        JsonObject author = new JsonObject();
        JsonObject u = null;
        for (JsonObject x : st.all("users")) if (authorId(m).equals(str(x, "user_id", "id"))) u = x;
        JsonObject src = u != null ? u : m.has("author") && m.get("author").isJsonObject() ? m.getAsJsonObject("author") : new JsonObject();
        author.addProperty("user_id", authorId(m));
        author.addProperty("nickname", str(src, "nickname"));
        author.addProperty("avatar_uri", str(src, "avatar_uri", "avatarUri"));
        o.add("author", author);
        o.add("thumbnailUris", thumbs(m));
        return o;
    }

    static String authorId(JsonObject m) {
        if (m.has("author") && m.get("author").isJsonObject()) return str(m.getAsJsonObject("author"), "user_id", "userId", "id");
        return str(m, "userID", "user_id");
    }

    /** A moment's image addresses: strings, or objects with thumbnailBaseUri. */
    static JsonArray thumbs(JsonObject m) {
        JsonArray out = new JsonArray();
        if (m.has("thumbnailUris") && m.get("thumbnailUris").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("thumbnailUris")) {
                out.add(e.isJsonObject() ? str(e.getAsJsonObject(), "thumbnailBaseUri") : e.getAsString());
            }
        }
        return out;
    }

    /** Compares dotted versions part by part ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }
}
