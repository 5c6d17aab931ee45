package com.ralreren.albatross.custom.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose touch handling is given to a listener once one is set: interceptEvent
 * decides whether to take the gesture from the children, handleTouchEvent handles the taken
 * gesture.
 */
public class TouchCallbackLayout extends FrameLayout {

    public interface TouchEventListener {
        boolean interceptEvent(MotionEvent event);

        boolean handleTouchEvent(MotionEvent event);
    }

    private TouchEventListener listener;

    public TouchCallbackLayout(Context context) {
        super(context);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return listener != null ? listener.interceptEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return listener != null ? listener.handleTouchEvent(event) : super.onTouchEvent(event);
    }
}
