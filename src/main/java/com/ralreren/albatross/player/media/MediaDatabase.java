package com.ralreren.albatross.player.media;

/**
 * Process-wide media store of the player, created at start-up by MainActivity.
 */
public class MediaDatabase {
    private static MediaDatabase instance;

    private MediaDatabase() {
    }

    public static synchronized MediaDatabase getInstance() {
        if (instance == null) {
            instance = new MediaDatabase();
        }
        return instance;
    }
}
