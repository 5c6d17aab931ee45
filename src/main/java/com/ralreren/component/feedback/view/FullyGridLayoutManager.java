/*
 * A GridLayoutManager that sizes itself from its items, unless the measure spec is EXACTLY.
 * onMeasure measures every item through measureChild. measureChild writes each child's width and
 * height into one shared two-slot array. onMeasure then adds one child's extent for each row, or
 * each column when horizontal, and takes the cross size from the first item.
 */
package com.ralreren.component.feedback.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义宫格布局
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch buffer that measureChild fills: slot 0 is width plus horizontal margins, slot 1 is
     * height plus vertical margins. If a view cannot be measured, the values from the previous
     * child are kept.
     */
    private int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width  = 0;
        int height = 0;
        int count = getItemCount();
        int spanCount = getSpanCount();
        // Vertical example: 5 items, spanCount 2, each 100 tall. New rows start at i = 0, 2 and 4,
        // so height = 300, and the width comes from item 0 alone. Horizontal swaps the two roles.
        for(int i = 0; i < count; i++)
        {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),childSize);
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                if (i % spanCount == 0) {
                    width = width + childSize[0];
                }
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                if (i % spanCount == 0) {
                    height = height + childSize[1];
                }
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }
        // Only EXACTLY replaces the computed size with the spec size. The fall-through into the
        // empty cases does nothing, so AT_MOST and UNSPECIFIED keep the summed value, even above
        // an AT_MOST limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures one item with the parent's padding and its own layout params, and stores its
     * margin-inclusive size in dimensions. Positions at or past the item count, and any exception,
     * leave dimensions unchanged.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    dimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // The view is only borrowed for measuring, so it goes back to the recycler
                    // afterwards.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
