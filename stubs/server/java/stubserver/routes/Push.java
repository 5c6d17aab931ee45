package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Push. */
public class Push implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
