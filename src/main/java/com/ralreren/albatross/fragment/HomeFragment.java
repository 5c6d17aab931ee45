/*
 * Shows the home screen: a header with a banner pager and up to four navigation icons above a list
 * of match, teaching, user and moment sections. A refresh fetches the home-page JSON, and
 * parseData turns it into banner data, saved section titles, adapter sections and navigation
 * icons. The raw text is then stored in SharedPrefs. A failed request parses that stored copy
 * instead. The swipe layout's refresh gesture is enabled only while the list is at its top and no
 * banner drag is under way. A MatchSubscriptionManager observer is registered in bindViews and
 * removed in onDestroy, and it redraws the list whenever subscriptions change.
 */
package com.ralreren.albatross.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.medal.ui.MedalListActivity;
import com.ralreren.albatross.adapter.home.HomeMainAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.banner.GalleryViewPager;
import com.ralreren.albatross.custom.banner.HomeBannerItemFragment;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.home.HomeBannerEntity;
import com.ralreren.albatross.entity.home.HomeMomentEntity;
import com.ralreren.albatross.entity.home.HomeNavigationEntity;
import com.ralreren.albatross.entity.home.HomeParamsTitleEntity;
import com.ralreren.albatross.entity.home.HomeRootEntity;
import com.ralreren.albatross.entity.home.HomeTeachingEntity;
import com.ralreren.albatross.entity.home.HomeUserEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.xutils.common.Callback;
import org.xutils.x;


/**
 * Banner setup is inherited from HomeBannerItemFragment, and this fragment acts as the swipe
 * layout's refresh listener, so a pull or an automatic refresh lands in onRefresh.
 */
