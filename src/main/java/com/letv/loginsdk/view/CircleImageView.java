/*
 * Adds nothing to ImageView; its two constructors let code or XML layouts create it.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.util.AttributeSet;

/** The avatar view. */
public class CircleImageView extends android.widget.ImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
