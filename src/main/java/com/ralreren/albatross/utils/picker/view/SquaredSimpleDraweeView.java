/*
 * Drawee image view that stays square by width, so grid thumbnails keep a 1:1 box; the library
 * view measures first, then its height is replaced by its width.
 */
package com.ralreren.albatross.utils.picker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class SquaredSimpleDraweeView extends SimpleDraweeView {
    public SquaredSimpleDraweeView(Context context) {
        super(context);
    }

    public SquaredSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Using the measured width keeps the shape fixed even when the parent passes an
        // unspecified height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
