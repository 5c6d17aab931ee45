/*
 * Image view kept square by its width: after the normal measure pass, the height spec is ignored
 * and the measured width is used for both sides.
 */
package com.ralreren.albatross.utils.picker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 240-pixel-wide grid cell becomes 240 by 240 whatever height the parent
        // offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
