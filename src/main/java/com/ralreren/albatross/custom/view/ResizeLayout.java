package com.ralreren.albatross.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The comment box's LinearLayout (comments_list.xml), under the name its screens use.
 */
public class ResizeLayout extends LinearLayout {

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
