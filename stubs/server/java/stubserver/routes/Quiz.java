package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Quiz. */
public class Quiz implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
