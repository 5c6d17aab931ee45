/*
 * Measures with an effectively unlimited AT_MOST height, so the list sizes itself to all of its
 * items.
 */
package com.ralreren.albatross.custom.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/***
 * 测量时高度使用一个很大的AT_MOST值，使嵌套的RecyclerView按内容完整展开。
 */
    public class RecycleViewForInner extends RecyclerView {

        public RecycleViewForInner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            // A MeasureSpec keeps its size in the low 30 bits, so MAX_VALUE >> 2 fits. The width
            // spec passes through unchanged.
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthSpec, heightSpec);
        }
}
