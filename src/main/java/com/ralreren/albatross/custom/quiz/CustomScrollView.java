/*
 * ScrollView whose single child can be pulled past the top or bottom edge and springs back on
 * release. onInterceptTouchEvent takes the gesture from children once the finger travels more than
 * touchSlop vertically. dispatchTouchEvent flags a vertical drag and from then on hands each event
 * to moveContent, which shifts the child by half the finger's movement while the scroll sits at an
 * edge and saves the child's original bounds in originalRect. On UP or CANCEL the child is laid
 * back at those bounds with a short slide animation, and the drag state is cleared.
 */
package com.ralreren.albatross.custom.quiz;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private View contentView;

    private Rect originalRect = new Rect();

    private boolean moved = false;

    private float lastX = 0;
    private float lastY = 0;
    private float deltaX = 0;
    private float deltaY = 0;
    private boolean verticalDragging = false;

    private int startRawY;
    private int touchSlop;
    private float lastEventY;

    public CustomScrollView(Context context) {
        super(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int endRawY = (int) ev.getRawY();
                int yDistance = Math.abs(endRawY - startRawY);
                // Distance is measured from the raw down position, so a slow drag that adds up
                // past the slop is also intercepted.
                if (yDistance > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:

                deltaX = x - lastX;
                deltaY = y - lastY;
                // A move counts as vertical when its Y change beats its X change and exceeds 12
                // pixels. Deltas are taken between consecutive events, so one such step is enough,
                // and the flag stays set until resetTouchState.
                if (Math.abs(deltaX) < Math.abs(deltaY) && Math.abs(deltaY) > 12) {
                    verticalDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        // Stored for every action, including DOWN, so the first MOVE's delta is measured from the
        // down point.
        lastX = x;
        lastY = y;

        if (verticalDragging && null != contentView) {
            moveContent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {

        if (getChildCount() > 0) {
            // Only the first child is moved. With no child, contentView stays null and
            // dispatchTouchEvent never calls moveContent.
            contentView = getChildAt(0);
        }

        super.onFinishInflate();
    }

    public void moveContent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // 获取Y轴滑动位移，第一次移动时位移为0
                int offset = (int) (lastEventY - event.getY());
                // lastEventY still holds the previous gesture's last Y, so the first move of a
                // gesture uses offset 0.
                if (!moved)
                    offset = 0;
                lastEventY = event.getY();

                if (isAtScrollEdge()) {

                    // Bounds are saved only on the first edge move, so later moves keep the
                    // resting position. For example, offset 20 (finger moved up 20) lifts the
                    // child by 10, and an offset of 21 also lifts it by 10 through integer
                    // division.
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(),
                                contentView.getRight(), contentView.getBottom());
                    }

                    // 平移contentView
                    contentView.layout(contentView.getLeft(), contentView.getTop() - offset / 2,
                            contentView.getRight(), contentView.getBottom() - offset / 2);
                }

                moved = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // moved is cleared at the end of every drag. resetTouchState leaves lastEventY as
                // it is.
                if (hasMovedContent()) {
                    // 弹回原来的位置
                    restoreContent();
                }
                moved = false;

                resetTouchState();
                break;

            default:
                break;
        }
    }

    /**
     * The animation starts at the displaced offset and slides to 0 while layout puts the child
     * straight back at its saved bounds, so it looks like a slide home. originalRect is then
     * emptied, which is what hasMovedContent checks; saved bounds must exist before this is
     * called.
     */
    public void restoreContent() {

        // 弹回原来的位置
        TranslateAnimation anim = new TranslateAnimation(0, 0,
                contentView.getTop() - originalRect.top, 0);
        anim.setDuration(200);
        contentView.startAnimation(anim);
        contentView.layout(originalRect.left, originalRect.top, originalRect.right,
                originalRect.bottom);

        originalRect.setEmpty();
    }

    public boolean hasMovedContent() {
        return !originalRect.isEmpty();
    }

    public boolean isAtScrollEdge() {

        // 判断contentView是否处于竖直滑动的边缘
        int offset = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        // The maximum scroll is the child's measured height minus this view's height. A child
        // shorter than the view gives a negative maximum, but scrollY 0 still reports an edge.
        return scrollY == 0 || scrollY == offset;
    }

    private void resetTouchState() {
        lastX = 0;
        lastY = 0;
        deltaX = 0;
        deltaY = 0;
        verticalDragging = false;
    }
}
