/*
 * Vertical linear layout manager that sets a flag when a smooth scroll to a position starts and
 * clears it when scrolling goes idle. The flag drives canScrollHorizontally and, through the item
 * touch listener, interception of touches, so user touches are swallowed while the scroll runs.
 * The listener only acts once the caller registers touchListener with the RecyclerView.
 */
package com.ralreren.albatross.custom.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 *  纵向LayoutManager，仅在平滑滚动过程中允许水平滚动，用于处理嵌套滑动冲突
 *
 *  配合NoScrollTouchListener在平滑滚动过程中拦截子项的触摸事件
 *
 */
public class NoScrollVLayoutManager extends LinearLayoutManager {

    NoScrollTouchListener touchListener = new NoScrollTouchListener();
    protected boolean smoothScrolling;

    public NoScrollVLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    //开始平滑滚动到指定位置时置位标志
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        smoothScrolling = true;
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    //滚动回到空闲状态时清除标志
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Any return to idle clears the flag, including the end of a user fling, not only the end
        // of the smooth scroll.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            smoothScrolling = false;
        }
    }

    //仅在平滑滚动过程中返回true
    @Override
    public boolean canScrollHorizontally() {

        return smoothScrolling;
    }

    public class NoScrollTouchListener implements RecyclerView.OnItemTouchListener {
        //平滑滚动过程中拦截子项的触摸事件
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return canScrollHorizontally();
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
