/*
 * Gives every RecyclerView item the same fixed offsets, converted from dp to px once, when the
 * decoration is made.
 */
package com.ralreren.albatross.custom.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around each item of a RecyclerView, given per side in dp.
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

    private final Rect space;

    public SpaceItemDecoration2(int left, int top, int right, int bottom) {
        // Uses the system display density rather than a context's, and fractions are cut off: 5 dp
        // at density 1.5 gives 7 px.
        float d = Resources.getSystem().getDisplayMetrics().density;
        space = new Rect((int) (left * d), (int) (top * d), (int) (right * d), (int) (bottom * d));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same rect is copied for each item, whatever the item's position.
        outRect.set(space);
    }
}
