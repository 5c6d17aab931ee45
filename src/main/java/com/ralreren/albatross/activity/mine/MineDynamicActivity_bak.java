/*
 * Lists a user's moments in a PullToRefreshListView that supports both pull directions. The user
 * id comes from the "userId" extra or else from the cached login data, and the header is filled
 * from the cache when the user is logged in. requestList sends a GET through xUtils with the page,
 * page size and user id. Each success advances the page counter before parseResponse runs. The
 * isLoadingMore flag, set by the pull handlers, decides whether parsed items replace or extend the
 * adapter's data. The class is marked deprecated.
 */
package com.ralreren.albatross.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.SwipeBaseActivity;
import com.ralreren.albatross.adapter.mine.MineDynamicAdapter_bak;
import com.ralreren.albatross.custom.CircleImageView;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.user.DynamicPageEntity;
import com.ralreren.albatross.utils.CacheUtils;
import com.ralreren.albatross.utils.DialogUtils;
import com.ralreren.albatross.utils.StringUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的动态页面
 */
@Deprecated
public class MineDynamicActivity_bak extends SwipeBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView nickNameView;
    private CircleImageView headerImage;

    private PullToRefreshListView listView;
    private MineDynamicAdapter_bak adapter;

    private Context context;
    /**
     * Uses the runtime class name as the log tag.
     */
    private String TAG = getClass().getName();

    /**
     * Next page to request. It starts at 0, each successful response advances it, and a pull-down
     * resets it, so the first load sends 0 and the first pull-up sends 1.
     */
    private int page = 0;
    private int pageSize = 10;
    private String userId;

    private Dialog loadingDialog;
    private int loadedPages = 0;
    /**
     * False for the first load and after a pull-down, so parsed items replace the list. A pull-up
     * sets it true so items are appended.
     */
    private boolean isLoadingMore = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        context = this;
        userId = getIntent().getStringExtra("userId");
        // Falls back to the cached user_id, or an empty string, when the intent carries no id.
        if (userId == null) {
            userId = CacheUtils.getString(context, "file_user_data", "user_id", "");
        }
        adapter = new MineDynamicAdapter_bak(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_dynamic_activity_layout;
    }

    @Override
    public void findViews() {
        headerImage = (CircleImageView) findViewById(R.id.header_image_id);
        nickNameView = (TextView) findViewById(R.id.nick_name_id);
        listView = (PullToRefreshListView) findViewById(R.id.mine_dynamic_list_layout);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        setMiddleText(getString(R.string.mine_dynamic_title));
        loadingDialog = DialogUtils.createLoadingDialog(context);
        // The dialog is shown before the first request and is dismissed in onFinished.
        loadingDialog.show();

        setLeftVisible(true);

        initPullLabels();
        listView.setOnRefreshListener(this);
        listView.setPullToRefreshOverScrollEnabled(false);
        // Nickname and avatar come from the cache only when login_state is true; otherwise the
        // header keeps its layout defaults.
        if (CacheUtils.getBoolean(context, "file_user_data", "login_state", false)) {
            nickNameView.setText(CacheUtils.getString(context, "file_user_data", "nickname", ""));
            x.image().bind(headerImage, CacheUtils.getString(context, "file_user_data", "header_url", ""));
        }
        listView.setAdapter(adapter);

        requestList();
    }

    private void initPullLabels() {
        // BOTH enables pull-down (reload) and pull-up (next page). The proxies with (true, false)
        // and (false, true) address the header and the footer labels respectively.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout headerLayout = listView.getLoadingLayoutProxy(true, false);
        headerLayout.setPullLabel("下拉刷新");
        headerLayout.setRefreshingLabel("正在刷新...");
        headerLayout.setReleaseLabel("释放更新");

        ILoadingLayout footerLayout = listView.getLoadingLayoutProxy(false, true);
        footerLayout.setPullLabel("上拉加载");
        footerLayout.setRefreshingLabel("正在刷新...");
        footerLayout.setReleaseLabel("释放加载");
    }

    @Override
    public void setListeners() {
        headerImage.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view id falls to the default branch and returns, so clicks on the avatar and name
        // have no effect.
        switch (v.getId()) {
            default:
                return;
        }
    }

    private void requestList() {
        RequestParams params = new RequestParams(ApiUrls.USER_MOMENTS_URL);
        params.setAsJsonContent(true);
        // Cache entries are kept for 5 minutes: 1000 × 60 × 5 = 300000 ms.
        params.setCacheMaxAge(1000 * 60 * 5);
        params.addParameter("userid", userId);
        params.addParameter("page", page);
        params.addParameter("size", pageSize);

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // handleCache returns false, which tells xUtils not to trust the cached copy and
                // to continue with the network request.
                return handleCache(result);
            }

            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            public void handleResult(String result) {
                // The page advances before parsing, even if parsing later fails.
                page++;
                Log.i(TAG, getString(R.string.base_request_success_log));
                parseResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, getString(R.string.base_request_fail_log));
                // On error the indicator is stopped directly, and onFinished still closes the
                // loading dialog.
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.i(TAG, getString(R.string.base_request_cancel_log));
            }

            @Override
            public void onFinished() {
                Log.i(TAG, getString(R.string.base_request_finish_log));
                loadingDialog.dismiss();
            }

            public boolean handleCache(String result) {
                Log.i(TAG, getString(R.string.base_request_cache_log));
                return false;
            }
        });
    }

    private void parseResponse(String response) {

        try {
            // An empty response returns early, but the finally block still schedules the indicator
            // to stop.
            if (!StringUtils.isNotEmpty(response)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            // Only a response whose "code" is 1 reaches the adapter; any other code leaves the
            // list unchanged.
            if (jsonObject.getInt("code") == 1) {
                HttpRespObjectEntity<DynamicPageEntity> entity = JsonParser.fromJson(response,
                        new TypeToken<HttpRespObjectEntity<DynamicPageEntity>>() {
                        }.getType());
                if (isLoadingMore) {
                    adapter.addData(entity.getData().getContent());
                } else {
                    adapter.setData(entity.getData().getContent());
                }
                Log.i(TAG, "数据解析成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stopping the indicator 500 ms later via a posted Runnable lets the list update
            // first, and it happens on every path, including exceptions.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Shows the current time in abbreviated form as the last-updated label.
        String label = "上次更新于" + DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting the page and the flag before requesting makes the reply replace the list from
        // page 0.
        page = 0;
        isLoadingMore = false;
        requestList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Keeps the current page, which the last success already advanced, and marks the reply for
        // appending.
        isLoadingMore = true;
        requestList();
    }
}
