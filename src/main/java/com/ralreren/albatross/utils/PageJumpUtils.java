package com.ralreren.albatross.utils;

import android.content.Context;

/**
 * Opens a user's page.
 */
public class PageJumpUtils {

    /** The user's moments page; the nickname is not needed to open it. */
    public static void openUserPage(Context context, String userId, String nickname) {
        ActivityNavigator.goToUserMoments(context, userId);
    }
}
