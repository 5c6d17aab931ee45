/*
 * A BaseAdapter backed by a list that it changes in place. getCount and getItem read the list,
 * while addItems, addItem and insertItem modify it and call notifyDataSetChanged. getView reuses a
 * row only if it was inflated from the same layout id, then hands it to bindView. Subclasses
 * supply only the per-position layout and the binding.
 */
package com.ralreren.albatross.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items: subclasses give the row layout and fill the row. Each
 * {@link #addItems} call appends one page and advances the page index.
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private int pageIndex;

    public BaseListAdapter2(Context context, List<T> items) {
        this.context = context;
        // A null list is replaced by a new empty one. Any other list is stored as given, so the
        // caller and the adapter share it.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    /** Pages appended through addItems so far; 0 after construction. */
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
        // Counts calls, not items, so an empty page still advances the index.
        pageIndex++;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int position, T item) {
        // position must be within 0..getCount(), as List.add requires.
        items.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout = getItemLayout(position);
        // The layout id is stored as a view tag, keyed by that same layout id. A recycled row
        // built from another layout lacks this tag, so a fresh row is inflated. setTag(int,
        // Object) needs a resource id as its key, and a layout id is one.
        if (convertView == null || !Integer.valueOf(layout).equals(convertView.getTag(layout))) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            convertView.setTag(layout, layout);
        }
        // bindView runs for fresh and recycled rows alike, so it must set every part of the row.
        bindView(convertView, position);
        return convertView;
    }

    protected abstract int getItemLayout(int position);

    protected abstract void bindView(View view, int position);
}
