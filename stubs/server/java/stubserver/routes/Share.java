/*
 * Builds a share card from a stored item: the type code picks a content kind and collection, and
 * the title and text come from the first present of several fields. The text has its tags stripped
 * and falls back to the author's nickname, then to the title. The image is the first http string
 * under a key naming an image. The share route wraps the card in a code-200 envelope, and the page
 * route renders it as HTML whose script hands the card fields to an androidCall bridge.
 */
package stubserver.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer;

import static stubserver.routes.Json.first;
import static stubserver.routes.Json.str;

/**
 * The share service (ApiUrls.shareUrl: GET /sms/app/v1/share?caller&id&type → {"code":200,"data":card})
 * and the share page each card links to (/share-pages/{kind}/{id}), both made from the shared content in the store.
 */
public class Share implements StubServer.Routes {
    /** Share type code → content kind, as ShareLauncher.toShareTypeName. */
    static String kind(String type) {
        switch (type == null ? "" : type) {
            case "0": case "1": case "8": case "9": return "MATCH";
            case "2": case "6": return "TEACHING";
            case "4": case "10": case "11": return "NEWS";
            case "12": return "IMAGESET";
            case "16": return "LIFESHOW";
            case "17": return "QUIZZES";
            case "18": return "SHARE_MOMENT";
            default: return type;
        }
    }

    static String collection(String kind) {
        switch (kind) {
            case "MATCH": return "matches";
            case "TEACHING": return "teachings";
            case "NEWS": case "IMAGESET": return "news";
            case "LIFESHOW": return "life_shows";
            case "QUIZZES": return "quizzes";
            case "SHARE_MOMENT": return "moments";
            default: return null;
        }
    }

    @Override
    public void register(final StubServer s) {
        s.route("GET /sms/app/v1/share", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject card = card(s, q, q.query("type"), q.query("id"));
                if (card == null) { q.error(404, "no such content"); return; }
                JsonObject env = new JsonObject();
                env.addProperty("code", 200);
                env.add("data", card);
                q.send(200, env);
            }
        });
        s.route("GET /share-pages/{kind}/{id}", new StubServer.Handler() {
            public void handle(StubServer.Req q) {
                JsonObject card = card(s, q, q.path("kind").toUpperCase(), q.path("id"));
                if (card == null) { q.error(404, "no such content"); return; }
                JsonObject page = new JsonObject();
                page.addProperty("title", str(card, "title"));
                page.addProperty("content_type", q.path("kind").toUpperCase());
                page.addProperty("background_image", str(card, "pic"));
                page.addProperty("news_mark", q.path("id"));
                String html = "<html><head><meta charset=\"utf-8\"><title>" + str(card, "title") + "</title></head><body>"
                        + "<h1>" + str(card, "title") + "</h1><p>" + str(card, "desc") + "</p>"
                        + "<script>function callbackToAndroid(){if(window.androidCall)androidCall.jsMethod(JSON.stringify("
                        + page + "));}</script></body></html>";
                q.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The card of content id of the given type (code or kind): title, text, image and the page link; null when absent. */
    static JsonObject card(StubServer s, StubServer.Req q, String type, String id) {
        String kind = kind(type), coll = collection(kind);
        JsonObject o = coll == null || id == null ? null : s.store().get(coll, id);
        if (o == null) return null;
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("shareType", type);
        String title = first(o, "title", "name", "matchName", "showName", "question", "message");
        c.addProperty("title", title);
        String desc = first(o, "desc", "brief", "summary", "description");
        if (desc != null) desc = desc.replaceAll("<[^>]*>", "");
        JsonObject author = first(o, "user_id") == null ? null : s.store().get("users", first(o, "user_id"));
        if (desc == null && author != null) desc = first(author, "nickname") + "的动态";
        c.addProperty("desc", desc != null && !desc.isEmpty() ? desc : title);
        c.addProperty("pic", image(o));
        c.addProperty("url", "http://" + q.header("Host") + "/share-pages/" + kind.toLowerCase() + "/" + id);
        return c;
    }

    /** The first http address inside a field named like an image. */
    static String image(JsonObject o) {
        for (Map.Entry<String, JsonElement> f : o.entrySet()) {
            String u = f.getKey().toLowerCase().matches(".*(image|thumb|cover|pic).*") ? http(f.getValue()) : null;
            if (u != null) return u;
        }
        return null;
    }

    static String http(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString().startsWith("http") ? e.getAsString() : null;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) { String u = http(x); if (u != null) return u; }
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) { String u = http(f.getValue()); if (u != null) return u; }
        return null;
    }
}
