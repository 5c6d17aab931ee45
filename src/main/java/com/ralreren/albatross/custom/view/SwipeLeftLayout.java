/*
 * Swipe-to-reveal row in which the first child is the content and the second the menu. A
 * ViewDragHelper moves both together when either one is dragged. onMeasure records the menu width,
 * which sets the drag limits and the open position. On release the content slides fully open or
 * closed, and computeScroll keeps that settle animation running frame by frame. All touch events
 * go through the helper, both for interception and for handling.
 */
package com.ralreren.albatross.custom.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 *  左滑删除动画
 *
 *  Todo 最好加上外部的点击事件监听
 */
public class SwipeLeftLayout extends LinearLayout {

    //属性定义
    private View contentView;
    private int menuWidth;
    private ViewDragHelper dragHelper;
    //默认加载
    private View menuView;
    private String TAG = SwipeLeftLayout.class.getSimpleName();
    private final double velocityThreshold = 800.0;
    /**
     * Left edge of whichever child moved last. It is written on each position change and read on
     * release to choose open or closed.
     */
    private int dragOffset;

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {  //返回值 如果返回true就拖动这个view
            Log.i(TAG, "tryCaptureView" + (child == contentView || child == menuView));
            return child == contentView || child == menuView;
        }


        // 将水平拖动的offset传递出去
        @Override
        public void onViewPositionChanged(View changedView, int left, int top,
                                          int dx, int dy) {
            Log.i(TAG, "onViewPositionChanged");
            dragOffset = left;
            //被拖动的是谁，那么另外一个就随着移动（有点跟随的意思了）
            if (changedView == contentView) {
                // Shifts the other child by the same dx, so content and menu stay side by side
                // during the drag.
                menuView.offsetLeftAndRight(dx);
            } else {
                contentView.offsetLeftAndRight(dx);
            }


            //显示出来
            if (menuView.getVisibility() == INVISIBLE) {
                // The menu starts INVISIBLE, so it is measured, and is shown on the first drag.
                menuView.setVisibility(VISIBLE);
            }
            SwipeLeftLayout.this.invalidate();
        }

        // 决定水平子view的位置
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            Log.i(TAG, "clampViewPositionHorizontal");
            int leftBound;
            int rightBound;
            if (child == contentView) {
                // Example with zero padding and a menu width of 200. The content may sit between
                // -200 and 0, and the menu between content width minus 200 and content width.
                leftBound = -getPaddingLeft() - menuWidth;
                rightBound = 0;
            } else {
                leftBound = getPaddingLeft() + contentView.getMeasuredWidth()
                        - menuWidth;
                rightBound = getPaddingLeft() + contentView.getMeasuredWidth()
                        + getPaddingRight();
            }

            return Math.min(Math.max(left, leftBound), rightBound);
        }

        // 决定水平拖拽的范围
        @Override
        public int getViewHorizontalDragRange(View child) {
            Log.i(TAG, "getViewHorizontalDragRange");
            // A nonzero range lets the helper check horizontal touch slop, so it can take the
            // gesture in shouldInterceptTouchEvent.
            return menuWidth;
        }

        // 当child被松开的时候调用
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            Log.i(TAG, "onViewReleased");
            Log.i(TAG, "xvel=" + xvel);
            //开启条件：左滑速度超过800   关闭条件：右滑速度超过800     其他的：偏移量超过menuWidth/2则打开
            boolean open = true;
            // Velocities are in pixels per second, positive to the right. Take a slow release with
            // a menu width of 200: an offset of -80 is above -100 and closes, while -120 opens and
            // slides the content to -200.
            if (xvel > velocityThreshold) {//右滑速度>800，关闭菜单
                open = false;
            } else if (xvel < -velocityThreshold) {
                open = true;
            } else if (dragOffset > -menuWidth / 2) {
                open = false;
            }

            // The content view is the one slid to this target, whichever child was released. The
            // menu follows through onViewPositionChanged.
            int finalLeft = open ? -menuWidth : 0;

            //拖拽动画
            dragHelper.smoothSlideViewTo(contentView, finalLeft, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeLeftLayout.this);
        }
    }

    public SwipeLeftLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public SwipeLeftLayout(Context context) {
        this(context, null);
    }

    public SwipeLeftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        // The layout needs at least two children. Child 0 is treated as the content and child 1 as
        // the menu.
        menuView = getChildAt(1);
        menuView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //记录菜单宽度
        menuWidth = menuView.getMeasuredWidth();
    }

    // 事件的拦截需要ViewDragHelper帮我们拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.i(TAG, "onInterceptTouchEvent");
        if (dragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        } else {
            Log.i(TAG, "shouldInterceptTouchEvent=" + dragHelper.shouldInterceptTouchEvent(event));
            return super.onInterceptTouchEvent(event);
        }
    }

    //将事件交给ViewDragHelper处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent");
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here after the down event. The
        // helper then sees every move and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        Log.i(TAG, "computeScroll");
        //自动封装了内部的Scroller代码
        //true 返回来就代表还没有到达指定为数，继续执行动画
        if (dragHelper.continueSettling(true)) {
            //如果返回true，动画还需要继续执行
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
