/*
 * Fills the flow layout with one view per adapter item and rebuilds it whenever the adapter
 * reports a change or an invalidation.
 */
package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.ralreren.albatross.custom.tags.FlowLayout;

/**
 * A flow of small views (names, tags) made by a list adapter, rebuilt when the adapter's data
 * changes.
 */
public class TagLayout extends FlowLayout {

    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Removes the observer from the old adapter, so its later changes no longer rebuild
            // this layout.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        rebuild();
    }

    private void rebuild() {
        // All views are dropped and new ones are made with no convertView, so nothing is reused
        // between rebuilds.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
