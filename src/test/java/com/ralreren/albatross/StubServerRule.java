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
            System.setProperty("cyan.api.base", server.baseUrl());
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
