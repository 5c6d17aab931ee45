/*
 * Records where a touch starts and intercepts it only once the move is mostly sideways and past
 * the touch slop. At that point it also blocks the parent from intercepting for the rest of the
 * gesture, so a vertical parent list keeps vertical drags and this list keeps sideways ones.
 */
package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A horizontal list inside a vertical one: it takes a drag only when it is mostly sideways, and
 * keeps the parent from stealing it then.
 */
public class BetterRecyclerView extends RecyclerView {

    private final int touchSlop;
    private float downX;
    private float downY;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                // The down is passed to RecyclerView so it has the start point if it intercepts
                // later, but returning false keeps the touch with the child.
                super.onInterceptTouchEvent(e);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(e.getX() - downX);
                float dy = Math.abs(e.getY() - downY);
                if (dx > touchSlop && dx > dy) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return super.onInterceptTouchEvent(e);
                }
                return false;
        }
        return super.onInterceptTouchEvent(e);
    }
}
