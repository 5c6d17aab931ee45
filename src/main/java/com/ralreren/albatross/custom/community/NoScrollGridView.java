package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreren.albatross.custom.view.GridViewForInner;

/**
 * A GridView as tall as all its rows, for use inside a scrolling parent.
 */
public class NoScrollGridView extends GridViewForInner {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
