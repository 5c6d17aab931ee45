/*
 * Shows a swipeable carousel of banner images with a row of indicator dots and a title line, and
 * advances it every five seconds while the fragment is started. initView must run before the
 * fragment is created, because createView hands back the view given to it and pager is also the
 * lock object. showBanners copies the entries, builds one clickable image page per entry, passes
 * the pages to the adapter and rebuilds the dots. A scheduler thread steps currentIndex under the
 * pager lock and posts to handler, which moves the pager on the handler's thread; onPageSelected
 * writes the index back and updates the title and dots.
 */
package com.ralreren.albatross.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.teaching.BannerViewPagerAdapter;
import com.ralreren.albatross.entity.home.HomeBannerEntity;
import com.ralreren.albatross.entity.teaching.BannerEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 轮播图
 */
public class BannerViewPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static String typeHome = "home";
    public static String typeTeaching = "teaching";
    private ViewPager pager;
    private BannerViewPagerAdapter adapter;
    private ImageView[] dots;
    private LinearLayout dotContainer;
    private TextView titleView;
    /**
     * Shared between the scheduler thread and the thread that handles page changes, so it is
     * volatile and also written under the pager lock.
     */
    private volatile int currentIndex;   //当前pager的索引
    /**
     * The dot that is re-enabled when the selection moves on.
     */
    private int lastIndex = 0;  //前一个pager的索引
    private List<BannerEntity> banners;
    private List<HomeBannerEntity> homeBanners;
    private ScheduledExecutorService scheduler; //定时任务执行器
    private View rootView;
    /**
     * Chooses which list supplies the title in onPageSelected.
     */
    private String pageType = typeTeaching; //首页：home，视频：teaching

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment; AutoScrollTask posts here so setCurrentItem does not run on the
     * scheduler thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pager.setCurrentItem(currentIndex, true);
        }
    };

    /**
     * createView returns the view stored here, so this must be called before BaseFragment.onCreate
     * runs, and before showBanners or onStart, which lock on pager.
     */
    void initView(View view, String type) {
        this.pageType = type;
        pager = (ViewPager) view.findViewById(R.id.banner_pager);
        dotContainer = (LinearLayout) view.findViewById(R.id.banner_dot);
        titleView = (TextView) view.findViewById(R.id.banner_text);
        adapter = new BannerViewPagerAdapter();
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        banners = new ArrayList<>();
        homeBanners = new ArrayList<>();
        rootView = view;
    }

    /**
     * Null data is ignored and the old pages stay; an empty list leaves the adapter with no pages
     * and no dots.
     */
    void showBanners(List<BannerEntity> data) {
        if (null != data) {
            // The lock keeps AutoScrollTask on the scheduler thread from reading banners while it
            // is being replaced.
            synchronized (pager) {
                banners.clear();
                banners.addAll(data);
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            List<View> views = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                View view = inflater.inflate(R.layout.banner_imageview, null);
                SimpleDraweeView leDraweeView = (SimpleDraweeView) view.findViewById(R.id.img_focus);
                // Captured per iteration, so each page's click opens its own entry's content.
                final BannerEntity banner = banners.get(i);
                ImageLoader2.getInstance().loadImage(getActivity(), new ImageConfig.Builder().setUrl(banner.getBaseThumbnailUri())
                                .setSize(640, 320)
                                .setPlaceholderResId(R.mipmap.default_diagram)
                                .setDraweeView(leDraweeView)
                                .build()
                );
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.goToTeaching(getActivity(), banner.getContentId());
                        AnalyticsUtil.trackEvent("app::teaching::bnnerclick");
                        AnalyticsUtil.trackEvent("app::teaching::carousel");
                    }
                });
                views.add(view);
            }
            // Pages are built before dots so the dot count matches the page count.
            adapter.setViews(views);
            //创建底部点
            createDots(views);
        }
    }

    /**
     * One 5dp dot with a 10dp right margin per page; the selected dot is marked by
     * setEnabled(false), all others stay enabled.
     */
    private void createDots(List<View> views) {
        dots = new ImageView[views.size()];
        dotContainer.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(NetworkUtils2.dp2px(getActivity(), 5f),
                    NetworkUtils2.dp2px(getActivity(), 5f));
            lp.setMargins(0, 0, NetworkUtils2.dp2px(getActivity(), 10f), 0);
            imageView.setBackgroundResource(R.drawable.banner_page_indicator_bg);
            imageView.setLayoutParams(lp);
            imageView.setEnabled(true);
            dotContainer.addView(imageView);
            dots[i] = imageView;
        }
        synchronized (pager) {
            // Keeps the index valid for a shorter list, e.g. index 4 with three new pages resets
            // to 0.
            if (currentIndex >= dots.length) {
                currentIndex = 0;
            }
        }
        lastIndex = currentIndex;
        // With zero pages there is no dot to mark.
        if (dots.length > 0) {
            dots[currentIndex].setEnabled(false);
        }
    }

    /**
     * Both lastIndex and position must lie inside dots, which createDots guarantees for lastIndex.
     */
    private void selectDot(int position) {
        dots[lastIndex].setEnabled(true);
        dots[position].setEnabled(false);
        lastIndex = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (banners != null) {
            synchronized (pager) {
                currentIndex = position;
            }
            // The home branch checks the index against homeBanners, while the teaching branch
            // indexes banners directly.
            if (pageType.equals(typeHome)) {
                if (position < homeBanners.size()) {
                    titleView.setText(homeBanners.get(position).getTitle());
                }
            } else if (pageType.equals(typeTeaching)) {
                titleView.setText(banners.get(position).getTitle());
            }
            selectDot(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 自动切换到下一张轮播图
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // Locks the same object as showBanners, so the list size cannot change between the
            // empty check and the modulo.
            synchronized (pager) {
                LogUtils.d("banner: " + currentIndex);
                if (banners != null && !banners.isEmpty()) {
                    // Wraps around, e.g. with three banners an index of 2 becomes (2 + 1) % 3 = 0.
                    currentIndex = (currentIndex + 1) % banners.size();
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    @Override
    public void onStart() {
        // A new executor is made on every start since the one shut down in onStop cannot be
        // reused; the first step comes after one second, then every five seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new AutoScrollTask(),
                1, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops further scroll steps while the fragment is not visible.
        scheduler.shutdown();
        super.onStop();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Returns the view from initView, or null if initView was never called.
        return rootView;
    }

    @Override
    public void bindViews(View view) {

    }

    @Override
    public void loadArguments(Bundle arguments) {

    }

    @Override
    public void initViews(LayoutInflater inflater) {

    }

    @Override
    public void initAfterCreate() {

    }
}
