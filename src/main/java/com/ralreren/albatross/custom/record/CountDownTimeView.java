package com.ralreren.albatross.custom.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The recording time bar: its width is animated (property "layoutWidth", in px) from full to 0.
 */
public class CountDownTimeView extends View {

    public CountDownTimeView(Context context) {
        super(context);
    }

    public CountDownTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public void setLayoutWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            setLayoutParams(lp);
        }
    }
}
