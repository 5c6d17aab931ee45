/*
 * Shows two paged match lists, live and video, as the two pages of a ViewPager, with tab labels
 * that recolor when the user swipes or taps. Each list has its own page counter, load-more flag,
 * swipe layout and adapter. A swipe refresh resets its counter to 0 and clears the flag, while the
 * list's b callback sets the flag and raises the counter. loadLiveMatches and loadVideoMatches
 * send that counter and a page size of 10 to the same match list URL, differing only in their
 * fixed status and type values. The parse methods replace or append adapter data depending on the
 * flag, and a failed load-more rolls its page number back.
 */
package com.ralreren.albatross.activity.race;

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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.adapter.compertition.CompertitionMoreLiveAdapter;
import com.ralreren.albatross.adapter.compertition.CompertitionMoreVideoAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.compertition.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RaceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These indices double as positions in tabs, pages and the ViewPager, so live must stay 0 and
     * video 1.
     */
    private static int TAB_LIVE = 0;
    private static int TAB_VIDEO = 1;
    private ViewPager viewPager;
    private PullToRefreshListView videoList;
    /**
     * Indexed by TAB_LIVE and TAB_VIDEO and filled in findViews, which must run before selectTab
     * reads it.
     */
    private TextView[] tabs = new TextView[2];
    private TabClickListener tabClickListener = new TabClickListener();
    /**
     * Page views in pager order; the pager adapter hands out these same instances rather than
     * inflating new ones.
     */
    private List<View> pages = new ArrayList<>();
    /**
     * Index of the tab currently drawn as selected; selectTab reads it to recolor the old tab
     * before overwriting it.
     */
    private int currentTab = TAB_LIVE;

    private CompertitionMoreVideoAdapter videoAdapter;
    private CompertitionMoreLiveAdapter liveAdapter;

    /**
     * Zero-based page sent with the next live request. It is raised by load-more, reset by swipe
     * refresh and tab taps, and rolled back when a load-more fails.
     */
    private int livePage = 0;
    private int livePageSize = 10;

    /**
     * Video counterpart of livePage, kept by the same rules.
     */
    private int videoPage = 0;
    private int videoPageSize = 10;

    private PullToRefreshListView liveList;

    private AutoSwipeRefreshLayout liveSwipeLayout;
    private AutoSwipeRefreshLayout videoSwipeLayout;

    //是否正在加载更多
    private boolean liveLoadingMore = false;
    /**
     * Set by a load-more pull and cleared by a swipe refresh. When true, the parse step appends
     * and onError may roll the page back; when false, the parse step replaces the list.
     */
    private boolean videoLoadingMore = false;

    @Override
    public void initData2(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.comp_match_list;
    }

    @Override
    public void findViews() {
        tabs[TAB_LIVE] = (TextView) findViewById(R.id.tv_comp_live);
        tabs[TAB_VIDEO] = (TextView) findViewById(R.id.tv_comp_video);
        for (TextView tab : tabs) {
            tab.setOnClickListener(tabClickListener);
        }

    }

    @Override
    public void initViews(LayoutInflater inflater) {

        viewPager = (ViewPager) findViewById(R.id.playbill_viewpager);

        videoAdapter = new CompertitionMoreVideoAdapter(this);
        liveAdapter = new CompertitionMoreLiveAdapter(this);

        LayoutInflater inflater1 = LayoutInflater.from(this);

        // Both pages are inflated once with no parent, because the pager adapter adds and removes
        // these exact views.
        View liveGrid = inflater1.inflate(R.layout.comp_match_list_live, null, false);

        View videoGrid = inflater1.inflate(R.layout.comp_match_list_video, null, false);

        pages.add(liveGrid);
        pages.add(videoGrid);

        // Both page layouts use the ids swipeLayout and PullToRefreshListView, so each lookup goes
        // through its page view rather than the activity to get the right instance.
        videoSwipeLayout = (AutoSwipeRefreshLayout) pages.get(TAB_VIDEO).findViewById(R.id.swipeLayout);
        videoSwipeLayout.setColorSchemeResources(R.color.swipe_refresh);

        liveSwipeLayout = (AutoSwipeRefreshLayout) pages.get(TAB_LIVE).findViewById(R.id.swipeLayout);
        liveSwipeLayout.setColorSchemeResources(R.color.swipe_refresh);

        liveList = (PullToRefreshListView) pages.get(TAB_LIVE).findViewById(R.id.PullToRefreshListView);
        videoList = (PullToRefreshListView) pages.get(TAB_VIDEO).findViewById(R.id.PullToRefreshListView);


        liveList.setShowIndicator(false);
        liveList.setPullToRefreshOverScrollEnabled(false);
        liveList.setMode(PullToRefreshBase.Mode.g);
        // Sets the bottom footer labels used while loading more.
        styleLoadMoreFooter(liveList);
        liveList.setAdapter(liveAdapter);
        //上拉加载更多监听
        liveList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                // The flag and page are both set before loadLiveMatches, which reads livePage into
                // its params. Example: after a refresh loads page 0, this pull requests page 1 and
                // its rows are appended.
                liveLoadingMore = true;

                livePage++;
                loadLiveMatches();
            }
        });

        videoList.setShowIndicator(false);
        videoList.setPullToRefreshOverScrollEnabled(false);
        videoList.setMode(PullToRefreshBase.Mode.g);
        videoList.setAdapter(videoAdapter);
        styleLoadMoreFooter(videoList);
        //上拉加载更多监听
        videoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                // Same steps as the live list; both fields change before loadVideoMatches builds
                // its params.
                videoPage++;
                videoLoadingMore = true;
                loadVideoMatches();
            }
        });

        videoSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setRefreshing(true) is posted, so it runs from the view's message queue after
                // this callback returns rather than inside it.
                videoSwipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSwipeLayout.setRefreshing(true);
                    }
                });
                // Page 0 with the flag cleared makes parseVideoMatches replace the adapter data
                // instead of appending to it.
                videoPage = 0;
                videoLoadingMore = false;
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
                // Resets the live list to its first page so parseLiveMatches replaces the current
                // rows.
                livePage = 0;
                liveLoadingMore = false;
                loadLiveMatches();
            }
        });

        liveList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 列表滚动到顶部时才允许下拉刷新
                int top = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                // Swipe refresh is allowed only at the very top, where item 0 is first and its top
                // edge is not above the list. Example: item 0 scrolled up 5 px gives top -5 and
                // disables refresh, while an empty list counts as top 0 and enables it.
                liveSwipeLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
            }
        });

        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 列表滚动到顶部时才允许下拉刷新
                int top = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                // Same top-of-list rule, applied to the video swipe layout.
                videoSwipeLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
            }
        });

        // The pager needs its adapter before setCurrentItem runs below.
        setupViewPager();

        // Here currentTab already equals the index, so selectTab colors the same tab twice and the
        // selected color wins. The true argument then calls autoRefresh on the live swipe layout.
        selectTab(currentTab, true);

        // false skips the page scroll animation.
        viewPager.setCurrentItem(currentTab, false);

        setRightVisible(false);
        setMiddleImage(R.mipmap.game_image_game);
    }

    /**
     * 样式化更多加载提示
     */
    private void styleLoadMoreFooter(PullToRefreshListView listView) {
        listView.setMode(PullToRefreshBase.Mode.g);

        listView.setMode(PullToRefreshBase.Mode.g);
        // getLoadingLayoutProxy(false, true) takes only the end loading layout, so these labels go
        // on the bottom load-more footer and not the header.
        ILoadingLayout loadingLayout = listView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载更多的数据");
        loadingLayout.setRefreshingLabel("正在加载更多的数据...");
        loadingLayout.setReleaseLabel("释放加载更多的数据");
    }

    @Override
    public void setListeners() {
        // Requests both tabs at once with their current page counters, so each list can fill even
        // before its page is shown.
        loadLiveMatches();
        loadVideoMatches();
    }

    private void setupViewPager() {
        // Serves the prebuilt views from pages. instantiateItem returns the view itself as the
        // page key, which is why isViewFromObject can compare by identity.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the cached view so a later instantiateItem can add it again without it
                // still having a parent.
                container.removeView(pages.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        };

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe only recolors the tabs. It passes false, so the newly shown list is not
                // refreshed; tab taps refresh through TabClickListener instead.
                selectTab(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
    }

    private void selectTab(int index, boolean doRefresh) {
        // The previous tab gets color_match_list_title_pre and the new one
        // color_match_list_title_nor. This must happen before currentTab is overwritten at the
        // end, or the old tab would keep the selected color.
        tabs[currentTab].setTextColor(getResources().getColor(R.color.color_match_list_title_pre));
        tabs[index].setTextColor(getResources().getColor(R.color.color_match_list_title_nor));
        if (doRefresh) {
            if (index == TAB_VIDEO) {
                videoSwipeLayout.autoRefresh();
            } else if (index == TAB_LIVE) {
                liveSwipeLayout.autoRefresh();
            }
        }
        currentTab = index;
    }

    private void loadLiveMatches() {
        HashMap<String, String> params = new HashMap<>();
        // Both counters go out as strings; page is zero-based and size is 10.
        params.put("page", String.valueOf(livePage));
        params.put("size", String.valueOf(livePageSize));
        // Fixed status and type values that set this request apart from the video request on the
        // same URL.
        params.put("status", "3");
        params.put("type", "0");

        String url = ApiUrls.MATCH_LIST_URL;

        // A plain CommonCallback, so this request has no onCache hook, unlike the video one.
        HttpUtils.request(url, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            private void handleResult(String s) {

                // 请求加载成功,解析数据
                if (s != null) {

                    parseLiveMatches(s);
                } else {

                    // A null body gets the same no-live toast as an empty result.
                    ToastUtils.showToast(RaceListActivity.this, RaceListActivity.this.getResources().getString(R.string.competition_no_live));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                // The toast appears only when the device reports no network; other errors show
                // nothing beyond the rollback below.
                if (!NetworkUtils.isNetworkAvailable(RaceListActivity.this)) {
                    ToastUtils.showToast(RaceListActivity.this, RaceListActivity.this.getResources().getString(R.string.network_unreachable_title));
                }

                // Undoes the increment from the pull. Example: page 2 fails, livePage returns to
                // 1, and the next pull asks for page 2 again. A failed refresh at page 0 is left
                // alone.
                if (liveLoadingMore && livePage > 0) {
                    livePage--;
                }
                if (liveList != null) {
                    liveList.j();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                // 取消加载，则隐藏更多加载进度条
                if (liveList != null) {
                    liveList.j();
                }
            }

            @Override
            public void onFinished() {
                // The swipe indicator is cleared whatever the outcome. The load-more list gets j()
                // from parseLiveMatches, onError or onCancelled.
                liveSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 处理直播赛事数据返回
     */
    private void parseLiveMatches(String result) {
        try {
            // 判断字符串是否返回了有效数据
            if (StringUtils.isNotEmpty(result)) {

                JSONObject object = null;
                object = new JSONObject(result);

                // Only code 1 is handled; any other code skips parsing and shows no toast.
                if (object.getInt("code") == 1) {

                    HttpRespObjectEntity<ContentMoreMatchEntity> httpRespObjectEntity = JsonParser.fromJson(result, new TypeToken<HttpRespObjectEntity<ContentMoreMatchEntity>>() {
                    }.getType());
                    // A null getData() throws into the catch below, which shows the no-live toast.
                    List<RaceDetailEntity> contents = httpRespObjectEntity.getData().getContent();
                    if (contents != null && contents.size() > 0) {
                        // The adapter receives the whole data object, not just the content list,
                        // in both branches.
                        if (liveLoadingMore) {
                            // 上拉加载更多
                            liveAdapter.appendData(httpRespObjectEntity.getData());

                        } else {
                            // 一般成功
                            liveAdapter.setData(httpRespObjectEntity.getData());
                        }

                    } else {
                        // An empty page leaves the adapter unchanged, whether it came from a
                        // refresh or a load-more.
                        ToastUtils.showToast(RaceListActivity.this, RaceListActivity.this.getResources().getString(R.string.competition_no_live));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(RaceListActivity.this, RaceListActivity.this.getResources().getString(R.string.competition_no_live));
        } finally {
            // Runs 500 ms later on every path through the try, including the catch. liveList is
            // checked again inside because the runnable runs after this method has returned.
            liveList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (liveList != null) {
                        liveList.j();
                    }
                }
            }, 500);

        }


    }

    private void loadVideoMatches() {
        HashMap<String, String> params = new HashMap<>();
        // Same paging parameters as the live request.
        params.put("page", String.valueOf(videoPage));
        params.put("size", String.valueOf(videoPageSize));
        // Fixed status and type values for the video list, sent to the same URL as the live
        // request.
        params.put("status", "2");
        params.put("type", "2");

        String url = ApiUrls.MATCH_LIST_URL;

        // CacheCallback lets the request ask about cached copies; shouldUseCache always answers
        // false, so each one is declined.
        HttpUtils.request(url, params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return shouldUseCache(s);
            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            private boolean shouldUseCache(String s) {
                // 不使用缓存数据
                return false;
            }

            private void handleResult(String s) {

                // 请求加载成功,解析数据
                if (s != null) {

                    // Unlike the live request, a null body here shows no toast.
                    parseVideoMatches(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (!NetworkUtils.isNetworkAvailable(RaceListActivity.this)) {

                    ToastUtils.showToast(RaceListActivity.this, RaceListActivity.this.getResources().getString(R.string.network_unreachable_title));
                }

                // Same rollback as the live list: only a failed load-more above page 0 steps back.
                if (videoLoadingMore && videoPage > 0) {
                    videoPage--;
                }
                if (videoList != null) {
                    videoList.j();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                // 取消加载，则隐藏更多加载进度条
                if (videoList != null) {
                    videoList.j();
                }
            }

            @Override
            public void onFinished() {
                // Clears the video spinner after success, error or cancel alike.
                videoSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 处理点播赛事数据返回
     */
    private void parseVideoMatches(String result) {
        try {
            // 判断字符串是否返回了有效数据
            if (StringUtils.isNotEmpty(result)) {

                JSONObject object = null;
                object = new JSONObject(result);

                // Only code 1 is parsed; any other code falls straight to the finally block.
                if (object.getInt("code") == 1) {

                    final HttpRespObjectEntity<ContentMoreMatchEntity> httpRespObjectEntity = JsonParser.fromJson(result, new TypeToken<HttpRespObjectEntity<ContentMoreMatchEntity>>() {
                    }.getType());

                    List<RaceDetailEntity> contents = httpRespObjectEntity.getData().getContent();
                    if (contents != null && contents.size() > 0) {
                        // Appends on load-more and replaces otherwise, passing the whole data
                        // object.
                        if (videoLoadingMore) {
                            // 上拉加载更多
                            videoAdapter.appendData(httpRespObjectEntity.getData());

                        } else {
                            // 一般成功
                            videoAdapter.setData(httpRespObjectEntity.getData());
                        }

                    } else {
                        // An empty page shows the no-more-data toast, which fits a pull past the
                        // last page; the adapter keeps its rows.
                        ToastUtils.showToast(RaceListActivity.this, RaceListActivity.this.getResources().getString(R.string.no_more_data));
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures here are only logged and show no toast.
            e.printStackTrace();
        } finally {

            // Same delayed j() call as the live list, 500 ms after parsing.
            videoList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoList != null) {
                        videoList.j();
                    }
                }
            }, 500);
        }

    }

    /**
     * A tap resets that tab's page counter, jumps to its page without animation and calls
     * autoRefresh on its swipe layout. When the page actually changes, setCurrentItem fires
     * onPageSelected, which recolors the tabs.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_comp_live:
                    livePage = 0;
                    viewPager.setCurrentItem(TAB_LIVE, false);
                    liveSwipeLayout.autoRefresh();
                    break;
                case R.id.tv_comp_video:
                    videoPage = 0;
                    viewPager.setCurrentItem(TAB_VIDEO, false);
                    videoSwipeLayout.autoRefresh();
                    break;
            }
        }
    }
}
