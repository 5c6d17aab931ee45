/*
 * Reads the saved competition id from the user data preferences, null when absent or unreadable.
 */
package com.ralreren.albatross.utils.login;

import android.content.Context;

/**
 * 基本偏好
 */
public class CompetitionPrefs {

    public static String getCompetitionId(Context context) {
        return SharedPrefs.getString2(context, "file_user_data", "competition_id", null);
    }

}
