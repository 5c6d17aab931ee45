package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Teaching. */
public class Teaching implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
