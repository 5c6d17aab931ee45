// Stand-in for the yqritc RecyclerView-FlexibleDivider base decoration: a solid divider of a set
// size and colour after every item but the last. With no colour it is a plain gap.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final boolean below;

    /** below: the divider lies under each item (vertical lists), else to its right. */
    protected FlexibleDividerDecoration(Builder builder, boolean below) {
        paint.setColor(builder.color);
        size = builder.size;
        this.below = below;
    }

    private static boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) outRect.setEmpty();
        else if (below) outRect.set(0, 0, 0, size);
        else outRect.set(0, 0, size, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (Color.alpha(paint.getColor()) == 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (below) {
                int top = child.getBottom() + lp.bottomMargin + (int) child.getTranslationY();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + lp.rightMargin + (int) child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder> {
        protected final Context mContext;
        /**
         * The default colour is transparent, so an unset divider is only a gap, where the real
         * library draws the theme's listDivider drawable by default.
         */
        private int color = Color.TRANSPARENT;
        private int size = 1;

        public Builder(Context context) {
            mContext = context;
        }

        public T colorResId(int colorId) {
            color = ContextCompat.getColor(mContext, colorId);
            return (T) this;
        }

        public T sizeResId(int sizeId) {
            size = mContext.getResources().getDimensionPixelSize(sizeId);
            return (T) this;
        }
    }
}
