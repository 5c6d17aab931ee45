/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page object is the view itself:
 * instantiateItem attaches and returns it, isViewFromObject compares identity, and destroyItem
 * detaches it. No page state is saved or restored.
 */
package com.ralreren.albatross.adapter.mall.goods;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
