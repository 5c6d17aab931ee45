package com.ralreren.albatross;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/** Starts stubs/server once for the tests and points the app's addresses at it; waits for the main looper. */
public final class StubServerRule {
    private static StubServer server;

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("albatross.api.base", server.baseUrl() + "/albatross");
            String base = server.baseUrl();
            System.setProperty("cyan.api.base", base);
            System.setProperty("loginsdk.api.base", base);
            System.setProperty("loginsdk.oauth.base", base);
            System.setProperty("player.api.base", base + "/player/");
            System.setProperty("player.stats.url", base + "/stats/pl/?");
            System.setProperty("albatross.s3.endpoint", base + "/s3");
            System.setProperty("albatross.feedback.url", base + "/feedback/v1/submit");
        }
        return server;
    }

    /** Runs the main looper until done() holds or the time is up (xUtils answers on other threads). */
    public static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private StubServerRule() {}
}
