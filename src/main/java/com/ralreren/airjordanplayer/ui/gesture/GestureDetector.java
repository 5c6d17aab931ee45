/*
 * Installs itself as the view's touch listener and sends each event both to a platform
 * GestureDetector, for taps, double taps and long presses, and to its own swipe tracking. Finger
 * down records the start point and whether it lies in the middle third of the width. The first
 * single-finger move past the touch slop fixes the swipe as horizontal or vertical until the next
 * down. Later moves report the offset from the start as a fraction of the view size, and up or
 * cancel reports the end. Returning true only once a swipe is locked leaves plain taps to the
 * view.
 */
package com.ralreren.airjordanplayer.ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Watches a view's touches and tells a GestureCallback about taps, two-finger touches and
 * swipes: a vertical swipe on the left or right half, or a horizontal swipe. The view still gets
 * its clicks, except after a swipe.
 */
public class GestureDetector implements View.OnTouchListener {
    private static final int NONE = 0, VERTICAL = 1, HORIZONTAL = 2;

    private final View mView;
    private final android.view.GestureDetector mTapDetector;
    /**
     * The system touch slop in pixels: how far a finger may drift before a move counts as a swipe.
     */
    private final int mTouchSlop;
    private GestureCallback mCallback = new GestureCallback();
    /**
     * mIncremental keeps the last reported fraction so the horizontal finish call can pass it on.
     */
    private float mDownX, mDownY, mIncremental;
    /**
     * The axis is chosen once per gesture and reset only on ACTION_DOWN.
     */
    private int mScroll = NONE;
    /**
     * True when the gesture began in the middle third of the width; it decides whether the middle
     * finger down and up calls fire.
     */
    private boolean mMiddle;

    public GestureDetector(View view, Context context) {
        mView = view;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mCallback.onSingleTapUp();
                // Returning false has no effect here, because the result of
                // mTapDetector.onTouchEvent is never used.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mCallback.onDoubleTap();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // No long press is reported once a swipe has started.
                if (mScroll == NONE) {
                    mCallback.onLongPress();
                }
            }
        });
        view.setOnTouchListener(this);
    }

    public void setLetvGestureCallBack(GestureCallback callback) {
        // A null callback is replaced by the do-nothing base class, so later calls need no null
        // checks.
        mCallback = callback == null ? new GestureCallback() : callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The raw event reaches the callback first, before any gesture decision.
        mCallback.onTouch(ev);
        mTapDetector.onTouchEvent(ev);
        // Sizes are at least 1, so the fractions below never divide by zero.
        int width = Math.max(v.getWidth(), 1), height = Math.max(v.getHeight(), 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mScroll = NONE;
                mIncremental = 0;
                // For example, with width 900 a down at x 400 is in the middle (300 < 400 < 600),
                // while a down at x 200 is not.
                mMiddle = mDownX > width / 3f && mDownX < width * 2 / 3f;
                mCallback.onDown();
                if (mMiddle) {
                    mCallback.onMiddleSingleFingerDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The count includes the new finger, so this fires when a second finger lands, not
                // a third.
                if (ev.getPointerCount() == 2) {
                    mCallback.onDoubleFingersDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means dropping back to one
                // finger.
                if (ev.getPointerCount() == 2) {
                    mCallback.onDoubleFingersUp();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Multi-finger moves return false and never start or advance a swipe.
                if (ev.getPointerCount() > 1) {
                    break;
                }
                // dy is flipped so that upward movement is positive, since screen y grows
                // downwards.
                float dx = ev.getX() - mDownX, dy = mDownY - ev.getY();
                if (mScroll == NONE && Math.max(Math.abs(dx), Math.abs(dy)) > mTouchSlop) {
                    // The larger offset wins and a tie counts as vertical; e.g. slop 16, dx 20, dy
                    // -5 gives horizontal.
                    mScroll = Math.abs(dx) > Math.abs(dy) ? HORIZONTAL : VERTICAL;
                    // A swipe is no click: let the view forget this touch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // The copy keeps the event's coordinates with only its action changed, and it
                    // is recycled once the view has seen it.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mScroll == HORIZONTAL) {
                    // For example, width 1000 and dx 250 give 0.25; the value can go past 1 or
                    // below 0 if the finger leaves the view.
                    mIncremental = dx / width;
                    mCallback.onLandscapeScroll(mIncremental);
                } else if (mScroll == VERTICAL) {
                    mIncremental = dy / height;
                    // The side comes from where the finger went down, not from where it is now.
                    if (mDownX < width / 2f) {
                        mCallback.onLeftScroll(mIncremental);
                    } else {
                        mCallback.onRightScroll(mIncremental);
                    }
                }
                // Once a swipe is locked, true consumes the move so the view does not handle it.
                return mScroll != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScroll == HORIZONTAL) {
                    // Only horizontal swipes get a finish call, carrying the last fraction a move
                    // reported.
                    mCallback.onLandscapeScrollFinish(mIncremental);
                }
                if (mMiddle) {
                    mCallback.onMiddleSingleFingerUp();
                }
                mCallback.onTouchEventUp();
                // A tap returns false, so the view still sees the up event and can click.
                return mScroll != NONE;
            default:
                break;
        }
        return false;
    }
}
