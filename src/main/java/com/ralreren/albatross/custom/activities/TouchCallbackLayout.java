/*
 * Hands a FrameLayout's touch interception and touch handling to one outside listener. With no
 * listener, FrameLayout's own behavior applies, and passing null to the setter restores it.
 */
package com.ralreren.albatross.custom.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 *  将触摸事件的拦截和处理交给外部设置的监听器，未设置时使用默认处理。
 */
public class TouchCallbackLayout extends FrameLayout {

    public interface TouchEventListener {
        boolean interceptEvent(MotionEvent event);

        boolean handleTouchEvent(MotionEvent event);
    }

    private TouchEventListener touchListener;

    public void setTouchEventListener(@Nullable TouchEventListener l) {
        this.touchListener =l;
    }

    public TouchCallbackLayout(@NonNull Context context) {
        this(context,null);
    }

    public TouchCallbackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchCallbackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // Returning true takes the gesture away from the children. Its later events then
            // arrive at onTouchEvent and so reach handleTouchEvent.
            return touchListener.interceptEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchListener != null) {
            // The listener's result decides whether this layout keeps getting the gesture. False
            // on a down event lets it pass back to the parent.
            return touchListener.handleTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }
}
