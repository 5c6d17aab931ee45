/*
 * Shows a paged grid of moments for the event whose id comes from the host OperatedEventActivity,
 * sorted LATEST or HOTTEST according to the "type" argument. A swipe-down refresh or a posted
 * ActivitiesEntity event resets page to 0 and calls fetchActivities, and a pull-up at the end
 * increments page and fetches again. fetchActivities cancels any earlier request and records the
 * cached or network body in its callback. onFinished parses that body with handleResponse unless
 * an error or cancel occurred, in which case onError decides what to show. handleResponse merges
 * each page into the activities list shared with the grid adapter, and toggleLike swaps one item
 * for the server's updated copy.
 */
package com.ralreren.albatross.fragment.event;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.event.OperatedEventActivity;
import com.ralreren.albatross.adapter.event.ActivitiesGridAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.event.ListTouchHelper;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.entity.community.MomentCache;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LocalCache;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

public class EventFragment extends EventBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private AutoSwipeRefreshLayout refreshLayout;
    private PullToRefreshGridView gridView;
    private ActivitiesGridAdapter adapter = null;
    private List<ActivitiesEntity> activities = new ArrayList<>();
    /**
     * Replaced by loadArguments; an unknown type keeps LATEST.
     */
    private String orderType = "LATEST";
    /**
     * Zero-based page index: a response for page 0 replaces the list, and any later page appends
     * to it.
     */
    private int page = 0;
    private View emptyView;
    private ListTouchHelper touchHelper = new ListTouchHelper();
    /**
     * Holds the in-flight list request, so a new fetch or onDestroyView can cancel it.
     */
    private Callback.Cancelable request = null;
    private LocalCache cache = LocalCache.get(App.instance);

    /**
     * Type 0 gives the LATEST order and 1 gives HOTTEST; see loadArguments.
     */
    public static EventFragment newInstance(int type) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_event, null);
    }

    @Override
    public void bindViews(View view) {
        refreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gridview);
        // The grid handles only pull-up paging; pulling down from the top is left to the
        // SwipeRefreshLayout.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty_activities, refreshLayout, false);

        // The arguments (false, true) select the end-side loading layout, so these labels apply
        // only to the pull-up footer.
        ILoadingLayout loadingLayoutProxy = gridView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel(" 上拉加载更多内容");
        loadingLayoutProxy.setRefreshingLabel("正在加载...");
        loadingLayoutProxy.setReleaseLabel(" 释放加载更多的内容");
    }

    @Override
    public void loadArguments(Bundle bundle) {
        switch (bundle.getInt("type")) {
            case 0:
                orderType = "LATEST";
                break;
            case 1:
                orderType = "HOTTEST";
                break;
            default:
                break;
        }

    }

    @Override
    public void initViews(LayoutInflater inflater) {

    }

    @Override
    public void setListeners() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh stays enabled only while the first child's top is at or below 0,
                // meaning the grid is at its top. For example, a top of -40 means the first row is
                // partly scrolled off, so swipe refresh is disabled.
                int firstVisibleItemTop = 0;
                if (view != null && view.getChildCount() != 0) {
                    firstVisibleItemTop = view.getChildAt(0).getTop();
                }
                refreshLayout.setEnabled(firstVisibleItemTop >= 0);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes straight into activities, the same list the adapter
                // displays.
                ActivityNavigator.goToMomentDetails(getActivity(), activities.get(position).getId());
            }
        });
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Advances before fetching, so the first pull-up asks for page 1.
                page++;
                fetchActivities();
            }
        });
        // Nothing else in this class calls fetchActivities during setup, so this refresh is the
        // path to the first load.
        refreshLayout.autoRefresh();
    }

    public void fetchActivities() {
        HashMap<String, String> queries = new HashMap<>();
        queries.put("type", String.valueOf(orderType));
        if (UserUtils.isLogin(getActivity())) {
            queries.put("user_id", UserUtils.getUserId(getActivity()));
        }
        queries.put("page", String.valueOf(page));
        // Pages hold 20 items each.
        queries.put("size", String.valueOf(20));
        // Cancelling the previous request makes its callback take onCancelled, whose errorOccurred
        // flag stops that stale body from being parsed in onFinished.
        if (request != null) {
            request.cancel();
        }
        request = HttpUtils.request(ApiUrls.lifeShowsUrlPrefix + ((OperatedEventActivity) getActivity()).getActivityId() + ApiUrls.momentsPath, queries, new Callback.CacheCallback() {
            private boolean errorOccurred = false;
            private String cachedJson = null;

            // Returning false leaves the cache untrusted, so xUtils still performs the network
            // request; the cached body is only kept as a fallback.
            @Override
            public boolean onCache(Object o) {
                return cacheResult((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                successResult((String) o);
            }

            public boolean cacheResult(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    cachedJson = result;
                }
                return false;
            }

            // A non-empty network body overwrites the cached one, so onFinished parses fresh data,
            // and the stored ACTIVITIES_CACHE temp files are deleted.
            public void successResult(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    cachedJson = result;
                    clearCache();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Setting the flag stops onFinished from parsing. The cached body, if any, is
                // shown instead, and the error view appears when there is none.
                errorOccurred = true;
                if (!NetworkUtils3.isNetworkConnected(getActivity())) {
                    showErrorView();
                }
                if (getActivity() != null) {
                    if (cachedJson != null) {
                        if (!TextUtils.isEmpty(cachedJson)) {
                            handleResponse(cachedJson);
                        }
                    } else {
                        showErrorView();
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                errorOccurred = true;
            }

            @Override
            public void onFinished() {
                // The refresh spinners stop in every outcome, including error and cancel.
                if (!errorOccurred && cachedJson != null) {
                    handleResponse(cachedJson);
                }
                refreshLayout.setRefreshing(false);
                gridView.onRefreshComplete();
            }
        });
    }


    /**
     * Only codes 1 and 2 count as success; any other code, or a body that fails to parse, shows
     * the empty view. The adapter is created lazily on the first non-empty page and is reused
     * afterwards.
     */
    private void handleResponse(String cachedJson) {
        HttpRespObjectEntity<CommonEntity<ActivitiesEntity>>
                result = GsonUtils.fromJson2
                (cachedJson, new TypeToken<HttpRespObjectEntity<CommonEntity<ActivitiesEntity>>>() {
                }.getType());
        if (result != null) {
            if (result.getCode() == 1 || result.getCode() == 2) {
                if (result.getData() != null && result.getData().getContent() != null) {
                    if (!result.getData().getContent().isEmpty()) {
                        ((OperatedEventActivity) getActivity()).enableScrollTransition();
                        if (adapter == null) {
                            activities.addAll(result.getData().getContent());
                            if (isAdded()) {
                                adapter = new ActivitiesGridAdapter(EventFragment.this, activities);
                                gridView.setAdapter(adapter);
                            }
                        } else {
                            if (page == 0) {
                                activities.clear();
                            }
                            activities.addAll(result.getData().getContent());
                            adapter.notifyDataSetChanged();
                        }
                        // hasNext decides whether pull-up paging stays available after this page.
                        if (result.getData().getHasNext()) {
                            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        } else {
                            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    } else {
                        // An empty page also disables pull-up loading. The empty view appears only
                        // while the adapter has no items; an empty page 0 clears the earlier items.
                        if (page == 0) {
                            activities.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        showEmptyView();
                    }
                } else {
                    showEmptyView();
                }
                // Code 2 also marks the host as joined, whether or not the page had content.
                if (result.getCode() == 2) {
                    ((OperatedEventActivity) getActivity()).setJoinedState();
                }
            } else {
                showEmptyView();
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * Does nothing unless the host reports the event as joinable, and sends logged-out users to
     * login. isLiked true sends PATCH and false sends DELETE to the favorites path of the moment
     * at position.
     */
    public void toggleLike(final boolean isLiked, final int position) {
        if (((OperatedEventActivity) getActivity()).isJoinable()) {
            if (UserUtils.isLogin(getActivity())) {
                HashMap<String, String> queries = new HashMap<>();
                // Each like request carries a uuid from DeviceUtils along with the user id.
                queries.put("uuid", String.valueOf(DeviceUtils.generateUuid()));
                queries.put("user_id", UserUtils.getUserId(getActivity()));
                HttpUtils.request(isLiked ? HttpMethod.PATCH : HttpMethod.DELETE, ApiUrls.momentDetailUrlPrefix + activities.get(position).getId() + ApiUrls.favoritesPath, queries, new Callback.CommonCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleLikeResponse((String) o);
                    }

                    public void handleLikeResponse(String result) {
                        LogUtils.log("~~~~~like onSuccess = " + result);
                        HttpRespObjectEntity<ActivitiesEntity> response = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<ActivitiesEntity>>() {
                        }.getType());
                        if (response != null) {
                            if (response.getCode() == 1) {
                                // Removing and re-inserting at the same index swaps in the
                                // server's copy without moving the other items.
                                activities.remove(position);
                                activities.add(position, response.getData());
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(getActivity(), "点赞失败,请重试");
                            }
                        } else {
                            ToastUtils.show(getActivity(), "点赞失败,请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Failures show a toast only while the network is connected; offline
                        // failures stay silent.
                        if (NetworkUtils3.isNetworkConnected(getActivity())) {
                            LogUtils.log("~~~~~like onError = " + throwable.toString());
                            ToastUtils.show(getActivity(), "点赞失败,请重试");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                ActivityNavigator.goToLogin(getActivity());
            }
        }
    }

    /**
     * EventBus delivers a posted ActivitiesEntity on the main thread; the entity itself is ignored
     * and the list reloads from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewMoment(ActivitiesEntity entity) {
        resetPage();
        fetchActivities();
    }

    /**
     * The swipe-down refresh also restarts from page 0, replacing the list once the response is
     * handled.
     */
    @Override
    public void onRefresh() {
        resetPage();
        fetchActivities();
    }

    private void resetPage() {
        page = 0;
    }

    /**
     * The empty view shows only while the adapter has no items, and pull-up paging is disabled.
     */
    private void showEmptyView() {
        ((TextView) emptyView.findViewById(R.id.tips1)).setText("还没有小伙伴参加活动");
        ((TextView) emptyView.findViewById(R.id.tips2)).setText("快来参加吧");
        gridView.setEmptyView(emptyView);
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Installs an adapter over the current list so the grid can fall back to the error view when
     * the list is empty. Skipped if the fragment is not attached.
     */
    private void showErrorView() {
        if (isAdded()) {
            adapter = new ActivitiesGridAdapter(EventFragment.this, activities);
            gridView.setAdapter(adapter);
            ((TextView) emptyView.findViewById(R.id.tips1)).setText("出现了一点小问题");
            ((TextView) emptyView.findViewById(R.id.tips2)).setText("请稍后再试");
            gridView.setEmptyView(emptyView);
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }


    @Override
    public boolean interceptTouch(MotionEvent ev) {
        // Touch interception is decided by ListTouchHelper against the inner GridView.
        return touchHelper.shouldIntercept(ev, gridView.getRefreshableView());
    }

    /**
     * Runs off the main thread: it reads the MomentCache JSON under ACTIVITIES_CACHE, deletes each
     * thumbnail file it lists, then removes the key. A file that fails to delete is logged, but
     * the key is still removed. The key stays if the entry or its file list is missing, and any
     * exception is only logged.
     */
    private void clearCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MomentCache cacheEntity = GsonUtils.fromJson2(cache.getString("ACTIVITIES_CACHE"), new TypeToken<MomentCache>() {
                    }.getType());
                    if (cacheEntity != null && cacheEntity.getTempFiles() != null) {
                        LogUtils.log("~~~~ cleanCache exist = " + cacheEntity.getTempFiles().size());
                        //先删除文件，然后删除缓存
                        for (ThumbnailImageBean entity : cacheEntity.getTempFiles()) {
                            if (!new File(entity.getThumbnailBaseUri()).delete()) {
                                LogUtils.log("~~~~ failed to delete = " + entity.getThumbnailBaseUri());
                            }
                        }
                        cache.remove("ACTIVITIES_CACHE");
                    }
                } catch (Exception e) {
                    LogUtils.log("~~~~ Exception = " + e.toString());
                }
            }
        }).start();
    }


    @Override
    public void onDestroyView() {
        // Cancels the in-flight list request before the views are torn down.
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();
    }
}
