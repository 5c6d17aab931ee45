package com.ralreren.albatross.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter. Subclasses supply only getItemView, and an item's id is its position.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseListAdapter(Context context,List<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    public BaseListAdapter(Context context) {
        this.context = context;
        items=new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }
    @Override
    public int getCount() {
        // A null list counts as empty. This can only happen when the list constructor got null.
        return items==null?0:items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getItemView(view,i);
    }

    public void setItems(List<T> items) {
        // The old list object, if any and if it is not the new one, is emptied before it is replaced. A caller that passed that list in
        // still holds the emptied list, because the reference is stored rather than copied.
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        this.items=items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems){
        // addItems creates the list on demand, so it works even if a null list was passed in.
        if (items==null){
            items=new ArrayList<>();
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    protected abstract View getItemView(View view,int postion);
}
