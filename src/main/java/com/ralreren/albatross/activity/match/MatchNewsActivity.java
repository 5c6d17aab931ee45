/*
 * Shows one paged news list: a swipe from the top reloads page 0 and replaces the adapter
 * contents, and a pull at the list bottom appends the next page. Both paths call loadNews, which
 * requests pageNumber and advances it on every delivered response. parseNewsResponse then replaces
 * or appends depending on isLoadingMore. initData2 uses the listView and swipeLayout fields that
 * initViews sets, and it opens the screen by asking the swipe layout to refresh.
 */
package com.ralreren.albatross.activity.match;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.match.MatchMoreNewsAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.match.ContentMoreNewsEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.HashMap;

import org.xutils.common.Callback;

/**
 * The activity is its own swipe-refresh listener; initViews registers it with the swipe layout.
 */
public class MatchNewsActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private AutoSwipeRefreshLayout swipeLayout;
    private PullToRefreshListView listView;
    private MatchMoreNewsAdapter adapter;
    /**
     * Zero-based next page to request; only onSuccess advances it and only onRefresh resets it to
     * 0.
     */
    private int pageNumber = 0;
    /**
     * Chooses append over replace in parseNewsResponse; a pull-up sets it to true and onRefresh
     * sets it back to false.
     */
    private boolean isLoadingMore = false;

    @Override
    public void handleArguments(Bundle arguments) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.match_more_news_list;
    }

    @Override
    public void initViews() {
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.PullToRefreshListView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                isLoadingMore = true;
                // This only catches exceptions thrown while building the request; failures
                // reported later arrive in the callback's onError.
                try {
                    loadNews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // With no children, the list counts as top 0. Swipe refresh stays enabled only
                // while the list's first row is visible and its top is not above the list edge.
                int topRowVerticalPosition =
                        (absListView == null || absListView.getChildCount() == 0) ?
                                0 : absListView.getChildAt(0).getTop();
                // Keeping the swipe layout disabled below the first row lets a downward drag
                // scroll the list instead of starting a refresh.
                swipeLayout.setEnabled(i == 0 && topRowVerticalPosition >= 0);
            }
        });
        setRightVisible(false);
    }

    @Override
    public void onRefresh() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // A refresh restarts from the first page and replaces the list instead of appending.
        pageNumber = 0;
        isLoadingMore = false;
        try {
            loadNews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText(getString(R.string.compertion_news));
        adapter = new MatchMoreNewsAdapter(this);
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        configureLoadMore(listView);
        // No load is started in initListeners, so this refresh request is what fills the list when
        // the screen opens.
        swipeLayout.autoRefresh();
    }

    private void configureLoadMore(PullToRefreshListView pulltoRefreshListView) {
        // Only pulling from the end is enabled; getLoadingLayoutProxy(false, true) puts the three
        // labels on the bottom footer alone.
        pulltoRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = pulltoRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多的数据");
        endLabels.setRefreshingLabel("正在加载更多的数据...");
        endLabels.setReleaseLabel("释放加载更多的数据");
    }

    @Override
    public void initListeners() {
    }

    private void loadNews() {

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("page", String.valueOf(pageNumber));
        // The page size is fixed at 20 items per request.
        param.put("size", String.valueOf(20));
        param.put("type", "-1");
        HttpUtils.request(ApiUrls.newsListUrl, param, new Callback.CacheCallback() {

            @Override
            public boolean onCache(Object result) {
                return false;
            }

            @Override
            public void onSuccess(Object result) {
                // The counter advances before parsing, even when the body is null or parsing
                // fails; after the page-0 response it is 1. onError and onCancelled leave it
                // alone, so a retry asks for the same page.
                pageNumber ++;
                String json = (String) result;
                if (json != null) {
                    parseNewsResponse(json);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!NetworkUtils3.isNetworkAvailable(MatchNewsActivity.this)) {
                    ToastUtils.show(MatchNewsActivity.this, getResources().getString(R.string.network_unreachable_title));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFinished() {
                // Closes the pull footer and stops the swipe spinner after every outcome, which is
                // why onError does not close the footer itself.
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Unlike the match list, no code field is checked; the whole body goes straight to Gson, and a
     * missing data object throws, which is caught and logged.
     */
    private void parseNewsResponse(String responses) {
        try {

            if (StringUtil.isNotEmpty(responses)) {
                HttpRespObjectEntity<ContentMoreNewsEntity> data = (HttpRespObjectEntity<ContentMoreNewsEntity>) GsonUtils
                        .fromJson2(responses, new TypeToken<HttpRespObjectEntity<ContentMoreNewsEntity>>() {
                        }.getType());

                if (isLoadingMore) {
                    adapter.appendItems(data.getData().getContent());
                }
                else {
                    // Replace mode passes null as the second argument; append mode passes only the
                    // content list.
                    adapter.replaceItems(data.getData().getContent(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The footer is closed again after 500 ms on every path, including exceptions.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }, 500);
        }
    }
}
