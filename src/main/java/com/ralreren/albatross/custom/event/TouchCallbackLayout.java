package com.ralreren.albatross.custom.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose touch handling is given to a listener once one is set: canPullDown decides
 * whether to take the gesture from the children, canPullUp handles the taken gesture.
 */
public class TouchCallbackLayout extends FrameLayout {

    public interface TouchEventListener {
        boolean canPullDown(MotionEvent event);

        boolean canPullUp(MotionEvent event);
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
        return listener != null ? listener.canPullDown(ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return listener != null ? listener.canPullUp(event) : super.onTouchEvent(event);
    }
}
