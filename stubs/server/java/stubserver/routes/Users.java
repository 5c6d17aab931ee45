package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Users. */
public class Users implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
