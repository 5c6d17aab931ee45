/*
 * A horizontal pager. Every child is measured to the layout's full size and laid out side by side,
 * and the view scrolls its own content so that one child shows at a time. Touches drag the
 * content; on lift a page is picked from the scroll position and the fling speed. snapToPage then
 * starts a Scroller animation that computeScroll drives frame by frame. currentPage is the shared
 * state: onLayout restores it, and snapToPage updates it and notifies the PageChangeListener only
 * when it changes.
 */
package com.ralreren.albatross.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The guide pages: each child fills the layout, side by side; a swipe moves to the next or the
 * previous page and snaps, then tells the {@link PageChangeListener}.
 */
public class FristSplashLayout extends ViewGroup {

    /**
     * Drives the snap animation; computeScroll reads its position on each frame.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private PageChangeListener pageChangeListener;
    /**
     * Index of the page last snapped to. It starts at 0 and snapToPage keeps it within
     * 0..childCount-1.
     */
    private int currentPage;
    private float downX;
    private float lastX;

    public FristSplashLayout(Context context) {
        this(context, null);
    }

    public FristSplashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets exactly the parent's measured size, so every page's width equals the
            // getWidth used in the scroll maths.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans x from i*width to (i+1)*width. With width 1080, child 2 sits at
            // 2160..3240.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Re-applies the current page after every layout, so a size change such as rotation keeps
        // the same page in view.
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A down during a running snap is claimed at once, so the user can catch the
                // animation. Otherwise the children keep the touch until a move passes the slop.
                return !scroller.isFinished();
            case MotionEvent.ACTION_MOVE:
                // Horizontal travel beyond the touch slop from the down point takes the gesture
                // away from the children. Vertical travel is not checked.
                return Math.abs(ev.getX() - downX) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx, which scrolls the content toward the
                // next page.
                int dx = (int) (lastX - event.getX());
                int max = (getChildCount() - 1) * getWidth();
                // Clamps the step so scrollX stays within 0..max. With 3 pages of width 1080, max
                // is 2160, and at scrollX 2100 a dx of 200 is cut to 60.
                dx = Math.max(-getScrollX(), Math.min(dx, max - getScrollX()));
                scrollBy(dx, 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Finds the nearest page by adding half a width before the integer division. With
                // width 1080 and scrollX 1700, (1700+540)/1080 = 2. Math.max avoids division by
                // zero before the first layout.
                int page = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
                // A fling faster than 600 px/s moves one page even after a short drag, but only
                // when rounding left the page unchanged. Positive velocity is a rightward swipe,
                // so it goes to the previous page.
                if (velocity > 600 && page == currentPage) {
                    page--;
                } else if (velocity < -600 && page == currentPage) {
                    page++;
                }
                snapToPage(page);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void snapToPage(int page) {
        // Clamped so that a fling past either end stays on the first or the last page.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = page * getWidth() - getScrollX();
        // The duration equals the distance in pixels, capped at 500 ms; a 300 px snap takes 300
        // ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 500));
        invalidate();
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs. postInvalidate then asks for
        // another frame, which calls computeScroll again until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
