/*
 * Shows two paged match lists, live and video, each on its own ViewPager page under a tab label. A
 * swipe from the top reloads page 0 in replace mode, and a pull at the list bottom loads the next
 * page in append mode. Both paths go through loadLiveMatches or loadVideoMatches, which post page,
 * size, status and type to the matches endpoint. The callbacks pass the JSON to a parse method,
 * which fills the adapter and then closes the pull footer. Refreshes, pull-ups, tab clicks and
 * onResume all write the shared per-list page counters and loading-more flags.
 */
package com.ralreren.albatross.activity.match;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.match.MatchMoreLiveAdapter;
import com.ralreren.albatross.adapter.match.MatchMoreVideoAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.match.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Keeps separate paging state for the live and video lists; the views built in initData2 are used
 * by every load callback and by onResume.
 */
@Deprecated
public class MatchListActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Slots are filled by page index, so slot 0 is the live tab and slot 1 the video tab;
     * selectTab indexes this array by pager position, so the two orders must match.
     */
    private TextView[] tabViews = new TextView[2];
    private TabClickListener tabClickListener = new TabClickListener();
    /**
     * Live is added before video, so list positions equal livePageIndex (0) and videoPageIndex
     * (1); the pager adapter and the per-page view lookups rely on that order.
     */
    private List<View> pageViews = new ArrayList<View>();
    private static int livePageIndex = 0;
    private static int videoPageIndex = 1;
    /**
     * Last selected page; selectTab reads it to recolour the previous tab before overwriting it,
     * and onResume reads it to decide whether to reload.
     */
    private int currentPageIndex = livePageIndex;
    private AutoSwipeRefreshLayout videoSwipeLayout;
    private AutoSwipeRefreshLayout liveSwipeLayout;
    private PullToRefreshListView videoListView;
    private PullToRefreshListView liveListView;
    private MatchMoreVideoAdapter videoAdapter;
    private MatchMoreLiveAdapter liveAdapter;
    /**
     * Zero-based next live page to request; live onSuccess sets it to requestedPage + 1, and swipe
     * refresh, the live tab click and onResume reset it to 0.
     */
    private int livePageNumber = 0;
    private int livePageSize = 10;
    /**
     * Zero-based video page; a pull-up increments it before the request and onError steps it back,
     * so a failed pull from page 0 to 1 returns it to 0 and the next pull asks for page 1 again.
     */
    private int videoPageNumber = 0;
    private int videoPageSize = 10;
    /**
     * These flags pick append versus replace in the parse methods; a pull-up sets one to true and
     * a swipe refresh sets it back to false.
     */
    private boolean isLiveLoadingMore = false;
    private boolean isVideoLoadingMore = false;

    /**
     * Reads nothing from the launch bundle.
     */
    @Override
    public void handleArguments(Bundle arguments) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.match_more_list;
    }

    @Override
    public void initViews() {
        // Every slot must be filled before the loop below, because the loop calls a method on each
        // element.
        tabViews[videoPageIndex] = (TextView) findViewById(R.id.tv_comp_video);
        tabViews[livePageIndex] = (TextView) findViewById(R.id.tv_comp_live);
        for (TextView v : tabViews) {
            v.setOnClickListener(tabClickListener);
        }
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        viewPager = (ViewPager) findViewById(R.id.playbill_viewpager);
        videoAdapter = new MatchMoreVideoAdapter(this);
        liveAdapter = new MatchMoreLiveAdapter(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Pages are inflated without a parent because the ViewPager adapter adds and removes them
        // itself in instantiateItem and destroyItem.
        View liveView = layoutInflater.inflate(R.layout.match_more_list_live, null, false);
        View videoView = layoutInflater.inflate(R.layout.match_more_list_video, null, false);
        pageViews.add(liveView);
        pageViews.add(videoView);
        // Both page layouts use the same view ids, so each lookup is scoped to that page's root
        // view rather than to the activity.
        videoSwipeLayout = (AutoSwipeRefreshLayout) pageViews.get(videoPageIndex).findViewById(R.id.swipeLayout);
        videoSwipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        liveSwipeLayout = (AutoSwipeRefreshLayout) pageViews.get(livePageIndex).findViewById(R.id.swipeLayout);
        liveSwipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        liveListView = (PullToRefreshListView) pageViews.get(livePageIndex).findViewById(R.id.PullToRefreshListView);
        videoListView = (PullToRefreshListView) pageViews.get(videoPageIndex).findViewById(R.id.PullToRefreshListView);
        liveListView.setShowIndicator(false);
        liveListView.setPullToRefreshOverScrollEnabled(false);
        liveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        configureLoadMore(liveListView);
        liveListView.setAdapter(liveAdapter);
        // Pull-down does nothing because the mode only allows pulling from the end; refreshing
        // from the top is handled by the swipe layout.
        liveListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                isLiveLoadingMore = true;
                loadLiveMatches();
            }
        });
        // Only the video list has its divider removed.
        videoListView.getRefreshableView().setDivider(null);
        videoListView.setShowIndicator(false);
        videoListView.setPullToRefreshOverScrollEnabled(false);
        videoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        videoListView.setAdapter(videoAdapter);
        configureLoadMore(videoListView);
        videoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                videoPageNumber ++;
                isVideoLoadingMore = true;
                loadVideoMatches();
            }
        });

        videoSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting queues setRefreshing(true) on the view's message queue, so the spinner
                // is switched on after this callback returns.
                videoSwipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSwipeLayout.setRefreshing(true);
                    }
                });
                // A swipe refresh restarts from the first page and replaces the adapter contents
                // instead of appending.
                videoPageNumber = 0;
                isVideoLoadingMore = false;
                loadVideoMatches();
            }
        });
        liveSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                liveSwipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        liveSwipeLayout.setRefreshing(true);
                    }
                });
                livePageNumber = 0;
                isLiveLoadingMore = false;
                loadLiveMatches();
            }
        });

        liveListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // With no children, the list counts as top 0. Swiping to refresh stays enabled
                // only while the list's first row is visible and its top is at 0 or below the list
                // edge.
                int topRowVerticalPosition =
                        (absListView == null || absListView.getChildCount() == 0) ?
                                0 : absListView.getChildAt(0).getTop();
                // Gating the swipe layout this way lets a downward drag in the middle of the list
                // scroll the list instead of starting a refresh.
                liveSwipeLayout.setEnabled(i == 0 && topRowVerticalPosition >= 0);
            }
        });

        videoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Same gate as the live list: swipe refresh is enabled only while the first row is
                // at or below the top edge.
                int topRowVerticalPosition =
                        (absListView == null || absListView.getChildCount() == 0) ?
                                0 : absListView.getChildAt(0).getTop();
                videoSwipeLayout.setEnabled(i == 0 && topRowVerticalPosition >= 0);
            }
        });

        // The pager must have its adapter before selectTab and setCurrentItem run; selectTab with
        // true also asks the live swipe layout to refresh, because currentPageIndex starts at the
        // live page.
        setupViewPager();
        selectTab(currentPageIndex, true);
        viewPager.setCurrentItem(currentPageIndex, false);
        setRightVisible(false);
        setMiddleText(getString(R.string.title_match_all));
    }

    /**
     * getLoadingLayoutProxy(false, true) addresses only the bottom loading layout, so the three
     * labels below change the load-more footer and leave the top header untouched.
     */
    private void configureLoadMore(PullToRefreshListView pulltoRefreshListView) {
        pulltoRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        com.handmark.pulltorefresh.library.ILoadingLayout endLabels = pulltoRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多的数据");
        endLabels.setRefreshingLabel("正在加载更多的数据...");
        endLabels.setReleaseLabel("释放加载更多的数据");
    }

    @Override
    public void initListeners() {
        // Loads both lists once with their counters at 0 and flags false, so each first response
        // replaces the adapter data, whichever tab is selected.
        loadLiveMatches();
        loadVideoMatches();
    }

    private void setupViewPager() {
        // The adapter serves the fixed pageViews list: instantiateItem returns the page view
        // itself, so isViewFromObject can compare by identity, and destroyItem only detaches the
        // view, which stays in pageViews and keeps its state when it is added again.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup viewPager, int position, Object object) {
                viewPager.removeView(pageViews.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                // The base implementation reports POSITION_UNCHANGED, so the pager never rebuilds
                // pages after notifyDataSetChanged.
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup viewPager, int position) {
                viewPager.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        };
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping between pages only recolours the tabs and loads nothing; a reload comes
                // from a tab click or a swipe refresh.
                selectTab(position, false);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Colours the old tab with the pre colour and the new one with the nor colour. Going from 0 to
     * 1 recolours tab 0 and then tab 1, and currentPageIndex becomes 1. If position already equals
     * the current page, that tab is coloured twice and ends with the nor colour.
     */
    private void selectTab(int position, boolean isTriggerRefresh) {
        tabViews[currentPageIndex].setTextColor(getResources().getColor(
                R.color.color_match_list_title_pre));
        tabViews[position].setTextColor(getResources().getColor(
                R.color.color_match_list_title_nor));

        if (isTriggerRefresh) {
            if (position == videoPageIndex) {
                videoSwipeLayout.autoRefresh();
            } else if (position == livePageIndex) {
                liveSwipeLayout.autoRefresh();
            }
        }

        currentPageIndex = position;
    }
    
    /**
     * Handles a click on either tab label: it resets that list's page counter, jumps to its page
     * without animation and asks its swipe layout to refresh.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_comp_live:
                    livePageNumber = 0;
                    viewPager.setCurrentItem(livePageIndex, false);
                    liveSwipeLayout.autoRefresh();
                    break;
                case R.id.tv_comp_video:
                    videoPageNumber = 0;
                    viewPager.setCurrentItem(videoPageIndex, false);
                    videoSwipeLayout.autoRefresh();
                    break;
            }
        }
    }

    /**
     * Requests the live page held in livePageNumber, using the page size and fixed status and type
     * values below.
     */
    private void loadLiveMatches() {

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("page", String.valueOf(livePageNumber));
        // The page is captured so that onSuccess advances from the page this request asked for,
        // even if a refresh has reset the counter in the meantime; a response for page 2 sets the
        // counter to 3.
        final int requestedPage = livePageNumber;
        param.put("size", String.valueOf(livePageSize));
        param.put("status", "3");
        param.put("type", "0");
        HttpUtils.request(ApiUrls.matchesUrl, param, new Callback.CommonCallback() {

            @Override
            public void onSuccess(Object result) {
                // The counter moves past the requested page on any delivered response, including a
                // null body or a non-1 code.
                livePageNumber = requestedPage + 1;
                String json = (String) result;
                if (json != null) {
                    parseLiveResponse(json);
                } else {
                    ToastUtils.show(MatchListActivity.this, getResources().getString(R.string.competition_no_live));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the counter is left unchanged, so the next pull-up retries the same
                // page; the network toast appears only when the connectivity check also fails.
                if (liveListView != null) {
                    liveListView.onRefreshComplete();
                }
                if (!NetworkUtils3.isNetworkAvailable(MatchListActivity.this)) {
                    ToastUtils.show(MatchListActivity.this, getResources().getString(R.string.network_unreachable_title));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (liveListView != null) {
                    liveListView.onRefreshComplete();
                }
            }

            @Override
            public void onFinished() {
                // Stops the swipe spinner; the pull footer is closed separately by the parse
                // method or by the error and cancel handlers.
                liveSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Parses the envelope's code first and uses Gson only when it equals 1. Any other code only
     * closes the footer. An empty content list shows the no-live toast, and any exception
     * (malformed JSON, missing code, null data) is logged and also shows that toast.
     */
    private void parseLiveResponse(String responses) {
        try {

            if (StringUtil.isNotEmpty(responses)) {
                JSONObject responseJSONObject = new JSONObject(responses);
                int code = responseJSONObject.getInt("code");
                if (code == 1) {
                    // The TypeToken subclass carries the generic type
                    // HttpRespObjectEntity<ContentMoreMatchEntity>, so Gson can build the nested
                    // content entity.
                    HttpRespObjectEntity<ContentMoreMatchEntity> data = (HttpRespObjectEntity<ContentMoreMatchEntity>) GsonUtils
                            .fromJson2(responses, new TypeToken<HttpRespObjectEntity<ContentMoreMatchEntity>>() {
                            }.getType());

                    List<MatchDetailEntity> matchesList = data
                            .getData().getContent();
                    if (matchesList != null && matchesList.size() > 0) {
                        if (isLiveLoadingMore) {
                            liveAdapter.appendData(data
                                    .getData());
                        }
                        else {
                            liveAdapter.replaceData(data
                                    .getData());
                        }
                    }
                    else {
                        ToastUtils.show(this, getResources().getString(R.string.competition_no_live));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(this, getResources().getString(R.string.competition_no_live));
        } finally {
            // The footer is closed 500 ms later on every path, including exceptions, so a pull-up
            // never leaves the loading footer stuck.
            liveListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (liveListView != null) {
                        liveListView.onRefreshComplete();
                    }
                }
            }, 500);
        }
    }

    /**
     * Requests videoPageNumber as it stands; a pull-up has already incremented it, and a refresh
     * or tab click has reset it to 0.
     */
    private void loadVideoMatches() {

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("page", String.valueOf(videoPageNumber));
        param.put("size", String.valueOf(videoPageSize));
        param.put("status", "2");
        param.put("type", "2");
        HttpUtils.request(ApiUrls.matchesUrl, param, new Callback.CacheCallback() {

            @Override
            public boolean onCache(Object result) {
                return false;
            }

            @Override
            public void onSuccess(Object result) {
                String json = (String) result;
                if (json != null) {
                    parseVideoResponse(json);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The counter is rolled back only for a failed load-more above page 0, so it never
                // goes negative and a failed refresh keeps page 0.
                if (isVideoLoadingMore && videoPageNumber > 0) {
                    videoPageNumber --;
                }
                if (videoListView != null) {
                    videoListView.onRefreshComplete();
                }
                if (!NetworkUtils3.isNetworkAvailable(MatchListActivity.this)) {
                    ToastUtils.show(MatchListActivity.this, getResources().getString(R.string.network_unreachable_title));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (videoListView != null) {
                    videoListView.onRefreshComplete();
                }
            }

            @Override
            public void onFinished() {
                videoSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Mirrors parseLiveResponse, except that an empty content list shows the no-more-data toast
     * and an exception is only logged, with no toast.
     */
    private void parseVideoResponse(String responses) {
        try {

            if (StringUtil.isNotEmpty(responses)) {
                JSONObject responseJSONObject = new JSONObject(responses);
                int code = responseJSONObject.getInt("code");
                if (code == 1) {
                    HttpRespObjectEntity<ContentMoreMatchEntity> data = (HttpRespObjectEntity<ContentMoreMatchEntity>) GsonUtils
                            .fromJson2(responses, new TypeToken<HttpRespObjectEntity<ContentMoreMatchEntity>>() {
                            }.getType());

                    List<MatchDetailEntity> matchesList = data
                            .getData().getContent();
                    if (matchesList != null && matchesList.size() > 0) {
                        // The video adapter uses appendItems and replaceItems, while the live
                        // adapter uses appendData and replaceData; both receive the whole content
                        // entity.
                        if (isVideoLoadingMore) {
                            videoAdapter.appendItems(data
                                    .getData());
                        }
                        else {
                            videoAdapter.replaceItems(data
                                    .getData());
                        }
                    }
                    else {
                        ToastUtils.show(this, getResources().getString(R.string.no_more_data));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            videoListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoListView != null) {
                        videoListView.onRefreshComplete();
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the live tab reloads from page 0 in replace mode.
        if (currentPageIndex == livePageIndex) {
            livePageNumber = 0;
            isLiveLoadingMore = false;
            loadLiveMatches();
        }
    }
}
