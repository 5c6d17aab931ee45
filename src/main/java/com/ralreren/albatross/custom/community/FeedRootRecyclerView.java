/*
 * Records the start of each touch and declines to intercept a move that is sideways past the touch
 * slop, so a horizontal child list keeps it. Every other event is left to RecyclerView's own
 * interception.
 */
package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The vertical feed list: it leaves mostly sideways drags to the horizontal lists in its rows.
 */
public class FeedRootRecyclerView extends RecyclerView {

    private final int touchSlop;
    private float downX;
    private float downY;

    public FeedRootRecyclerView(Context context) {
        this(context, null);
    }

    public FeedRootRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(e.getX() - downX);
            float dy = Math.abs(e.getY() - downY);
            // E.g. with a slop of 16, dx 30 and dy 10 stays with the child, while dx 10 and dy 30
            // may be taken for vertical scrolling.
            if (dx > touchSlop && dx > dy) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
