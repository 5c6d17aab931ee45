package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Moments. */
public class Moments implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
