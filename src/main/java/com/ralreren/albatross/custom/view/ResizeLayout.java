package com.ralreren.albatross.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener when its size changes (e.g. when the soft keyboard opens
 * or closes under it).
 */
public class ResizeLayout extends LinearLayout {

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener listener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onResize(w, h, oldw, oldh);
        }
    }
}
