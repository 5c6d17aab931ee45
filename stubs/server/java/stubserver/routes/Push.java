/*
 * Gives a device one client id built from its store row id, hands out each undelivered message of
 * a client id once, and records a receipt's action only when its task id matches.
 */
package stubserver.routes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The push service (Getui stand-in's side): a client id per device, the messages held for a
 * client id (each handed out once), and the receipts the app sends back.
 */
public class Push implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
        final Store st = s.store();
        s.route("POST /push/v1/clients", q -> {
            String device = String.valueOf(q.param("device"));
            List<JsonObject> known = st.find("push_clients", "device", device);
            JsonObject c = known.isEmpty() ? st.create("push_clients", new JsonObject()) : known.get(0);
            c.addProperty("device", device);
            c.addProperty("cid", "cid" + c.get("id").getAsString());
            q.ok(c);
        });
        s.route("GET /push/v1/clients/{cid}/messages", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.find("push_messages", "cid", q.path("cid"))) {
                if (m.has("delivered")) continue;
                m.addProperty("delivered", true);
                if (!m.has("taskid")) m.addProperty("taskid", "task" + m.get("id").getAsString());
                if (!m.has("messageid")) m.addProperty("messageid", "msg" + m.get("id").getAsString());
                out.add(m);
            }
            q.list(out);
        });
        s.route("POST /push/v1/feedback", q -> {
            List<JsonObject> m = st.find("push_messages", "messageid", q.param("messageid"));
            if (m.isEmpty() || !String.valueOf(q.param("taskid")).equals(Json.str(m.get(0), "taskid"))) {
                q.error(404, "no message");
                return;
            }
            m.get(0).addProperty("feedback", q.param("actionid"));
            q.ok(m.get(0));
        });
    }
}
