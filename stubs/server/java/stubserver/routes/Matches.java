package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Matches. */
public class Matches implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
