/*
 * Shows the signed-in user's coin balance and a paged list of coin transactions, with
 * pull-to-refresh and load-more. A refresh resets the page counter, then fires two independent
 * requests: one for the balance and one for the first page of transactions. Each parsed
 * transactions page advances `pageIndex` and records `hasMore`. Load-more then requests the next
 * page or ends paging. `pageIndex`, `hasMore` and the shared `adapter` are touched from the
 * request callbacks, the refresh handler and the delayed load-more task. The swipe layout's
 * enabled state is switched off during load-more and back on when that load finishes.
 */
package com.ralreren.albatross.activity.mall.coin;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.mall.coins.CoinsDetailAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.coin.CoinsDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;

import org.xutils.common.Callback;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CoinsDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipe_layout)
    AutoSwipeRefreshLayout autoSwipeRefreshLayout;

    @BindView(R.id.conis_details)
    RecyclerView recyclerView;

    @BindView(R.id.personal_coins_count)
    TextView tvCoinsCount;

    @BindView(R.id.tv_exchange)
    TextView tvExchange;

    @BindView(R.id.tv_task)
    TextView tvTask;

    /**
     * Created with no data in `handleArguments`; it is attached to `recyclerView` only when the
     * first page (`pageIndex == 0`) parses, so before that the list shows no adapter at all.
     */
    private CoinsDetailAdapter adapter;
    /**
     * Zero-based page number sent as the "page" parameter; set to 0 by refresh and raised by one
     * after each page that parses.
     */
    private int pageIndex = 0;
    /**
     * Copied from the last parsed page's `getHasNext`; the delayed load-more task reads it to
     * decide whether to request again.
     */
    private boolean hasMore;

    @Override
    public void handleArguments(Bundle bundle) {
        adapter = new CoinsDetailAdapter(this, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coins_details;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData2(LayoutInflater layoutInflater) {
        setMiddleText(getString(R.string.coins_personal_title));
        setRightVisible(false);
        // Must run before the empty view is inflated below, since that reads `recyclerView`'s
        // parent.
        ButterKnife.bind(this);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // The parent is passed only for layout params; `false` keeps the view detached so the
        // adapter can own it.
        View emptyView = getLayoutInflater().inflate(R.layout.activity_empty, (ViewGroup) recyclerView.getParent(), false);
        View header = LayoutInflater.from(this).inflate(R.layout.coins_details_list_header, null);
        View footer = LayoutInflater.from(this).inflate(R.layout.coins_details_list_footer, null);
        adapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
        autoSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        autoSwipeRefreshLayout.startAutoRefresh();
    }

    @Override
    public void initListeners() {
        autoSwipeRefreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    @OnClick
    void exchange() {
        ActivityNavigator.goToCredits(this);
        AnalyticsUtil.trackEvent("app::coins::mall_entry");
    }

    @OnClick
    void doTask() {
        ActivityNavigator.goToGolfTask(this);
        AnalyticsUtil.trackEvent("app::coins::task_entry");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void requestCoinsBalance() {
        // The balance URL is built from the stored user id; errors show a network message and
        // leave the shown count unchanged.
        HttpUtils.request(String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(this).getUserId()), new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                parseBalance((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.showNetworkError(CoinsDetailsActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            public void parseBalance(String result) {
                LogOut.debug("getCoinsBalance::result::" + result);
                if (StringUtil.isNotEmpty(result)) {
                    Type type = new TypeToken<HttpRespObjectEntity<String>>() {
                    }.getType();
                    HttpRespObjectEntity<String> entity = GsonUtils.fromJson2(result, type);
                    if (entity != null && entity.getData() != null) {
                        int count = 0;
                        try {
                            // The balance arrives as text and is truncated, not rounded, e.g.
                            // "12.7" parses to 12.7f and becomes 12; a non-numeric value throws,
                            // and then neither the label nor the saved credit changes.
                            count = (int) Float.parseFloat(entity.getData());
                            tvCoinsCount.setText(String.valueOf(count));
                            UserCenterPrefs.getInstance(CoinsDetailsActivity.this).setCredit(count);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void loadTransactions() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Page size is fixed at 20, so page 2 asks for items 40 to 59 if the server pages by
        // offset `page × size`.
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(20));
        HttpUtils.request(String.format(ApiUrls.userTransactionsFormat, UserCenterPrefs.getInstance(this).getUserId()), params, new Callback.CommonCallback() {

            // Per-request flag, set only by `onError` and read in `onFinished` to pick the
            // adapter's fail or complete state.
            private boolean failed = false;

            @Override
            public void onSuccess(Object result) {
                handleTransactions((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
                NetworkUtils3.showNetworkError(CoinsDetailsActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This runs after success or error. It stops the refresh spinner and re-enables
                // the pull-to-refresh that `onLoadMoreRequested` disabled.
                autoSwipeRefreshLayout.setRefreshing(false);
                autoSwipeRefreshLayout.setEnabled(true);
                if (failed) {
                    adapter.loadMoreFail();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            public void handleTransactions(String result) {
                LogOut.debug("getCoinsTransactions::result::" + result);
                if (StringUtil.isNotEmpty(result)) {
                    parseTransactions(result);
                }
            }
        });
    }

    private void parseTransactions(String result) {
        // A `TypeToken` subclass keeps the nested generic type that erasure would otherwise lose,
        // so Gson can build the entries.
        Type type = new TypeToken<HttpRespObjectEntity<CommonEntity<CoinsDetailEntity>>>() {
        }.getType();
        HttpRespObjectEntity<CommonEntity<CoinsDetailEntity>> entity = GsonUtils.fromJson2(result, type);
        // If any level is null, nothing changes; `pageIndex` does not advance, so the next load
        // asks for the same page again.
        if (entity != null && entity.getData() != null && entity.getData().getContent() != null) {
            hasMore = entity.getData().getHasNext();
            // Page 0 replaces the list, so a refresh drops old rows; later pages are appended.
            if (pageIndex == 0) {
                recyclerView.setAdapter(adapter);
                adapter.setNewData(entity.getData().getContent());
            } else {
                adapter.addData(entity.getData().getContent());
            }
            // Advanced only after a parsed page, e.g. the first response moves it from 0 to 1, so
            // the next load sends "page" = 1.
            pageIndex++;
            if (!hasMore) {
                adapter.loadMoreEnd();
            }
        }
    }

    private void resetPage() {
        pageIndex = 0;
    }

    @Override
    public void onRefresh() {
        // The reset comes before `loadTransactions` so its request sends page 0 and the reply
        // replaces the list.
        resetPage();
        requestCoinsBalance();
        loadTransactions();
    }

    @Override
    public void onLoadMoreRequested() {
        // Block pull-to-refresh while the next page is being requested
        autoSwipeRefreshLayout.setEnabled(false);
        // After a 100 ms delay, the next page is requested only if `hasMore`. Otherwise load-more
        // is ended here, and refresh is re-enabled here too, since no request will reach
        // `onFinished` to do it.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    loadTransactions();
                } else {
                    adapter.loadMoreEnd();
                    autoSwipeRefreshLayout.setEnabled(true);
                }
            }
        }, 100);
    }
}
