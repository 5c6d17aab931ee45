package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The text of a post: a touch on a link goes only to the link, any other touch is a plain touch
 * on the view (its click listener).
 */
public class CommentTextView extends TextView {

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMovementMethod() != null && getText() instanceof Spannable && getLayout() != null) {
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int offset = getLayout().getOffsetForHorizontal(getLayout().getLineForVertical(y), x);
            Spannable text = (Spannable) getText();
            if (text.getSpans(offset, offset, ClickableSpan.class).length > 0) {
                return getMovementMethod().onTouchEvent(this, text, event);
            }
        }
        return super.onTouchEvent(event);
    }
}
