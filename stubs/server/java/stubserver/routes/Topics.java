package stubserver.routes;

import stubserver.StubServer;

/** Topics: the generic REST resource over data/topics.json. */
public final class Topics implements StubServer.Routes {
    @Override public void register(StubServer s) {
        s.resource(StubServer.API + "/topics", "topics");
    }
}
