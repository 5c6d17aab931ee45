package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Home. */
public class Home implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
