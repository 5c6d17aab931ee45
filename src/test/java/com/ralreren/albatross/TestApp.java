package com.ralreren.albatross;

import com.facebook.soloader.SoLoader;

/**
 * The app as the tests host it: Fresco's SoLoader in test mode, as Robolectric has no native library folder;
 * when a test ends (Robolectric terminates its app), its answers still under way land and its screens close, not in the next test.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        StubServerRule.start();
        SoLoader.setInTestMode();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            StubServerRule.close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }
}
