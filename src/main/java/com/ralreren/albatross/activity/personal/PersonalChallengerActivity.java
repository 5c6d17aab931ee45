/*
 * Shows the user's challenge entries as a paged list inside a pull-to-refresh RecyclerView, with
 * an empty view when there is nothing to show. A refresh resets page to 0 and calls
 * loadChallengers. Scrolling near the end calls onLoadMoreRequested, which asks for the next page
 * only while the last response reported more pages. Each response goes through handleResponse,
 * which builds the adapter on first data via setupAdapter, or else replaces or appends rows
 * depending on page. The page and hasNext fields are shared by the request, the error path and the
 * paging listeners, so all of them must agree on their meaning.
 */
package com.ralreren.albatross.activity.personal;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.personal.ChallengeUserAdapter;
import com.ralreren.albatross.custom.AppLoadMoreView;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengeUserEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.StringUtil;

import org.xutils.common.Callback;

import java.util.List;

public class PersonalChallengerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.RequestLoadMoreListener{
    @BindView(R.id.swipeLayout)
    AutoSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.empty_image) ImageView emptyImage;
    @BindView(R.id.empty_text) TextView emptyText;
    @BindView(R.id.layout_empty_view) RelativeLayout layoutEmptyView;
    ChallengeUserAdapter adapter;
    /**
     * Holds the hasNext flag from the last successful page; onLoadMoreRequested reads it to choose
     * between fetching another page and ending load-more.
     */
    private boolean hasNext = false;
    /**
     * Zero-based index sent as the "page" parameter. onRefresh resets it to 0, load-more
     * increments it before requesting, and a failed later page decrements it again.
     */
    private int page = 0;


    @Override
    public void handleArguments(Bundle data) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_challenger;
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.autoRefresh();
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("我的挑战赛");
        setRightVisible(false);
        // The empty view stays visible until the first non-empty page arrives, when handleResponse
        // hides it.
        setEmptyViewVisible(true);
    }

    @Override
    public void initListeners() {
    }

    private void setEmptyViewVisible(boolean visible) {
        layoutEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载挑战赛列表数据
     */
    public void loadChallengers() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page",String.valueOf(page));
        // Every request asks for a fixed 20 items.
        params.put("size",String.valueOf(20));


        HttpUtils.request(ApiUrls.teachingChallengeUserUrl, params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            public void handleSuccess(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    handleResponse(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only a later page is rolled back. For example, if the request for page 2 fails,
                // page returns to 1, so the next load-more retries page 2 and the adapter shows
                // its failure footer; a failure on page 0 leaves page at 0.
                if (page > 0) {
                    page--;
                    if (adapter != null) adapter.loadMoreFail();
                }
                showErrorView();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error: it stops the spinner and re-enables
                // pull-to-refresh, which onLoadMoreRequested disabled.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        });
    }

    private void showErrorView() {
        // Rows already on screen are kept when a later request fails or comes back empty; only a
        // list with no data gives way to the empty view.
        if (adapter != null && adapter.getData().size() > 0) {
            return;
        }
        mSwipeRefreshLayout.setVisibility(View.GONE);
        layoutEmptyView.setVisibility(View.VISIBLE);
    }

    private void handleResponse(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {

                HttpRespObjectEntity<CommonEntity<TeachingChallengeUserEntity>> response = GsonUtils.fromJson2(result, new
                        TypeToken<HttpRespObjectEntity<CommonEntity<TeachingChallengeUserEntity>>>() {
                        }.getType());
                // Code 1 marks success; any other code, or a body that parses to null, falls into
                // the else branch.
                if (response != null && response.getCode() == 1) {
                    List<TeachingChallengeUserEntity> data = response.getData().getContent();
                    // An empty page on a later request puts the load-more footer into its end
                    // state; on page 0 the empty view appears when there are no rows.
                    if (data == null || data.size() == 0) {
                        if (page > 0 && adapter != null) adapter.loadMoreEnd();
                        showErrorView();
                        return;
                    }
                    setEmptyViewVisible(false);
                    // The adapter is reused only once setupAdapter has attached it. Page 0
                    // replaces all rows, as after a refresh, and later pages append to them.
                    if (adapter != null && mRecyclerView.getAdapter() != null) {
                        if (page == 0) {
                            adapter.setNewData(response.getData().getContent());
                        } else {
                            adapter.addData(response.getData().getContent());
                        }
                    } else {
                        setupAdapter(response.getData().getContent());
                    }

                    // Stores the server's flag for onLoadMoreRequested and marks the footer
                    // complete in both cases; the end state is set later, when a load-more finds
                    // hasNext false.
                    if (response.getData().getHasNext()) {
                        hasNext = true;
                        adapter.loadMoreComplete();
                    } else {
                        hasNext = false;
                        adapter.loadMoreComplete();
                    }
                } else {
                    // On a non-success code the current adapter is swapped for one built from null
                    // data, and then the error state is shown.
                    setupAdapter(null);
                    showErrorView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    /**
     * Builds a fresh adapter and attaches it. Load-more is requested once the list scrolls within
     * 4 items of its end.
     */
    private void setupAdapter(List<TeachingChallengeUserEntity> data) {
        adapter = new ChallengeUserAdapter(data);
        adapter.setLoadMoreView(new AppLoadMoreView());
        adapter.setAutoLoadMoreSize(4);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes handleResponse replace the rows rather than append to them.
        page = 0;
        loadChallengers();
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled while the next page is pending. It is re-enabled when that request
        // completes, or at once when there is no further page.
        mSwipeRefreshLayout.setEnabled(false);
        // The decision runs 100 ms later on the RecyclerView's message queue, not inside the
        // adapter's load-more callback.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNext) {
                    page++;
                    loadChallengers();
                } else {
                    // With no further page the footer switches to its end state, and refresh is
                    // re-enabled at once because no request will reach onFinished.
                    adapter.loadMoreEnd();
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        }, 100);
    }
}
