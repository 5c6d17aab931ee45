package com.ralreren.albatross.utils;

import android.content.Context;
import android.content.Intent;

import com.ralreren.albatross.activity.quiz.QuizSeachDetailActivity;

/**
 * Opens a user's page.
 */
public class PageJumpUtils {

    /** The user's quizzes as banker (QuizSeachDetailActivity reads "userid" and "nickname"). */
    public static void openUserPage(Context context, String userId, String nickname) {
        context.startActivity(new Intent(context, QuizSeachDetailActivity.class).putExtra("userid", userId).putExtra("nickname", nickname));
    }
}
