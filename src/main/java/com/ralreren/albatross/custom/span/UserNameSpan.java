/*
 * Makes a span for a user's name: when drawn it sets the text colour from a colour resource and
 * turns underline off, and a tap hands the stored context and user id to ActivityNavigator.
 */
package com.ralreren.albatross.custom.span;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralreren.albatross.utils.ActivityNavigator;

/**
 * A user's name in a comment, in the given colour without underline: a tap opens the user's
 * moments.
 */
public class UserNameSpan extends ClickableSpan {

    /**
     * The same context resolves the colour at draw time and starts navigation on tap, so both uses
     * depend on it.
     */
    private final Context context;
    private final int colorResId;
    private final String userId;

    public UserNameSpan(Context context, int colorResId, String userId) {
        this.context = context;
        this.colorResId = colorResId;
        this.userId = userId;
    }

    @Override
    public void onClick(View widget) {
        ActivityNavigator.goToUserMoments(context, userId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour resource is looked up again on every draw rather than once in the
        // constructor.
        ds.setColor(ContextCompat.getColor(context, colorResId));
        ds.setUnderlineText(false);
    }
}
