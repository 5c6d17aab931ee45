package com.ralreren.albatross.custom.viewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A PagerAdapter that builds pages like a list adapter: getView gets a page view removed earlier
 * to reuse, or null.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final Deque<View> recycled = new ArrayDeque<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt when the data changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
