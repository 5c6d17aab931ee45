/*
 * Callback pair for drag start and finish on a TouchFilter.
 */
package com.ralreren.albatross.widget.swipe;

public interface SwipeCallback {
    public void onDragStarted(TouchFilter swipeView, int position);

    public void onDragFinished(TouchFilter swipeView, int position);
}
