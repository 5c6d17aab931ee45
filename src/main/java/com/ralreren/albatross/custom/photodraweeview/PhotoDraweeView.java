/*
 * One Matrix holds the zoom and pan, and onDraw applies it around the normal drawing. Each touch
 * goes to a GestureDetector for single and double taps and to PhotoViewTouchHandler, which calls
 * back onDrag, onFling, onScale and onScaleEnd. Every change to the matrix ends in fixBounds,
 * which recentres the image or pulls it back to the view edges. While the scale is above 1.01 the
 * parent is kept from intercepting, so an unzoomed image lets a pager swipe.
 */
package com.ralreren.albatross.custom.photodraweeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image that can be zoomed (pinch, double tap) from 1x to 3x, dragged and flung while
 * zoomed, and kept inside the view. Unzoomed, drags are left to the parent (a pager).
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnPhotoGestureListener {

    private static final float MAX_SCALE = 3f;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for reading the matrix; the scale and translation are read from it.
     */
    private final float[] values = new float[9];
    private PhotoViewTouchHandler touchHandler;
    private GestureDetector tapDetector;
    private PhotoTapListener tapListener;
    private int imageWidth;
    private int imageHeight;
    /**
     * The fling now running. A Fling stops once this field no longer points to it, which happens
     * on each new down.
     */
    private Fling fling;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchHandler = new PhotoViewTouchHandler(getContext(), this);
        tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    // Tap position as a fraction of the view: (270, 480) in a 540 by 960 view
                    // gives (0.5, 0.5).
                    tapListener.onPhotoTap(PhotoDraweeView.this, e.getX() / getWidth(), e.getY() / getHeight());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x; the 1.01 margin absorbs rounding left by repeated
                // scaling.
                setScale(getScale() > 1.01f ? 1f : 2f, true);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        this.tapListener = listener;
    }

    /** The decoded image size; the image is drawn centred at this size. Resets the zoom. */
    public void updateImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        matrix.reset();
        invalidate();
    }

    public float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms about the view's centre. */
    public void setScale(float scale, boolean animate) {
        final float target = Math.max(1f, Math.min(scale, MAX_SCALE));
        if (!animate) {
            // The factor is taken from the current scale: at 1.5, a target of 3 gives 2.
            scaleBy(target / getScale());
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Dividing by the current scale on each frame lands on the animated value,
                // whatever earlier frames did.
                scaleBy((Float) animation.getAnimatedValue() / getScale());
            }
        });
        animator.start();
    }

    private void scaleBy(float factor) {
        matrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
        fixBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fling = null;
            // Decided once per gesture at the down; onDrag and onScale can change it later.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        tapDetector.onTouchEvent(event);
        return touchHandler.onTouch(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (touchHandler.isScaleInProgress()) {
            return;
        }
        matrix.getValues(values);
        float before = values[Matrix.MTRANS_X];
        matrix.postTranslate(dx, dy);
        fixBounds();
        matrix.getValues(values);
        // If the move shifted the image by less than 1 px sideways, the image already sits at a
        // side edge, and a mostly sideways drag goes back to the parent.
        if (Math.abs(values[Matrix.MTRANS_X] - before) < 1 && Math.abs(dx) > Math.abs(dy)) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        if (getScale() > 1.01f) {
            fling = new Fling(-velocityX, -velocityY);
            postOnAnimation(fling);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Bounds the step so the scale stays between 0.5 and 3: at 2.5, a factor of 1.5 is cut to
        // 1.2. Going below 1 is allowed during the pinch and is undone in onScaleEnd.
        float factor = Math.max(0.5f / scale, Math.min(scaleFactor, MAX_SCALE / scale));
        matrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < 1f) {
            setScale(1f, true);
        }
    }

    /** Centres the image on an axis where it is smaller than the view, else keeps edges outside. */
    private void fixBounds() {
        float w = getWidth(), h = getHeight();
        // The image's unscaled rect centred in the view, or the whole view before a size is known;
        // intersect clips it to the view.
        RectF rect = imageWidth > 0 && imageHeight > 0
                ? new RectF((w - imageWidth) / 2, (h - imageHeight) / 2, (w + imageWidth) / 2, (h + imageHeight) / 2)
                : new RectF(0, 0, w, h);
        rect.intersect(0, 0, w, h);
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, w), shift(rect.top, rect.bottom, h));
        invalidate();
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // Centres a short axis: size 1000 with start 100 and end 700 gives 100, moving the
            // image to span 200 to 800.
            return (size - end - start) / 2;
        }
        // A long axis is moved only to close a gap: start 50 gives -50, and end 900 in a size of
        // 1000 gives 100.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    private class Fling implements Runnable {
        private float vx;
        private float vy;
        private long last = SystemClock.uptimeMillis();

        Fling(float vx, float vy) {
            this.vx = vx;
            this.vy = vy;
        }

        @Override
        public void run() {
            if (fling != this) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // Seconds since the last frame, or since creation on the first run, so the distance
            // follows frame time.
            float dt = (now - last) / 1000f;
            last = now;
            matrix.postTranslate(vx * dt, vy * dt);
            fixBounds();
            // Speed drops by a tenth per frame; from 1000 it falls below 50 after 29 frames, and
            // posting stops.
            vx *= 0.9f;
            vy *= 0.9f;
            if (Math.hypot(vx, vy) > 50) {
                postOnAnimation(this);
            }
        }
    }
}
