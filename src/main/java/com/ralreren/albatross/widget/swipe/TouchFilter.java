/*
 * Single-method contract that inspects a MotionEvent and returns a boolean.
 */
package com.ralreren.albatross.widget.swipe;

import android.view.MotionEvent;

public interface TouchFilter {

    public boolean filterTouch(MotionEvent event);
}
