/*
 * Holds one static, externally assigned IAppServices implementation from which player code reads
 * login, token, user and VIP state.
 */
package com.ralreren.airjordanplayer.ui;

public class AppInterfaceService {

    public static IAppServices mAppServicesImpl;

    public interface IAppServices {
        String getPayVipAction();

        String getLoginStatusChangedAction();

        boolean isLogin();

        boolean isLeSportVip();

        String getUserToken();

        String getUserId();

    }
}
