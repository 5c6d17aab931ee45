/*
 * Keeps a list of banner entities and shows each one as a centre-cropped image page in the pager
 * that initBanner finds. Between onStart and onStop it moves to the next page every TURN_DELAY ms,
 * wrapping to the first. setBannerData replaces the list and makes the adapter rebuild every page.
 * A tap on a page routes by the banner's type to a match, a teaching entry or a web page.
 * initAfterCreate forwards to onLazyLoad for subclasses.
 */
package com.ralreren.albatross.custom.banner;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.home.HomeBannerEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment with the home banner: one image page per banner in R.id.banner_pager, turning every
 * 5 s while the fragment is started. A tap opens the banner's match, teaching video or web page.
 */
public abstract class HomeBannerItemFragment extends BaseFragment {

    private static final long TURN_DELAY = 5000;
    private final List<HomeBannerEntity> banners = new ArrayList<>();
    private final Handler handler = new Handler();
    private ViewPager bannerPager;

    /**
     * Runs on the main-thread handler and posts itself again on each run, even when there is no
     * pager or fewer than two banners, so paging starts once data arrives. With 3 banners, page 2
     * turns to (2 + 1) % 3 = 0.
     */
    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            if (bannerPager != null && banners.size() > 1) {
                bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % banners.size(), true);
            }
            handler.postDelayed(this, TURN_DELAY);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so a replaced banner never keeps its old image.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final HomeBannerEntity banner = banners.get(position);
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            image.setImageURI(banner.getBaseThumbnailUri());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(banner);
                }
            });
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The page view itself is the key object; isViewFromObject matches it by identity and
            // destroyItem removes it.
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public void initBanner(View headerView) {
        // Must run before any banner can show; until then the turner skips paging.
        bannerPager = (ViewPager) headerView.findViewById(R.id.banner_pager);
        bannerPager.setAdapter(adapter);
    }

    /** Replaces the pages; null clears them. */
    public void setBannerData(List<HomeBannerEntity> data) {
        banners.clear();
        if (data != null) {
            banners.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    private void openBanner(HomeBannerEntity banner) {
        String type = banner.getType();
        // Any other type, including null, does nothing on tap.
        if ("MATCH".equals(type)) {
            ActivityNavigator.goToMatch(getActivity(), banner.getContentId());
        } else if ("TEACHING".equals(type)) {
            ActivityNavigator.goToTeaching(getActivity(), banner.getContentId());
        } else if ("H5".equals(type)) {
            ActivityNavigator.goToWebView(getActivity(), banner.getTitle(), banner.getH5Url());
        }
    }

    /** Called once the fragment's views are set up; does nothing by default. */
    public void onLazyLoad() {
    }

    @Override
    public void initAfterCreate() {
        onLazyLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.postDelayed(turner, TURN_DELAY);
    }

    @Override
    public void onStop() {
        // Removing the callback stops the turner loop; onStart posts it again.
        handler.removeCallbacks(turner);
        super.onStop();
    }
}
