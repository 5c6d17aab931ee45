/*
 * Wraps an inflated layout in a FrameLayout with a centered ProgressBar added last, so the spinner
 * draws above the content. loading shows the spinner and can swallow every touch until finish
 * hides it. createPage is the way to build one, because the plain constructor never adds the
 * spinner to the view tree.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A page's content with a loading spinner over it. */
public class PublicLoadLayout extends FrameLayout {
    private final ProgressBar mProgress;
    /**
     * Keeps the value from the last loading call; finish does not reset it, but the touch block
     * also needs the spinner to be visible.
     */
    private boolean mBlockContent;

    public PublicLoadLayout(Context context) {
        super(context);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
    }

    public static PublicLoadLayout createPage(Activity activity, int layoutId) {
        PublicLoadLayout page = new PublicLoadLayout(activity);
        LayoutInflater.from(activity).inflate(layoutId, page, true);
        // Added after inflation so it sits on top of the inflated content.
        page.addView(page.mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return page;
    }

    /** Shows the spinner; blockContent also keeps touches off the page meanwhile. */
    public void loading(boolean blockContent) {
        mProgress.setVisibility(View.VISIBLE);
        // A clickable spinner also consumes the taps that land on it.
        mProgress.setClickable(blockContent);
        mBlockContent = blockContent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is consumed before any child sees it, so the content underneath gets no
        // touches while blocked.
        if (mBlockContent && mProgress.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void finish() {
        mProgress.setVisibility(View.GONE);
    }
}
