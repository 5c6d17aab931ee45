/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on an OnPhotoGestureListener.
 * onTouch feeds each event first to a ScaleGestureDetector, whose callbacks reach onScale and
 * onScaleEnd. It then updates which pointer is tracked, and then runs the drag and fling logic
 * against that pointer's coordinates. The tracked pointer id, its index in the current event, the
 * last position and the dragging flag are shared across calls, so events must arrive in stream
 * order from one DOWN through its UP or CANCEL.
 */
package com.ralreren.albatross.custom.photodraweeview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 记录触摸，多指触摸，缩放，焦点等手势.
 */
public class PhotoViewTouchHandler implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Obtained on ACTION_DOWN and recycled and set to null on ACTION_UP or ACTION_CANCEL, so it is
     * null outside a gesture and every use checks for null first.
     */
    private VelocityTracker velocityTracker;

    /**
     * 缩放手势探测器
     */
    private final ScaleGestureDetector scaleDetector;

    // 最小滑动速度
    private final float minFlingVelocity;

    // 滑动多远，判定为拖动
    private final float touchSlop;

    // 是否在拖动
    private boolean dragging;

    // 缩放，焦点等手势的回调
    private final OnPhotoGestureListener listener;


    // 活动触摸指针的id，没有时用-1表示
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Index of the active pointer inside the current event. updateActivePointer recomputes it on
     * every event because indexes shift as fingers go down and up; findPointerIndex gives -1 when
     * the id is not in the event.
     */
    private int activePointerIndex = 0;

    /**
     * 上一次手势移动事件的位置
     */
    float lastX, lastY;

    /**
     * The scale detector reports back to this instance; the slop and the minimum fling velocity
     * come from ViewConfiguration already scaled for the device's density.
     */
    public PhotoViewTouchHandler(Context ctx, OnPhotoGestureListener listener) {
        this.scaleDetector = new ScaleGestureDetector(ctx, this);
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(ctx);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        // 发生缩放回调
        float scaleFactor = scaleDetector.getScaleFactor();
        // Returning false for a NaN or infinite factor tells the detector the event was not
        // handled, so it keeps accumulating span from the last handled event instead of passing a
        // bad factor on.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        listener.onScale(scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        // Accepting the gesture here is what lets the detector go on to call onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
        // 缩放结束回调，结束缩放
        listener.onScaleEnd();
    }

    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * If activePointerIndex is out of range, for example -1, the indexed read throws and the first
     * pointer's X is used instead; getPointerY falls back the same way.
     */
    private float getPointerX(MotionEvent event) {
        try {
            return MotionEventCompat.getX(event, activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getPointerY(MotionEvent event) {
        try {
            return MotionEventCompat.getY(event, activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    /**
     * 处理一次Touch事件.
     */
    public boolean onTouch(MotionEvent ev) {

        // 处理缩放结果
        scaleDetector.onTouchEvent(ev);

        // 处理主触摸或副触摸，并记录活动的触摸指针
        int action = MotionEventCompat.getActionMasked(ev);
        // Runs before handleTouchAction so the drag code reads coordinates from the pointer index
        // that matches this event.
        updateActivePointer(action, ev);

        // 处理滑动
        handleTouchAction(action, ev);

        // Every event is consumed, so the caller keeps receiving the whole gesture.
        return true;
    }

    private void updateActivePointer(int action, MotionEvent e) {
        switch (action) {
            case MotionEvent.ACTION_DOWN://主触摸行为
                activePointerId = e.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP://主触摸行为
            case MotionEvent.ACTION_CANCEL://主触摸行为
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP://副触摸行为
                int index = MotionEventCompat.getActionIndex(e);
                int pointerId = MotionEventCompat.getPointerId(e, index);//取到这次副触摸（第几个手指）
                // Lifting any finger other than the tracked one changes nothing, and
                // ACTION_POINTER_DOWN also leaves the tracked pointer as it is.
                if (pointerId == activePointerId) {
                    //抬起的是活动指针，则改用另一个指针：若抬起的index为0则新的index为1，否则为0
                    final int newPointerIndex = index == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(e, newPointerIndex);
                    // Resetting the last position to the new pointer stops the next move from
                    // reporting the gap between the two fingers as a drag.
                    lastX = MotionEventCompat.getX(e, newPointerIndex);
                    lastY = MotionEventCompat.getY(e, newPointerIndex);
                }
                break;
        }
        // 没有活动指针时使用id 0
        activePointerIndex = MotionEventCompat.findPointerIndex(e, activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
    }

    private void handleTouchAction(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //手指主按下
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }
                lastX = getPointerX(event);
                lastY = getPointerY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //手指主滑行为
                float x = getPointerX(event);
                float y = getPointerY(event);
                float dx = x - lastX;
                float dy = y - lastY;
                // For example, with touchSlop 8, a move of dx 6 and dy 8 from the down point gives
                // a distance of 10, so dragging starts; the flag then stays true until the next
                // DOWN.
                if (!dragging) {
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    // lastX and lastY only advance once dragging, so before the slop is crossed
                    // the distance is measured from the down point rather than from the previous
                    // move; the tracker is also fed only during the drag.
                    lastX = x;
                    lastY = y;
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP://主触摸行为
                if (dragging) {
                    //若发生拖动，则手指抬起时，识别加速度
                    if (null != velocityTracker) {
                        lastX = getPointerX(event);
                        lastY = getPointerY(event);
                        velocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second. The fling fires when the faster
                        // axis reaches minFlingVelocity, and the velocities are passed on negated.
                        velocityTracker.computeCurrentVelocity(1000);//每秒滑过多少像素
                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }
                // Runs whether or not a drag happened, so each DOWN's tracker is released on UP.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
    }
}
