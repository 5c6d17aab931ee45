/*
 * Shows mall goods in a two-column grid that is fetched page by page, with pull-to-refresh,
 * load-more on scroll, and buttons for back, coins and orders. The BaseActivity hooks create the
 * adapter, bind views, configure the grid and attach listeners. onResume and pull-to-refresh reset
 * page to zero and call loadGoods, which requests that page. handleResult then parses the JSON,
 * replaces or appends the list and advances page. The page field is shared state: it picks the
 * next request, filters stale responses and only moves forward once a parsed page has been
 * applied.
 */
package com.ralreren.albatross.activity.mall.goods;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.mall.ProductListAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.custom.view.SpaceItemDecoration;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.goods.GoodsEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;

import org.xutils.common.Callback;

import java.util.HashMap;

public class GoodsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private final String TAG = "GoodsListActivity";
    private RecyclerView productList;
    private ImageView backButton, coinsButton, ordersButton;
    private ProductListAdapter goodsAdapter;
    private final int PAGE_SIZE = 20;
    /**
     * Zero-based index of the next page to request; incremented only after a response with content
     * is applied and reset to 0 by resetPage.
     */
    private int page = 0;
    /**
     * Taken from the last applied response; false until the first page arrives, so a load-more
     * before then ends the list.
     */
    private boolean hasNext;

    private AutoSwipeRefreshLayout swipeLayout;

    @Override
    public void handleArguments(Bundle bundle) {
        // The loading indicator stays up until onFinished of the first request dismisses it.
        showLoading();
        setUseTitleBar(false);
        // Created with no data here because initData2 and initListeners configure this same
        // instance.
        goodsAdapter = new ProductListAdapter(this, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall_goods_cell;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        coinsButton = (ImageView) findViewById(R.id.coins);
        ordersButton = (ImageView) findViewById(R.id.orders);
        productList = (RecyclerView) findViewById(R.id.products);
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        getLayoutInflater().inflate(R.layout.view_loading, (ViewGroup) productList.getParent(), false);
        goodsAdapter.setLoadMoreView(new CustomLoadMoreView());
        View emptyView = getLayoutInflater().inflate(R.layout.activity_empty, (ViewGroup) productList.getParent(), false);
        goodsAdapter.setEmptyView(emptyView);

        // Two items per row.
        productList.setLayoutManager(new GridLayoutManager(this, 2));
        // Spacing of 8 dp converted to pixels for the current screen density.
        productList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dip2px(this, 8.0F)));
        productList.setAdapter(goodsAdapter);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        coinsButton.setOnClickListener(this);
        ordersButton.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        goodsAdapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.orders:
                ActivityNavigator.goToOrders(this);
                break;
            case R.id.coins:
                ActivityNavigator.goToCoins(this);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void loadGoods() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", String.valueOf(page));
        parmas.put("size", String.valueOf(PAGE_SIZE));
        // Captures the page this request is for, so onSuccess can compare it with page when the
        // response arrives.
        final int requestedPage = page;
        HttpUtils.request(ApiUrls.productsUrl, parmas, new Callback.CommonCallback<String>() {
            // Per-request flag set in onError and read in onFinished to choose between
            // loadMoreFail and loadMoreComplete.
            boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                LogOut.i(TAG, "getData::result::" + result);
                // A response for a page other than the current one is stale, for example after a refresh.
                if (StringUtil.isNotEmpty(result) && requestedPage == page) {
                    handleResult(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                NetworkUtils3.showNetworkError(GoodsListActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the loading indicator
                // and refresh spinner stop in each case.
                dismissLoading();
                swipeLayout.setRefreshing(false);
                if (hasError) {
                    goodsAdapter.loadMoreFail();
                } else {
                    goodsAdapter.loadMoreComplete();
                }
            }
        });
    }

    private void handleResult(final String result) {
        HttpRespObjectEntity<CommonEntity<GoodsEntity>> respEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<GoodsEntity>>>() {
        }.getType());
        // If any level is null, page and hasNext stay unchanged, so the next load-more requests
        // the same page again.
        if (respEntity != null && respEntity.getData() != null && respEntity.getData().getContent() != null) {
            hasNext = respEntity.getData().getHasNext();
            // Example: after a refresh, page 0 replaces the list and page becomes 1; scrolling
            // then fetches page 1, which is appended, and page becomes 2.
            if (page == 0) {
                goodsAdapter.setNewData(respEntity.getData().getContent());
            } else {
                goodsAdapter.addData(respEntity.getData().getContent());
            }
            page++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads from page 0 every time the activity comes to the foreground, including
        // the first time it is shown.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        resetPage();
        loadGoods();
    }

    private void resetPage() {
        page = 0;
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while the delayed load-more is pending, so a refresh cannot
        // reset page in between; it is re-enabled when the runnable runs, not when the request
        // finishes.
        swipeLayout.setEnabled(false);
        productList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNext) {
                    loadGoods();
                } else {
                    // With no further pages, the adapter shows its end-of-list state instead of
                    // requesting again.
                    goodsAdapter.loadMoreEnd();
                }
                swipeLayout.setEnabled(true);
            }
        }, 100L);
    }
}
