package com.ralreren.albatross.widget.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class SwipeHelper {

    private boolean dragging;

    /**
     * set on ACTION_DOWN; while no drag has started, touches are passed to interceptTouchEvent
     */
    private boolean touchActive;

    /**
     * touch slop. Used to decide whether a swipe should start
     */
    private int touchSlop;

    /**
     * minimum velocity. A swipe slower than this is not reported as a fling
     */
    private int minFlingVelocity;

    /**
     * maximum velocity. The computed velocity is capped at this value
     */
    private int maxFlingVelocity;

    /**
     * velocity tracker used to track a velocity of the current swiping
     */
    private VelocityTracker velocityTracker;

    /**
     * callback listener
     */
    private DragListener listener;

    /**
     * reversed mode. If set, only upward drags that start below the given height begin a swipe
     */
    private boolean reversed = true;

    /**
     * height passed to the last interceptTouchEvent call
     */
    private int viewHeight;

    /**
     * Last recorded Y axis of the touch when on execute {#MotionEvent#ACTION_DOWN} action
     */
    private float startY;

    /**
     * Last recorded X axis of the touch when on execute {#MotionEvent#ACTION_DOWN} action
     */
    private float startX;

    /**
     * last recorded vertical position
     */
    private float lastY = -1;

    public SwipeHelper(Context context, DragListener listener) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        this.listener = listener;
    }

    public boolean interceptTouchEvent(MotionEvent ev, int height) {
        this.viewHeight = height;

        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if ((listener.shouldIntercept(ev) && !reversed) || (reversed)) {
                    if (reversed && y < height) {
                        return dragging;
                    }

                    startX = x;
                    startY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    listener.onDragEnd(false, 0);
                }
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY > 0 && !dragging) {
                    float deltaY = y - startY;
                    float deltaX = x - startX;

                    if ((!reversed && deltaY > touchSlop) ||
                            (reversed && deltaY < 0)) {
                        if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            dragging = true;
                            listener.onDragStart(y);
                        }
                    }
                }
                break;
        }

        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            touchActive = true;

        if (touchActive) {
            if (!dragging) {
                interceptTouchEvent(ev, viewHeight);
                return true;
            } else if (lastY == -1) {
                this.lastY = ev.getY();
            }
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        int action = ev.getActionMasked();
        int pointerCount = ev.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (dragging && y!= lastY) {
                    float delta = lastY != -1 ? y - lastY : 0;

                    listener.onDragMove(y, delta);
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean fling = false;
                    float velocity = 0;

                    // whenever after touch mode a touch event is ACTION_UP then it has finished
                    // a swiping
                    if (action == MotionEvent.ACTION_UP) {
                        VelocityTracker tracker = velocityTracker;
                        final int pointerId = ev.getPointerId(0);
                        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        velocity = tracker.getYVelocity(pointerId);
                        if (Math.abs(velocity) > minFlingVelocity) {
                            fling = true;
                        }
                    }
                    listener.onDragEnd(fling , velocity);
                }
                reset();
                break;


            case MotionEvent.ACTION_POINTER_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int actionIndex = ev.getActionIndex();
                int id = ev.getPointerId(actionIndex);
                float upVelocityX = velocityTracker.getXVelocity(id);
                float upVelocityY = velocityTracker.getYVelocity(id);
                for (int i = 0; i < pointerCount; i++) {
                    if (i == actionIndex)
                        continue;
                    int activeId = ev.getPointerId(i);
                    float vx = velocityTracker.getXVelocity(activeId);
                    float  vy = velocityTracker.getYVelocity(activeId);
                    if ((upVelocityX * vx + upVelocityY * vy) < 0) {
                        velocityTracker.clear();
                        break;
                    }

                }
                break;
        }
        return true;
    }

    private void reset() {
        dragging = false;
        touchActive = false;
        lastY = -1;
        startY = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public interface DragListener {
        public void onDragStart(float y);

        public void onDragMove(float y, float delta);

        public void onDragEnd(boolean fling, float velocity);

        public boolean shouldIntercept(MotionEvent ev);
    }

    public float getStartY() {
        return startY;
    }

    public float getLastY() {
        return lastY;
    }
}
