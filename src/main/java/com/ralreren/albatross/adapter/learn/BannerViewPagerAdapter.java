/*
 * Pages a list of banner views in a ViewPager. setViews fills the adapter's own list,
 * instantiateItem attaches the view at a position to the container and returns that view as the
 * page key, and destroyItem detaches it again. Because each key is the view itself,
 * isViewFromObject is a plain identity test.
 */
package com.ralreren.albatross.adapter.learn;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    public void setViews(List<View> views) {
        // The adapter keeps its own list, so later edits to the caller's list only show after
        // another setViews call; a null argument just empties the pager.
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
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page object that instantiateItem returned.
        container.removeView((View) object);
    }
}
