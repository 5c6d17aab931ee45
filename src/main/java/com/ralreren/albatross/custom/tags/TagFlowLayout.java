/*
 * Builds its children from a TagAdapter. setAdapter links the adapter back to this layout and
 * builds at once; after that each adapter change, such as select, calls rebuild, which drops every
 * view and asks the adapter for a new one per position. Taps go to the listener with their
 * position, and the layout does not change the selection itself.
 */
package com.ralreren.albatross.custom.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A {@link FlowLayout} whose tags come from a {@link TagAdapter}; the selected tag's view is
 * marked selected, and a tap is reported to the listener.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter adapter;
    private OnTagClickListener listener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * rebuild reads the adapter without a null check, so an adapter must be set before anything
     * can trigger a rebuild.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(this, i, adapter.getTagData());
            view.setSelected(i == adapter.getSelectedPosition());
            // The listener is read at tap time, so a listener set after the adapter still gets the
            // taps.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(view, position, TagFlowLayout.this);
                    }
                }
            });
            addView(view);
        }
    }
}
