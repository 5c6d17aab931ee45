package com.ralreren.albatross.custom.event;

import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * Tells whether a drag may be taken from a list by the layout around it: only when the list is
 * scrolled to its top (or empty).
 */
public class ListTouchHelper {

    public boolean shouldIntercept(MotionEvent ev, AbsListView list) {
        if (list == null || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
