/*
 * Base for pickers shown as a bottom sheet. show builds a Dialog whose content is a bar with two
 * text buttons above the view the subclass returns from makeCenterView. Subclasses read the
 * protected style fields when they build their wheels, so the fields must be set before show. The
 * cancel button only dismisses; the ok button dismisses and then calls onSubmit. Each show call
 * builds a new dialog and a new center view.
 */
package com.ralreren.albatross.custom.address;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet with Cancel and OK over wheels built by the subclass. OK calls onSubmit and
 * closes the sheet.
 */
public abstract class WheelPicker {

    /**
     * The context for the dialog and for every view built here, so it must be an activity that can
     * still show windows.
     */
    protected Activity activity;
    /** In sp. */
    protected int textSize = 16;
    protected int textColorNormal = 0xFF999999;
    protected int textColorFocus = 0xFF333333;
    protected boolean lineVisible = true;
    protected int lineColor = 0xFFDDDDDD;
    protected int offset = 2;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    protected abstract View makeCenterView();

    protected abstract void onSubmit();

    public void show() {
        final Dialog dialog = new Dialog(activity);
        // Requested before setContentView, as Dialog requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = makeButton("取消");
        TextView ok = makeButton("确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // Each button takes half the bar; end gravity pushes the ok text to the right edge,
        // opposite the cancel text.
        ok.setGravity(Gravity.END);
        root.addView(bar);
        // makeCenterView is called here on every show, so any subclass state it sets, such as the
        // wheel references, is rebuilt each time.
        root.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before onSubmit, so the sheet closes whether or not onSubmit reports
                // anything.
                dialog.dismiss();
                onSubmit();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background drops the dialog's default background. Bottom
            // gravity and a full-width layout pin the white sheet to the bottom edge of the
            // screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView makeButton(String text) {
        TextView button = new TextView(activity);
        // 12 dp converted to pixels, used on all four sides.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        // TextView.setTextSize(float) takes sp, which matches the unit of textSize.
        button.setTextSize(textSize);
        button.setTextColor(textColorFocus);
        return button;
    }
}
