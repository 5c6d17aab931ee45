package com.ralreren.albatross;

import com.facebook.soloader.SoLoader;

/** The app as the tests host it: Fresco's SoLoader in test mode, as Robolectric has no native library folder. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        StubServerRule.start();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
