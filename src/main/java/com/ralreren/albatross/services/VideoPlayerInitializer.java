package com.ralreren.albatross.services;

import com.ralreren.airjordanplayer.VideoPlayerInfrastructureContext;
import com.ralreren.airjordanplayer.conf.VideoPlayerConfiguration;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;

/**
 * 初始化云播sdk: registers the app with the player, which starts the CDE proxy.
 */
public class VideoPlayerInitializer {

    public static void init(App app) {
        VideoPlayerInfrastructureContext.registerApplication(app, VideoPlayerConfiguration.builder()
                .appIdentifier(ApiUrls.appId)
                .vrsBackendVoucher("1", "1")
                .liveBackendVoucher("1", "1")
                .create());
    }
}
