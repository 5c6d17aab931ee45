/*
 * Base sheet for the pickers: a full-width, content-high PopupWindow whose content is one vertical
 * white LinearLayout. Subclasses stack their views into mContent and append buttons with
 * addButton, and showPopupWindow then pins the sheet to the bottom of the parent's window.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** A picker sliding up from the bottom of the page; base of the profile pickers. */
public class BottomPopupWindow extends PopupWindow {
    protected final Activity mActivity;
    protected final LinearLayout mContent;

    public BottomPopupWindow(Activity activity) {
        // The final true makes the window focusable, so it takes input while shown.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mContent = (LinearLayout) getContentView();
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(Color.WHITE);
        // A background drawable is set together with outside-touchable, so a tap outside the sheet
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    /**
     * Buttons go below whatever was added before, in call order.
     */
    protected Button addButton(CharSequence text, View.OnClickListener listener) {
        Button b = new Button(mActivity);
        b.setText(text);
        b.setOnClickListener(listener);
        mContent.addView(b);
        return b;
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
