// Stand-in for BaseRecyclerViewAdapterHelper 2.x listener.OnItemClickListener: a touch listener
// added with RecyclerView.addOnItemTouchListener that reports taps on data rows of a
// BaseQuickAdapter, with the data position (header block not counted).
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) return false;
                    BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    int position = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
                    // Only data rows: not the header, empty view or footers, nor a row being removed.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION || position < 0
                            || position >= adapter.getData().size()) return false;
                    onSimpleItemClick(adapter, child, position);
                    return true;
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
