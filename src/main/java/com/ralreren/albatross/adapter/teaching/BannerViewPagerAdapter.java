/*
 * Pages a list of ready-made views in a ViewPager, using each View as its own page object: it is
 * added to the container when shown and removed when destroyed. setViews copies the given views
 * and refreshes. No page state is saved or restored.
 */
package com.ralreren.albatross.adapter.teaching;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {

    /**
     * Never null; setViews clears and refills it, so a null argument leaves zero pages.
     */
    private List<View> views = new ArrayList<>();

    public void setViews(List<View> views) {
        this.views.clear();
        if (views != null) {
            this.views.addAll(views);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Comparing identity works because instantiateItem returns the very view it adds.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public Parcelable saveState() {

        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
