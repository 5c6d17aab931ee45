/*
 * Shows a paged grid of moments for the activity whose id the host ActivitiesActivity supplies,
 * loading each page over HTTP with a cached body as fallback. A swipe refresh sets page back to 0
 * and reloads, while a pull-up on the grid increments page and appends. Each response passes from
 * the loadActivities callback into showActivities, which parses the JSON, fills the shared
 * activities list the adapter reads, and either sets the grid's pull mode from hasNext or shows
 * the empty view. likeActivity swaps one item for the server's copy, and addNewMoment appends one
 * item received as an event. The host must be an ActivitiesActivity, since getActivity() is cast
 * to it throughout.
 */
package com.ralreren.albatross.fragment.activities;

import android.content.Intent;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.activities.ActivitiesActivity;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.adapter.activities.ActivitiesAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.activities.ActivitiesTouchHelper;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.user.UserUtils;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

public class ActivitiesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private AutoSwipeRefreshLayout swipeRefreshLayout;
    private PullToRefreshGridView gridView;
    private View emptyView;

    private ActivitiesAdapter adapter = null;
    /**
     * Single backing list shared with ActivitiesAdapter; a grid position is used directly as an
     * index into it by the click and like handlers.
     */
    private List<ActivitiesEntity> activities = new ArrayList<>();
    private ActivitiesTouchHelper touchHelper = new ActivitiesTouchHelper();

    /**
     * Sent as the "type" query parameter; stays "LATEST" unless applySortType maps a different
     * type.
     */
    private String sortType = "LATEST";   // 最新
    /**
     * Zero-based page index; when it is 0 a result replaces the list, any higher value makes the
     * result append.
     */
    private int page = 0;
    /**
     * Holds only the most recent load so onDestroyView can cancel it; like requests are not kept
     * here.
     */
    private Callback.Cancelable request = null;

    /**
     * The int is stored under "type" in the arguments; 0 and 1 are the values applySortType maps
     * to a sort order.
     */
    public static ActivitiesFragment newInstance(int type) {
        ActivitiesFragment fragment = new ActivitiesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_activities, null);
    }

    @Override
    public void initViews(View view) {
        swipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        gridView = (PullToRefreshGridView) view.findViewById(R.id.gridview);
        gridView.setMode(PullToRefreshBase.Mode.g);

        // Inflated with attachToRoot false, so it appears only once it is passed to setEmptyView.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty_activities, swipeRefreshLayout, false);
        // getLoadingLayoutProxy(false, true) selects only the end loading layout, so these labels
        // belong to the pull-up load-more gesture.
        final com.handmark.pulltorefresh.library.ILoadingLayout footLoadingLayout = gridView.getLoadingLayoutProxy(false, true);
        footLoadingLayout.setPullLabel(" 上拉加载更多内容");
        footLoadingLayout.setRefreshingLabel("正在加载...");
        footLoadingLayout.setReleaseLabel(" 释放加载更多的内容");
    }

    @Override
    public void applySortType(Bundle args) {
        // 0 gives "LATEST" and 1 gives "HOTTEST"; any other value leaves sortType as it was.
        switch (type) {
            case 0:
                sortType = "LATEST";
                break;

            case 1:
                sortType = "HOTTEST";
                break;
        }
    }

    @Override
    public void onLayoutInflated(LayoutInflater inflater) {

    }

    @Override
    public void bindListeners() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh only while the grid is scrolled to its top
                boolean enable = true;
                if (view != null && view.getChildCount() != 0) {
                    // getTop() >= 0 requires the first row to be fully visible: with the first
                    // row's top at -12 px, refresh stays disabled even though firstVisibleItem is
                    // 0.
                    enable = firstVisibleItem == 0 && view.getChildAt(0).getTop() >= 0;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes activities directly, the same list the adapter is built on.
                RaceRouter.openActivityDetail(getActivity(), activities.get(position).getId());
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // page is bumped before the request, so showActivities sees a non-zero page and
                // appends instead of replacing.
                page++;
                loadActivities();
            }
        });

        swipeRefreshLayout.a();
    }

    public void loadActivities() {
        HashMap<String, String> params = new HashMap<>();
        // Query carries the sort type, user_id only for a logged-in user, the current page and a
        // fixed page size of 20.
        params.put("type", String.valueOf(sortType));
        if (UserUtils.isLoggedIn(getActivity())) {
            params.put("user_id", UserUtils.getUserId(getActivity()));
        }
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(20));

        // The URL is the moments prefix, then the host's activity id, then the suffix; the
        // returned Cancelable replaces any earlier one in request.
        request = HttpUtils.getWithCache(ApiUrls.ACTIVITY_MOMENTS_PREFIX + ((ActivitiesActivity) getActivity()).getActivityId() + ApiUrls.ACTIVITY_MOMENTS_SUFFIX, params, new Callback.CacheCallback<String>() {
            // Per-request state: cache keeps the newest non-empty body seen, first from the cache
            // callback and then from the network, and hasError records whether onError already
            // handled rendering.
            private boolean hasError = false;
            private String cache = null;

            @Override
            public boolean onCache(String result) {
                if ((result != null) && (!TextUtils.isEmpty(result))) {
                    cache = result;
                }
                // Returning false still sends the network request, so a later non-empty onSuccess
                // body overwrites the cached one.
                return false;   // true: 信任缓存数据, 不在发起网络请求; false不信任缓存数据.
            }

            @Override
            public void onSuccess(String result) {
                if ((result != null) && (!TextUtils.isEmpty(result))) {
                    cache = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Setting hasError keeps onFinished from rendering cache a second time after this
                // method has dealt with it.
                hasError = true;
                if (!NetworkUtils.isConnected(getActivity())) {
                    showErrorState();
                }
                // When the fragment is still attached, a stale cached body is rendered if one
                // arrived before the failure; with no cached body the error state is shown.
                if (getActivity() != null) {
                    if (cache != null) {
                        if (!TextUtils.isEmpty(cache)) {
                            showActivities(cache);
                        }
                    } else {
                        showErrorState();
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // On success the list is rendered once here, using the network body or, if that
                // was empty, the cached one.
                if (!hasError && cache != null) {
                    showActivities(cache);
                }
                // Both refresh indicators are stopped whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
                gridView.j();
            }
        });
    }

    private void showActivities(String result) {

        // TypeToken carries the nested generic type so the parser builds the full envelope, not
        // raw maps.
        HttpRespObjectEntity<CommonEntity<ActivitiesEntity>> httpRespObjectEntity = JsonParser.fromJson(result, new TypeToken<HttpRespObjectEntity<CommonEntity<ActivitiesEntity>>>() {
        }.getType());
        if (httpRespObjectEntity != null) {
            // Codes 1 and 2 both count as success; code 2 additionally asks the host to update its
            // joined state below.
            if (httpRespObjectEntity.getCode() == 1 ||  httpRespObjectEntity.getCode() == 2) { // success
                if (httpRespObjectEntity.getData() != null && httpRespObjectEntity.getData().getContent() != null && !httpRespObjectEntity.getData().getContent().isEmpty()) {
                    ((ActivitiesActivity) getActivity()).enableTouchCallback();

                    // The adapter is created lazily on the first non-empty result and only while
                    // the fragment is attached; later results reuse it, clearing the list first
                    // only on page 0 so a refresh replaces and a load-more appends.
                    if (adapter == null) {
                        activities.addAll(httpRespObjectEntity.getData().getContent());
                        if (isAdded()) {
                            adapter = new ActivitiesAdapter(this, activities);
                            gridView.setAdapter(adapter);
                        }
                    } else {
                        if (page == 0) {
                            activities.clear();
                        }
                        activities.addAll(httpRespObjectEntity.getData().getContent());
                        adapter.notifyDataSetChanged();
                    }
                    // hasNext decides whether pull-up stays available; DISABLED stops further page
                    // requests until a refresh.
                    if (httpRespObjectEntity.getData().getHasNext()) {
                        gridView.setMode(PullToRefreshBase.Mode.g);
                    } else {
                        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    // An empty result on page 0 clears the stale items before the empty view is
                    // set; on later pages the loaded items are kept.
                    if (page == 0) {
                        activities.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    showEmptyState();
                }

                if (httpRespObjectEntity.getCode() == 2) {
                    ((ActivitiesActivity) getActivity()).updateJoinedState();
                }
            }  else {

                showEmptyState();
            }
        } else {

            showEmptyState();
        }
    }

    /**
     * Does nothing unless the host allows joining; a logged-out user is sent to the login screen
     * instead. enableLike picks PATCH to like and DELETE to unlike the item at position.
     */
    public void likeActivity(boolean enableLike, final int position) {
        if (((ActivitiesActivity) getActivity()).isJoinEnabled()) {
            if (UserUtils.isLoggedIn(getActivity())) {
                HashMap<String, String> params = new HashMap<>();
                params.put("uuid", String.valueOf(DeviceUtils.getUuid()));
                params.put("user_id", UserUtils.getUserId(getActivity()));
                HttpUtils.request(enableLike? HttpMethod.PATCH:HttpMethod.DELETE, ApiUrls.LIKE_PREFIX + activities.get(position).getId() + ApiUrls.LIKE_SUFFIX, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.debug("~~~~~like onSuccess = " + result);
                        HttpRespObjectEntity<ActivitiesEntity> httpRespObjectEntity = JsonParser.fromJson(result, new TypeToken<HttpRespObjectEntity<ActivitiesEntity>>() {
                        }.getType());
                        if (httpRespObjectEntity != null) {
                            if (httpRespObjectEntity.getCode() == 1) {

                                // The entry at the same index is replaced by the server's updated
                                // entity, so the adapter redraws that item with its new like
                                // state; position is the one captured when the request was sent.
                                activities.remove(position);
                                activities.add(position, httpRespObjectEntity.getData());
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(getActivity(), "点赞失败,请重试");
                            }
                        } else {
                            ToastUtils.show(getActivity(), "点赞失败,请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The failure toast is shown only while connected, so failures when
                        // offline stay silent.
                        if (NetworkUtils.isConnected(getActivity())) {
                            LogUtils.debug("~~~~~like onError = " + ex.toString());
                            ToastUtils.show(getActivity(), "点赞失败,请重试");
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    /**
     * EventBus delivers on the main thread, so the list and adapter are touched on the UI thread;
     * the new moment is appended at the end, and an adapter is created if none exists yet and the
     * fragment is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewMoment(ActivitiesEntity activitiesEntity) {
        activities.add(activitiesEntity);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else if (isAdded()) {
            adapter = new ActivitiesAdapter(this, activities);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {  //刷新
        // page goes back to 0 before loading, so the response replaces the list instead of
        // appending to it.
        resetPage();
        loadActivities();
    }

    private void resetPage() {
        page = 0;
    }

    private void showEmptyState() {
        ((TextView) emptyView.findViewById(R.id.tips1)).setText("还没有小伙伴参加活动");
        ((TextView) emptyView.findViewById(R.id.tips2)).setText("快来参加吧");
        // The grid shows emptyView only while its adapter has no items, and pull-up is switched
        // off.
        gridView.setEmptyView(emptyView);
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void showErrorState() {
        if (isAdded()) {

            // A fresh adapter over the current list is set so the grid has an adapter to judge
            // emptiness against when the error view is applied.
            adapter = new ActivitiesAdapter(this, activities);
            gridView.setAdapter(adapter);
            ((TextView) emptyView.findViewById(R.id.tips1)).setText("出现了一点小问题");
            ((TextView) emptyView.findViewById(R.id.tips2)).setText("请稍后再试");
            gridView.setEmptyView(emptyView);
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public boolean interceptTouch(MotionEvent event) {
        // Whether the touch is intercepted is decided by the helper from the event and the inner
        // GridView.
        return touchHelper.handleTouchEvent(event, gridView.getRefreshableView());
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending load before the view is torn down keeps its callbacks from
        // updating views that are being destroyed.
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();
    }
}