public class HomeFragment extends HomeBannerItemFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The only refresh gesture, because the list's own pull-to-refresh is disabled in initViews;
     * it is switched on and off by the list scroll listener and the banner touch listener.
     */
    private AutoSwipeRefreshLayout swipeLayout;

    private PullToRefreshStickyListView listView;
    private HomeMainAdapter adapter;

    /**
     * These three lists run in parallel: index i in each one holds the layout, the image and the
     * title of the same icon slot, in slot order 1 to 4 as filled in bindViews, and showNavigation
     * relies on that pairing.
     */
    private List<View> iconLayouts;
    private List<View> iconImages;
    private List<View> iconTitles;

    /**
     * Looked up after initBanner has received the header, and used only to watch drags that must
     * not start a refresh.
     */
    private GalleryViewPager bannerPager;

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent; the base class is left to attach the returned view.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void bindViews(View rootView) {

        swipeLayout = (AutoSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);

        listView = (PullToRefreshStickyListView) rootView.findViewById(R.id.layout_main_listview);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_headerview, null);
        // The header is passed to the inherited banner setup before it is added to the list, so
        // the banner views exist when the list first lays out.
        initBanner(headerView);
        bannerPager = (GalleryViewPager) headerView.findViewById(R.id.banner_pager);
        // As a list header, the banner and the icons scroll with the list rows instead of staying
        // fixed above them.
        listView.getRefreshableView().addHeaderView(headerView);

        // A horizontal banner drag produces MOVE events that would otherwise let the swipe layout
        // begin a refresh. Refresh is turned off while moving and back on when the finger lifts or
        // the gesture is cancelled. Returning false leaves the event to the pager, so paging still
        // works.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });

        iconLayouts = new ArrayList<>();
        iconImages = new ArrayList<>();
        iconTitles = new ArrayList<>();

        iconLayouts.add(headerView.findViewById(R.id.layout_home_icon_1));
        iconLayouts.add(headerView.findViewById(R.id.layout_home_icon_2));
        iconLayouts.add(headerView.findViewById(R.id.layout_home_icon_3));
        iconLayouts.add(headerView.findViewById(R.id.layout_home_icon_4));

        iconImages.add(headerView.findViewById(R.id.iv_home_icon_1));
        iconImages.add(headerView.findViewById(R.id.iv_home_icon_2));
        iconImages.add(headerView.findViewById(R.id.iv_home_icon_3));
        iconImages.add(headerView.findViewById(R.id.iv_home_icon_4));

        iconTitles.add(headerView.findViewById(R.id.tv_home_icon_1));
        iconTitles.add(headerView.findViewById(R.id.tv_home_icon_2));
        iconTitles.add(headerView.findViewById(R.id.tv_home_icon_3));
        iconTitles.add(headerView.findViewById(R.id.tv_home_icon_4));

        // Registered here and removed in onDestroy; the observer checks isAdded and the adapter
        // itself, because it can fire before initViews has built the adapter.
        MatchSubscriptionManager.getInstance().addObserver(dataObserver);
    }

    @Override
    public void loadArguments(Bundle savedInstanceState) {
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        adapter = new HomeMainAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        listView.getRefreshableView().refreshDrawableState();
        listView.setPullToRefreshOverScrollEnabled(false);
        // DISABLED turns off the list library's own pull gesture so that only swipeLayout can
        // start a refresh.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setAreHeadersSticky(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Top of the first visible child, or 0 when the list has no children. Refresh is
                // enabled only on the list's first row: a negative top or a later first visible
                // row means the list is scrolled, so refresh is disabled.
                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
                        0 : view.getChildAt(0).getTop();

                swipeLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        // Asked only after the adapter is attached, because parseData writes into the adapter once
        // the data arrives.
        swipeLayout.autoRefresh();
    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * On success the text is parsed and then stored; on error the stored copy is parsed instead;
     * onFinished stops both refresh indicators whichever way the request ends.
     */
    private void loadRemoteData() {
        HttpUtils.get(ApiUrls.HomePageUrls.homePageUrl, new Callback.CacheCallback<String>() {
            private boolean cacheLoaded = false;
            private String lastText = null;

            @Override
            public boolean onCache(String result) {
                // cacheData only logs and returns false, so this callback never shows the request
                // cache; the fallback is the SharedPrefs copy read by loadCachedData.
                return cacheData(result);
            }

            @Override
            public void onSuccess(String result) {
                successData(result);
            }

            public boolean cacheData(String result) {
                LogUtils.debug("on cache data");
                return false;
            }

            public void successData(String result) {
                    // A null body is neither parsed nor stored, so the previous stored copy stays
                    // in place.
                    if (result != null) {
                        parseData(result);
                        saveCache(result);
                    }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listView.onRefreshComplete();

                LogUtils.debug("on onerror data");

                // Parsing happens later on the main thread, after the background read completes.
                loadCachedData();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.debug("on cancel data");
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_SHORT).show();
                listView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // The swipe spinner is stopped here rather than in parseData, so it also stops
                // after an error or a cancellation.
                swipeLayout.setRefreshing(false);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * The write runs on an AsyncTask background thread; the same file name and key are read back
     * by loadCachedData, and onSaved is an empty hook.
     */
    private void saveCache(final String json) {
        AsyncTask<Integer, Float, String> saveTask = new AsyncTask<Integer, Float, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                SharedPrefs.putString(x.app(), "file_cache_data", "home_data", json);
                return null;
            }

            @Override
            protected void onPostExecute(String data) {
                onSaved(data);
            }

            protected void onSaved(String data) {
            }
        };
        saveTask.execute();
    }

    private void loadCachedData() {
        AsyncTask<Integer, Float, String> loadTask = new AsyncTask<Integer, Float, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                // Returns "" when nothing has been stored yet; parseData then skips the empty
                // string, so a failure on first launch leaves the screen unchanged.
                return SharedPrefs.getString2(x.app(), "file_cache_data", "home_data", "");
            }

            @Override
            protected void onPostExecute(String data) {
                onLoaded(data);
            }

            protected void onLoaded(String data) {
                if (data != null) {
                    parseData(data);
                }
            }
        };
        loadTask.execute();
    }

    /**
     * The same text is deserialized several times with different TypeTokens, because each
     * section's content list has its own element type. The first pass reads banners and section
     * titles. A second, untyped pass reads each section's type, and each known type is then parsed
     * again with its own element class, taking the content at the same index i. Example: data
     * [HOMEPAGE, NAVIGATION, MATCH, USER] sets the banner from entry 0. It reads navigations from
     * entry 1, matches from entry 2 and users from entry 3, so teachings and moments stay null.
     */
    private void parseData(String json) {
        // 数据处理
        if (!StringUtil.isEmpty(json)) {
            List<HomeParamsTitleEntity> paramsTitles = new ArrayList<>();
            try {
                HttpRespNorListEntity<HomeRootEntity<HomeBannerEntity>> httpRespEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespNorListEntity<HomeRootEntity<HomeBannerEntity>>>() {
                }.getType());
                if (httpRespEntity != null) {
                    for (HomeRootEntity rootEntity : httpRespEntity.getData()) {
                        if (rootEntity != null && rootEntity.getType().equals("HOMEPAGE")) {
                            setBannerData((List<HomeBannerEntity>) rootEntity.getContent());
                        }
                        // Every section except HOMEPAGE and NAVIGATION becomes a type/title pair;
                        // in the example above these are MATCH and USER, in response order.
                        if(rootEntity != null && !rootEntity.getType().equals("HOMEPAGE") && !rootEntity.getType().equals("NAVIGATION")){
                            HomeParamsTitleEntity item = new HomeParamsTitleEntity();
                            item.setType(rootEntity.getType());
                            item.setName(rootEntity.getTitle());
                            paramsTitles.add(item);
                        }
                    }
                }
                if(paramsTitles != null && paramsTitles.size() > 0){
                    // Written only when at least one title was found, so a response with just
                    // HOMEPAGE and NAVIGATION keeps the previously stored title list.
                    SharedPrefs.putString(getActivity(), "file_params_data", "home_params_title", GsonUtils.toJson2(paramsTitles));
                }

                HttpRespNorListEntity<HomeRootEntity<Object>> rootRespEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespNorListEntity<HomeRootEntity<Object>>>() {
                }.getType());
                List<HomeMomentEntity> moments = null;
                List<MatchDetailEntity> matches = null;
                List<HomeTeachingEntity> teachings = null;
                List<HomeUserEntity> users = null;
                List<HomeNavigationEntity> navigations = null;
                // Each section has its own try, so one section that fails to parse stays null
                // while the others still load. This outer catch handles a failure in the untyped
                // pass itself; what was collected up to then is still handed to the adapter.
                try {
                    for (int i = 0; i < rootRespEntity.getData().size(); i++) {
                        String type = rootRespEntity.getData().get(i).getType();
                        if (StringUtil.isEqual(type, "MATCH")) {
                            try {
                                HttpRespNorListEntity<HomeRootEntity<MatchDetailEntity>> _httpRespEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespNorListEntity<HomeRootEntity<MatchDetailEntity>>>() {
                                }.getType());
                                matches = _httpRespEntity.getData().get(i).getContent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (StringUtil.isEqual(type, "TEACHING")) {
                            try {
                                HttpRespNorListEntity<HomeRootEntity<HomeTeachingEntity>> _httpRespEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespNorListEntity<HomeRootEntity<HomeTeachingEntity>>>() {
                                }.getType());
                                teachings = _httpRespEntity.getData().get(i).getContent();
                            } catch (Exception e) {

                            }
                        } else if (StringUtil.isEqual(type, "USER")) {
                            try {
                                HttpRespNorListEntity<HomeRootEntity<HomeUserEntity>> _httpRespEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespNorListEntity<HomeRootEntity<HomeUserEntity>>>() {
                                }.getType());
                                users = _httpRespEntity.getData().get(i).getContent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (StringUtil.isEqual(type, "MOMENT")) {
                            try {
                                HttpRespNorListEntity<HomeRootEntity<HomeMomentEntity>> _httpRespEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespNorListEntity<HomeRootEntity<HomeMomentEntity>>>() {
                                }.getType());
                                moments = _httpRespEntity.getData().get(i).getContent();
                            } catch (Exception e) {

                            }
                        } else if (StringUtil.isEqual(type, "NAVIGATION")) {
                            try {
                                HttpRespNorListEntity<HomeRootEntity<HomeNavigationEntity>> _httpRespEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespNorListEntity<HomeRootEntity<HomeNavigationEntity>>>() {
                                }.getType());
                                navigations = _httpRespEntity.getData().get(i).getContent();
                            } catch (Exception e) {

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sections missing from the response arrive as null, and the navigation icons are
                // drawn after the list data.
                adapter.setData(matches, teachings, users, moments);
                showNavigation(navigations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills at most four icon slots, slot i taking entry i: six entries show the first four, two
     * entries fill slots 1 and 2. Slots past count are not touched, so they keep whatever
     * visibility and listeners they had before. A null or empty list changes nothing.
     */
    private void showNavigation(List<HomeNavigationEntity> data) {
        if (data != null && data.size() > 0) {
            int count = data.size() > 4 ? 4 : data.size();
            for (int i = 0; i < count; i++) {
                final HomeNavigationEntity item = data.get(i);
                LinearLayout iconLayout = (LinearLayout) iconLayouts.get(i);
                iconLayout.setVisibility(View.VISIBLE);
                ((TextView) iconTitles.get(i)).setText(item.getTitle());
                final SimpleDraweeView icon = (SimpleDraweeView) iconImages.get(i);
                // The default icon is loaded as a 160 square; the touch listener below swaps it
                // for the highlight image while pressed.
                ImageLoader2.getInstance().loadImage(getActivity(), new ImageConfig.Builder().setUrl(item.getDefaultUrl()).setSquareSize(160).setDraweeView(icon).build());

                iconLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = item.getType();
                        String detailType = item.getDetailType();
                        // Types not listed here get no action when tapped.
                        switch (type) {
                            case "MALL":
                                ActivityNavigator.goToCredits(getActivity());
                                break;
                            case "MEDALRANK":
                                // Go to MEDAL
                                Intent intent = new Intent(getActivity(), MedalListActivity.class);
                                getActivity().startActivity(intent);
                                AnalyticsUtil.trackEvent("app::home_page::navigation_entrance");
                                break;
                            case "GUESS":
                                // Go to guess
                                ActivityNavigator.goToQuiz(getActivity());
                                break;
                            case "ACTIVITY":
                                final String h5Url = item.getH5Url();
                                // A null detailType is mapped to "" so the string switch does not
                                // throw; ACTIVITY entries with any detail type other than LIFESHOW
                                // or H5 do nothing.
                                switch (detailType == null ? "" : detailType) {
                                    case "LIFESHOW":
                                        ActivityNavigator.goToOperatedEventHome(getActivity());
                                        break;
                                    case "H5":
                                        ActivityNavigator.goToWebView(getActivity(), "示例应用", h5Url);
                                        break;
                                }
                                break;
                        }
                    }
                });
                // A press loads the highlight image, and lifting or cancelling restores the
                // default. Returning false lets the click listener above still receive the tap.
                iconLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageLoader2.getInstance().loadImage(getActivity(), new ImageConfig.Builder().setUrl(item.getHighlightUrl()).setSquareSize(160).setDraweeView(icon).build());
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ImageLoader2.getInstance().loadImage(getActivity(), new ImageConfig.Builder().setUrl(item.getDefaultUrl()).setSquareSize(160).setDraweeView(icon).build());
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * setRefreshing(true) is posted so the spinner is shown from the message queue, not during the
     * refresh callback; the request starts at once and onFinished clears the spinner.
     */
    @Override
    public void onRefresh() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        loadRemoteData();
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so the manager no longer calls into this fragment once it
        // is gone.
        MatchSubscriptionManager.getInstance().deleteObserver(dataObserver);
        super.onDestroy();
    }

    /**
     * Called by MatchSubscriptionManager when subscriptions change; it only redraws existing rows
     * and loads no data. It returns early when the fragment is detached or the adapter has not yet
     * been created.
     */
    private Observer dataObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (!isAdded() || adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };
}
