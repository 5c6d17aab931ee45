package stubserver.routes;

import stubserver.StubServer;

/** Routes of the app API: Mall. */
public class Mall implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
    }
}
