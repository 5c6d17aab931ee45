/*
 * Base ArrayAdapter that splits getView into two steps. A recycled row is reused as it is;
 * otherwise a new row is inflated from the layout the subclass picks for that position. The
 * subclass then fills the row in bindView.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class LayoutBindingAdapter<T> extends ArrayAdapter<T> {
    private int startIndex = 1;
    private int maxItems = 10000;

    public LayoutBindingAdapter(Context context, List<T> list) {
        super(context, 0, list);
        startIndex = 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView);
    }

    protected View getItemView(int position, View convertView) {
        if (convertView == null) {
            int layout = getLayoutRes(position);
            // Inflated with no parent, so the root's layout params are not resolved against the
            // list.
            convertView = View.inflate(getContext(), layout, null);
        }
        // Any exception from bindView is caught and the row is still returned, so one bad item
        // does not stop the list from drawing.
        try {
            bindView(convertView, position);
        } catch (Exception e) {
        }
        return convertView;
    }

    protected abstract int getLayoutRes(int position);

    protected abstract void bindView(View convertView, int position);
}
