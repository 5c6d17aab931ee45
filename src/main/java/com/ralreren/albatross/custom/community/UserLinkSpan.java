package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralreren.albatross.utils.ActivityNavigator;

/**
 * A user's name in a text: a tap opens that user's moments. The text keeps its own colour and has
 * no underline.
 */
public class UserLinkSpan extends ClickableSpan {

    private final Context context;
    private final String userId;

    public UserLinkSpan(Context context, String userId, String name, String avatarUri) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void onClick(View widget) {
        ActivityNavigator.goToUserMoments(context, userId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
