package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Player. */
public class Player implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
