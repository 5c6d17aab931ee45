/*
 * Turns a horizontal SeekBar upright by swapping width and height in measuring and sizing, and by
 * rotating the canvas before the superclass draws. Touches are handled here instead of by SeekBar:
 * the finger's height along the bar sets the progress, and the stored listener gets the start and
 * stop tracking calls.
 */
package com.ralreren.airjordanplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar standing upright: minimum at the bottom, maximum at the top. */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept because onTouchEvent bypasses SeekBar's own tracking and has to call the listener
     * itself.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, so the superclass lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as a horizontal bar with swapped specs, then the result is swapped back.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by the height maps the horizontal bar's left
        // end to the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A height of at least 1 avoids dividing by zero before layout.
                int height = Math.max(getHeight(), 1);
                // The bottom gives 0 and the top gives max; e.g. max 100, height 200, y 50 gives
                // 100 * 150 / 200 = 75. The clamp keeps drags past either end within 0..max.
                int progress = (int) (getMax() * (height - event.getY()) / height);
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                // Calls onSizeChanged again so the rotated layout is recomputed after the progress
                // change.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture ends tracking without changing the progress.
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
