package stubserver.routes;

import com.google.gson.JsonObject;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

/** Topics: the generic REST resource over data/topics.json, search by name, and the most used topics. */
public final class Topics implements StubServer.Routes {
    @Override public void register(StubServer s) {
        s.resource(StubServer.API + "/topics", "topics");
        s.route("GET " + StubServer.API + "/topics/search", q -> {
            String sq = q.query("sq") == null ? "" : q.query("sq").toLowerCase();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : s.store().all("topics")) if (Json.str(t, "name").toLowerCase().contains(sq)) out.add(t);
            q.page(out);
        });
        // recommended: the topics with most moments, "count" of them; momentCount computed from the moments
        s.route("GET " + StubServer.API + "/topics/recommend", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : s.store().all("topics")) {
                JsonObject r = t.deepCopy();
                int n = 0;
                for (JsonObject m : s.store().all("moments"))
                    if (Moments.hasTopic(m, Json.str(t, "id"))) n++;
                r.addProperty("momentCount", n);
                out.add(r);
            }
            out.sort((a, b) -> b.get("momentCount").getAsInt() - a.get("momentCount").getAsInt());
            q.list(out.subList(0, Math.min(q.intQuery("count", 4), out.size())));
        });
    }
}
