/*
 * Shows one paged news list with pull-down refresh through an AutoSwipeRefreshLayout and bottom
 * load-more through a PullToRefreshListView. The activity is its own swipe listener: onRefresh
 * resets page to 0 and clears loadingMore, while the list's b callback sets loadingMore and raises
 * page, and both then call loadNews. loadNews sends page, a page size of 10 and a fixed type to
 * the news list URL. parseNews then appends or replaces the adapter rows according to loadingMore.
 * initViews relies on findViews having already assigned swipeLayout and newsList.
 */
package com.ralreren.albatross.activity.race;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.adapter.compertition.CompertitionMoreNewsAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.compertition.ContentMoreNewsEntity;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.HashMap;

public class RaceNewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private CompertitionMoreNewsAdapter newsAdapter;

    private PullToRefreshListView newsList;

    /**
     * Zero-based page for the next request; onError steps it back when a load-more fails.
     */
    private int page = 0;
    private int pageSize = 10;

    //是否正在加载更多
    private boolean loadingMore = false;
    /**
     * Found in findViews and used by onRefresh, onFinished and the scroll listener.
     */
    private AutoSwipeRefreshLayout swipeLayout;

    @Override
    public void initData2(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.comp_news_list_more;
    }

    @Override
    public void findViews() {
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        // Pull-down refresh goes to this activity's own onRefresh.
        swipeLayout.setOnRefreshListener(this);
        newsList = (PullToRefreshListView) findViewById(R.id.PullToRefreshListView);


        newsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                // Both fields change before loadNews reads page into its params. Example: once
                // page 0 has loaded, this pull requests page 1 and its rows are appended.
                loadingMore = true;
                page++;
                // An exception thrown while starting the request is only logged.
                try {
                    loadNews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        newsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 列表滚动到顶部时才允许下拉刷新
                int top = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                // Swipe refresh is allowed only when item 0 is first and its top edge is not above
                // the list; an empty list counts as top 0.
                swipeLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
            }
        });
        setRightVisible(false);
    }

    @Override
    public void onRefresh() {
        // setRefreshing(true) is posted, so it runs from the view's queue after this callback
        // returns.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // Page 0 with the flag cleared makes parseNews replace the rows instead of appending.
        page = 0;
        loadingMore = false;
        try {
            loadNews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews(LayoutInflater inflater) {

        setMiddleText(getString(R.string.compertion_news));

        newsAdapter = new CompertitionMoreNewsAdapter(this);
        newsList.setAdapter(newsAdapter);
        newsList.setShowIndicator(false);
        newsList.setPullToRefreshOverScrollEnabled(false);
        styleLoadMoreFooter(newsList);
        // Needs newsList and swipeLayout from findViews, since both are used here.
        swipeLayout.autoRefresh();
    }

    /**
     * 样式化更多加载提示
     */
    private void styleLoadMoreFooter(PullToRefreshListView listView) {
        listView.setMode(PullToRefreshBase.Mode.g);
        // Only the end loading layout gets these labels, so they show on the bottom footer and not
        // the header.
        ILoadingLayout loadingLayout = listView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载更多的数据");
        loadingLayout.setRefreshingLabel("正在加载更多的数据...");
        loadingLayout.setReleaseLabel("释放加载更多的数据");
    }

    @Override
    public void setListeners() {

    }

    private void loadNews() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        // A fixed type value sent with every page.
        params.put("type", "-1");

        String url = ApiUrls.NEWS_LIST_URL;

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

                    parseNews(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                // 加载更多失败，回退页码
                if (loadingMore && page > 0) {
                    page--;
                }

                // The toast appears only when the device reports no network.
                if (!NetworkUtils.isNetworkAvailable(RaceNewsActivity.this)) {

                    ToastUtils.showToast(RaceNewsActivity.this, RaceNewsActivity.this.getResources().getString(R.string.network_unreachable_title));
                }

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                // 取消加载，则隐藏更多加载进度条
                if (newsList != null) {
                    newsList.j();
                }
            }

            @Override
            public void onFinished() {

                // Runs after success, error or cancel, so the j() call and the spinner reset
                // happen even when parseNews is never reached.
                if (newsList != null) {
                    newsList.j();
                }

                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 处理新闻数据返回
     */
    private void parseNews(String result) {
        try {
            // 判断字符串是否返回了有效数据
            if (StringUtils.isNotEmpty(result)) {

                // No code check is made here. A null getData() throws into the catch and leaves
                // the list unchanged.
                HttpRespObjectEntity<ContentMoreNewsEntity> httpRespObjectEntity = JsonParser.fromJson(result, new TypeToken<HttpRespObjectEntity<ContentMoreNewsEntity>>() {
                }.getType());

                // Appends on load-more and replaces otherwise; an empty content list is passed on
                // in either case.
                if (loadingMore) {
                    // 上拉加载更多
                    newsAdapter.appendData(httpRespObjectEntity.getData().getContent());
                } else {
                    // 一般成功
                    newsAdapter.setData(httpRespObjectEntity.getData().getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Calls j() again 500 ms later on every path through the try; newsList is rechecked
            // because the runnable runs after this method returns.
            newsList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (newsList != null) {
                        newsList.j();
                    }
                }
            }, 500);
        }
    }


}
