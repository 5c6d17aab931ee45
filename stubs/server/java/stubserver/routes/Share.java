package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Share. */
public class Share implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
