/*
 * Shows the logged-in user's orders in a RecyclerView, loading pages of 20 with pull-to-refresh
 * and load-more. A refresh, started automatically in initData2 or by pulling down, increments
 * loadGeneration, resets currentPage to 0 and calls loadOrders. loadOrders sends the user id, page
 * and size, and passes a non-empty reply to parseOrders. parseOrders replaces the list on page 0,
 * appends on later pages, stores hasNext and advances currentPage. Load-more requests reuse
 * loadOrders while hasNext is true. currentPage, hasNext and loadGeneration are shared between
 * these callbacks.
 */
package com.ralreren.albatross.activity.mall.order;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.mall.order.OrdersListAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.LoadMoreView;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.order.OrderEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 订单
 */
public class OrdersListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private final String logTag = "OrdersListActivity";

    /**
     * 加载完成为false
     */
    private boolean hasNext;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private AutoSwipeRefreshLayout swipeLayout;
    private OrdersListAdapter adapter;

    /**
     * 页尺寸
     */
    private final int pageSize = 20;
    /**
     * 当前页号
     */
    private int currentPage = 0;
    /**
     * 刷新代数，每次下拉刷新加一，用于丢弃之前发出的请求的回复
     */
    private int loadGeneration = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_orders;
    }

    @Override
    public void handleArguments(Bundle args) {
        // Kept for setupAdapter, which inflates the empty view and the loading view from it.
        inflater = LayoutInflater.from(this);
        adapter = new OrdersListAdapter(this);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.orders);
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_layout);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText(getString(R.string.orders_title));
        setRightVisible(false);

        // set data
        setupAdapter();

        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);

        // 自动刷新
        swipeLayout.autoRefresh();
    }

    /**
     * 设置Adapter
     */
    private void setupAdapter() {
        inflater.inflate(R.layout.view_loading, (ViewGroup) recyclerView.getParent(), false);
        adapter.setLoadMoreView(new LoadMoreView());
        // The adapter shows this view when it holds no orders.
        View emptyView = inflater.inflate(R.layout.empty_orders_list, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        swipeLayout.setOnRefreshListener(this);
    }


    private void loadOrders() {
        // 设置参数
        HashMap<String, String> args = new HashMap<>();
        UserCenterPrefs userCenterPrefs = UserCenterPrefs.getInstance(this);
        // The request uses the user id stored in the local account preferences.
        args.put("user_id", userCenterPrefs.getUserId());
        args.put("page", String.valueOf(currentPage));
        args.put("size", String.valueOf(pageSize));
        // Records the generation current when the request is sent, so a later refresh can make
        // this reply stale.
        final int generation = loadGeneration;

        HttpUtils.get(ApiUrls.ordersUrl, args, new Callback.CommonCallback() {

            // A fresh flag for each request, read in onFinished to choose between failed and
            // completed load-more states.
            boolean loadFailed = false;

            @Override
            public void onSuccess(Object o) {
                // A reply to a request sent before the latest refresh is dropped.
                if (generation != loadGeneration) {
                    return;
                }

                // 解析结果
                parseResult((String) o);
            }

            public void parseResult(String result) {
                LogOut.i(logTag, "getData::onSuccess::result::" + result);

                if (StringUtil.isNotEmpty(result)) {
                    // An empty reply skips parsing. onFinished still marks the load-more as
                    // complete.
                    parseOrders(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogOut.i(logTag, "getData::onError" + throwable);
                NetworkUtils3.checkNetwork(OrdersListActivity.this);
                loadFailed = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // This runs for stale replies too. It always stops the refresh spinner and ends
                // the pending load-more.
                swipeLayout.setRefreshing(false);
                if (loadFailed) {
                    adapter.loadMoreFail();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 解析订单
     *
     * @param result
     */
    private void parseOrders(String result) {
        HttpRespObjectEntity<CommonEntity<OrderEntity>> respObject = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<OrderEntity>>>() {
        }.getType());
        // A missing body or a total of 0 only shows the "暂无订单" toast. currentPage stays the same,
        // so the next request asks for the same page.
        if (respObject != null && respObject.getData() != null && respObject.getData().getTotal() > 0) {
            List<OrderEntity> orderEntities = respObject.getData().getContent();
            if (orderEntities != null && orderEntities.size() > 0) {

                // hasNext changes only when this page has content. If the total is above zero but
                // the content is empty, the previous hasNext is kept.
                hasNext = respObject.getData().getHasNext();

                // Trace: a refresh loads page 0, replaces the list and moves currentPage to 1. The
                // next load-more then sends page=1, appends those rows and moves currentPage to 2.
                if (currentPage == 0) {
                    adapter.setNewData(orderEntities);
                } else {
                    adapter.addData(orderEntities);
                }
            }

            // This advances even when the content list was empty, as long as the total is above
            // zero.
            currentPage++;
        } else {
            ToastUtils.show(this, "暂无订单");
        }
    }

    @Override
    public void onRefresh() {
        // Incrementing before resetting the page means any reply still on its way from an earlier
        // request is ignored when it arrives.
        loadGeneration++;
        resetPage();
        loadOrders();
    }


    /**
     * 重置页码
     */
    private void resetPage() {
        currentPage = 0;
    }


    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled for the 100 ms delay and enabled again when the delayed step
        // runs.
        swipeLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // hasNext comes from the last parsed page. When it is false, loadMoreEnd marks the
                // end of the list instead of sending another request.
                if (hasNext) {
                    loadOrders();
                } else {
                    adapter.loadMoreEnd();
                }
                swipeLayout.setEnabled(true);
            }
        }, 100);
    }
}
