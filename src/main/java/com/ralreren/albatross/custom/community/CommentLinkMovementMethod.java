/*
 * Maps a touch to the character under it and acts only if a ClickableSpan covers that character;
 * one shared instance serves all text views.
 */
package com.ralreren.albatross.custom.community;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link taps for post texts: a tap on a link runs it; a touch elsewhere is left to the view, and
 * no selection highlight stays behind.
 */
public class CommentLinkMovementMethod extends LinkMovementMethod {

    private static CommentLinkMovementMethod instance;

    public static CommentLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new CommentLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Touch point in layout coordinates, with padding removed and scroll added.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = widget.getLayout().getOffsetForHorizontal(widget.getLayout().getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            Selection.removeSelection(buffer);
            // Returning false lets the view handle the touch itself, e.g. as a plain click.
            return false;
        }
        // Down and move on a link return true to keep the gesture; only the up runs the first link
        // found.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
            Selection.removeSelection(buffer);
        }
        return true;
    }
}
