package com.ralreren.albatross.services;

import com.ralreren.airjordanplayer.VideoPlayerInfrastructureContext;
import com.ralreren.airjordanplayer.conf.VideoPlayerConfiguration;
import com.ralreren.airjordanplayer.ui.AppInterfaceService;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.account.UserCenterPrefs;

/**
 * 初始化云播sdk: registers the app with the player, which starts the CDE proxy, and hands the player
 * the app's user for its member gate. The app has no membership, so no user is a member.
 */
public class VideoPlayerInitializer {

    public static void init(final App app) {
        VideoPlayerInfrastructureContext.registerApplication(app, VideoPlayerConfiguration.builder()
                .appIdentifier(ApiUrls.appId)
                .vrsBackendVoucher("1", "1")
                .liveBackendVoucher("1", "1")
                .create());
        AppInterfaceService.mAppServicesImpl = new AppInterfaceService.IAppServices() {
            @Override
            public String getPayVipAction() {
                return null;
            }

            @Override
            public String getLoginStatusChangedAction() {
                return LoginService.ACTION_LOGIN_STATUS;
            }

            @Override
            public boolean isLogin() {
                return UserCenterPrefs.getInstance(app).isLoggedIn();
            }

            @Override
            public boolean isLeSportVip() {
                return false;
            }

            @Override
            public String getUserToken() {
                return UserCenterPrefs.getInstance(app).getOssToken();
            }

            @Override
            public String getUserId() {
                return UserCenterPrefs.getInstance(app).getUserId();
            }
        };
    }
}
