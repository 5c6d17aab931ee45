/*
 * An auto-turning banner built from a ViewPager with a row of dots laid over its bottom centre.
 * setPages copies the URLs and installs an adapter that makes each page through a holder from the
 * creator. The dots are rebuilt whenever the pages, the dot drawables or the selected page change.
 * startTurning posts a runnable on the handler; the runnable advances one page and posts itself
 * again while the turning flag is set, and stopTurning clears both the flag and the pending post.
 */
package com.ralreren.albatross.custom.viewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreren.albatross.custom.viewpager.holder.HolderCreator;
import com.ralreren.albatross.custom.viewpager.listener.OnBannerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of image pages with dots at the bottom; it turns to the next page (wrapping) every
 * interval while turning is started.
 */
public class ConvenientBanner extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * This is the banner's own copy of the URLs, so later changes to the caller's list do not
     * reach the adapter.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * The handler is bound to the looper of the thread that builds the view, so the turner runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    private HolderCreator<? extends BannerViewHolder> creator;
    private OnBannerItemClickListener clickListener;
    private int[] indicatorRes;
    private long interval;
    /**
     * The turner checks this flag as well, so once stopTurning has run, no turn or repost happens.
     */
    private boolean turning;

    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            if (turning && urls.size() > 1) {
                // Wraps to the first page: with 3 URLs, current page 2 gives (2 + 1) % 3 = 0. With
                // one page or none, nothing turns, but the loop keeps posting itself while turning
                // is set.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.size(), true);
            }
            if (turning) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Shows one page per URL, each made by a holder from the creator. */
    public ConvenientBanner setPages(HolderCreator<? extends BannerViewHolder> creator, List<String> urls) {
        this.creator = creator;
        this.urls.clear();
        this.urls.addAll(urls);
        viewPager.setAdapter(new BannerAdapter());
        updateIndicator();
        return this;
    }

    /** Dot drawables: {normal, selected}. */
    public ConvenientBanner setPageIndicator(int[] res) {
        this.indicatorRes = res;
        updateIndicator();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnBannerItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void startTurning(long interval) {
        // Stopping first removes any earlier post, so calling startTurning twice leaves one loop,
        // not two.
        stopTurning();
        this.interval = interval;
        turning = true;
        // The first turn comes one interval after the start, not at once.
        handler.postDelayed(turner, interval);
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turner);
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        // With no drawables or fewer than two pages, no dots are shown, but the row has already
        // been cleared.
        if (indicatorRes == null || urls.size() < 2) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // This padding is in raw px, not dp.
            dot.setPadding(4, 0, 4, 0);
            // indicatorRes must hold at least two entries: index 1 for the current page, index 0
            // for the others.
            dot.setImageResource(indicatorRes[i == viewPager.getCurrentItem() ? 1 : 0]);
            indicator.addView(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each instantiation makes a new holder and a new view; pages are not reused.
            BannerViewHolder holder = creator.createHolder();
            View view = holder.createView(container.getContext());
            holder.updateUI(container.getContext(), position, urls.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // position is the page index captured when the page was made.
                        clickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned, which isViewFromObject uses as the
            // page's key.
            container.removeView((View) object);
        }
    }
}
