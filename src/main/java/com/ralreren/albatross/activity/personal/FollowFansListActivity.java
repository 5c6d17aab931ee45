/*
 * Shows one user's follow list or fans list in a paged RecyclerView with pull-to-refresh, plus a
 * separate search result list that calls the same endpoint with a keyword. fetchData is the single
 * loader. Its flag picks the main or search list, that list's page counter and its adapter. Page 0
 * replaces the adapter's data and later pages append to it. Page counters, the hasMore flags,
 * keyword and searchIdle are shared by the text watcher, the load-more listeners, refresh and the
 * login broadcast, so they must stay in step. Rows can follow or unfollow their user through
 * sendRelationRequest, which changes the row's relation value locally once the server answers with
 * code 1.
 */
package com.ralreren.albatross.activity.personal;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.personal.FollowFansAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.LoadMoreView;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.services.LoginBroadCast;
import com.ralreren.albatross.services.LoginStatusListener;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.HashMap;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;

/**
 * 关注/粉丝列表
 */
public class FollowFansListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = "PersonalFollowListActivity";
    /**
     * Stays -1 until handleArguments runs. After that, 1 selects the follows endpoint and its
     * empty text, and every other case becomes 2, the fans list.
     */
    private int listType = -1;
    private FollowFansAdapter adapter;
    private FollowFansAdapter searchAdapter;
    private RecyclerView recyclerView;
    private RecyclerView searchRecyclerView;
    private ImageView emptyImage;
    private TextView emptyText;
    private ImageView searchEmptyImage;
    private TextView searchEmptyText;
    private View emptyView;
    private View searchEmptyView;
    /**
     * Sent as "size" on every request, for both the main list and the search list.
     */
    private final int pageSize = 20;
    /**
     * Copied from the server's hasNext on each successful main-list page; the load-more listener
     * reads it to decide between fetching again and ending.
     */
    private boolean hasMore;
    private boolean hasMoreSearch;
    /**
     * Zero-based page for the next main-list request. It advances only after a successful main
     * load and is set back to 0 by refresh and by the login broadcast.
     */
    private int pageNo = 0;
    /**
     * Zero-based page for the next search request. It is reset to 0 whenever the query changes and
     * incremented by search load-more before the request is sent.
     */
    private int searchPageNo = 0;
    private AutoSwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout searchView;
    private TextView searchText;
    private EditText searchEdit;
    private TextView searchCancel;
    private View markView;
    private LinearLayout searchResultView;
    private LinearLayout searchTitleLayout;
    private ImageView searchCancelButton;
    private LinearLayout searchAboveLayout;
    private String keyword = ""; // 搜索关键字
    /**
     * While true, edits to the search box send no request. The first non-empty text clears it, and
     * it is set true again when search is closed or the delete button empties the box.
     */
    private boolean searchIdle = true;
    /**
     * fetchData sends nothing while this is empty.
     */
    private String userId;
    private String nickname;
    private LoginBroadCast loginReceiver;

    public FollowFansListActivity() {
        // The receiver is built in the constructor so that it already exists when initData2
        // registers it. On a login status change it reloads the main list from page 0, but only if
        // the user is now logged in.
        loginReceiver = new LoginBroadCast(new LoginStatusListener() {
            @Override
            public void onLoginStatusChanged() {
                if (UserCenterPrefs.getInstance(FollowFansListActivity.this).isLoggedIn()) {
                    resetListPage();
                    fetchData(false);
                }
            }
        });
    }

    @Override
    public void handleArguments(Bundle arguments) {
        // Example: an intent extra of 1 gives listType 1 (follows); 0, 3 or a missing extra (-1)
        // all give 2 (fans).
        listType = 1 == getIntent().getIntExtra("key_intent_type", -1) ?
                1 : 2;
        userId = getIntent().getStringExtra("key_intent_user_id");
        nickname = getIntent().getStringExtra("key_intent_nickname");
    }

    @Override
    public int getLayoutId() {
        // Both empty views are inflated here because initViews reads their children, so they must
        // exist before initViews runs.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_base, null);
        searchEmptyView = LayoutInflater.from(this).inflate(R.layout.empty_base, null);
        return R.layout.activity_follow_fans;
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_follow);
        //开启搜索后的视图
        searchView = (RelativeLayout) findViewById(R.id.layout_search_view);
        searchText = (TextView) findViewById(R.id.search_title);
        searchEdit = (EditText) findViewById(R.id.search_title_auto_edit);
        searchCancel = (TextView) findViewById(R.id.search_title_cancel);
        markView = findViewById(R.id.view_mark);
        searchResultView = (LinearLayout) findViewById(R.id.layout_list_result);
        searchRecyclerView = (RecyclerView) findViewById(R.id.list_search_result);
        searchTitleLayout = (LinearLayout) findViewById(R.id.layout_search_title);
        searchCancelButton = (ImageView) findViewById(R.id.search_title_delete);
        //内容为空时显示的空视图
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        searchEmptyText = (TextView) searchEmptyView.findViewById(R.id.empty_text);
        searchEmptyImage = (ImageView) searchEmptyView.findViewById(R.id.empty_image);

        searchAboveLayout = (LinearLayout) findViewById(R.id.layout_search_above);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setRightVisible(false);
        setMiddleText(nickname);
        searchText.setText("搜索" + nickname);
        searchEdit.setHint("搜索" + nickname);

        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.autoRefresh();

        emptyImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.personal_follow_empty));
        searchEmptyImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.personal_follow_empty));
        // The empty message follows listType: 2 shows the no-fans text, any other value shows the
        // no-follows text.
        emptyText.setText(listType == 2 ? "您还没有粉丝" : "您还没有关注其他球友，快去关注吧");
        searchEmptyText.setText("搜索结果为空");

        //注册登录监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralreren.albatross.login.status");
        // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
        // reach the receiver. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    public void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // Every click listener set here is this activity, so clicks go to the onClick switch
        // below.
        searchView.setOnClickListener(this);
        searchTitleLayout.setOnClickListener(this);
        markView.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is taken raw (not trimmed) here. Once any non-empty text has
                // appeared, searchIdle stays false, so every later edit restarts the search at
                // page 0, including deleting back to an empty box. An empty keyword simply leaves
                // out the "sq" parameter.
                keyword = s.toString();
                if (searchIdle && StringUtil.isNotEmpty(keyword)) {
                    searchIdle = false;
                }
                LogOut.debug("onTextChanged::...");
                if (!searchIdle) {
                    searchPageNo = 0;
                    fetchData(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged and overwrites keyword with the trimmed text; the
                // delete button is shown only while that trimmed text is non-empty.
                keyword = searchEdit.getText().toString().trim();
                searchCancelButton.setVisibility(StringUtil.isNotEmpty(keyword) ? View.VISIBLE : View.GONE);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reruns page 0 with the trimmed keyword. It returns
                // false, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEdit.getText().toString().trim();
                    searchPageNo = 0;
                    fetchData(true);
                    KeyboardUtil.hideKeyboard(FollowFansListActivity.this);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.layout_search_title:
                openSearch();
                break;
            case R.id.search_title_cancel:
            // Cancel and the dim overlay both leave search mode, mark it idle again and hide the
            // keyboard.
            case R.id.view_mark:
                closeSearch();
                searchIdle = true;
                KeyboardUtil.hideKeyboard(this);
                break;
            case R.id.search_title_delete:
                // Clearing the text fires onTextChanged; with searchIdle reset first, this sends
                // no request.
                searchIdle = true;
                searchEdit.setText("");
                // Brings the main list back while the search bar itself stays open with the
                // overlay showing.
                hideSearchResult();
                break;
            default:
                // Ids not handled here go to BaseActivity's own click handling.
                super.onClick(v);
                break;
        }

    }

    /**
     * Creates the adapter for the requested list lazily, once. Each adapter gets a layout manager,
     * a load-more footer, its own empty view and its own load-more listener. fetchData calls this
     * only on a successful response, so an adapter stays null until its list's first good load.
     */
    private void ensureAdapter(boolean search) {
        if (!search && adapter == null) {
            adapter = new FollowFansAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            adapter.setLoadMoreView(new LoadMoreView());
            adapter.setEmptyView(emptyView);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Pull-to-refresh is disabled while a load-more is pending. This stops a
                    // refresh from resetting pageNo at the same time; it is re-enabled when that
                    // request finishes, or at once when there is nothing more to load.
                    swipeRefreshLayout.setEnabled(false);
                    // Unlike the search listener, this does not advance the page: pageNo was
                    // already advanced by the previous successful load. Example: after page 0
                    // succeeds pageNo is 1, so this call requests page=1.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hasMore) {
                                fetchData(false);
                            } else {
                                adapter.loadMoreEnd();
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    }, 100);
                }
            });
        }
        if (search && searchAdapter == null) {
            searchAdapter = new FollowFansAdapter();
            searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            searchRecyclerView.setAdapter(searchAdapter);
            searchAdapter.setLoadMoreView(new LoadMoreView());
            searchAdapter.setEmptyView(searchEmptyView);
            searchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    searchRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hasMoreSearch) {
                                // The search page advances here, before the request, because the
                                // search success path never increments searchPageNo itself.
                                searchPageNo++;
                                fetchData(true);
                            } else {
                                // No further search pages, so the footer shows the end state and
                                // stops asking for more.
                                searchAdapter.loadMoreEnd();
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Only the counter is reset. The old rows stay until the page-0 response replaces them through
     * setNewData.
     */
    private void resetListPage() {
        pageNo = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Loads one page of the main list or, if search is true, of the search list. It returns at
     * once without a request when userId is empty. On success, page 0 replaces the adapter's data
     * and later pages append. onFinished always stops the spinner and closes the footer state.
     */
    private void fetchData(final boolean search) {
        if (StringUtil.isNotEmpty(userId)) {
            HashMap<String, String> params = new HashMap<>();
            // Example: a main-list load-more after two successful pages sends page=2 and size=20;
            // a search adds sq only when keyword is non-empty.
            params.put("page", String.valueOf(search ? searchPageNo : pageNo));
            params.put("size", String.valueOf(pageSize));
            if (search && StringUtil.isNotEmpty(keyword)) {
                params.put("sq", keyword);
            }
            // The endpoint is a format string filled with userId: follows when listType is 1, fans
            // otherwise.
            HttpUtils.get(String.format(listType == 1 ?
                            ApiUrls.userFollowsFormat : ApiUrls.userFansFormat, userId),
                    params, new CommonCallback<String>() {
                        // Set only in onError; onFinished reads it to choose loadMoreFail or
                        // loadMoreComplete.
                        boolean loadFailed = false;

                        @Override
                        public void onSuccess(String result) {
                            LogOut.i(TAG, "fetchData::" + result);
                            if (StringUtil.isNotEmpty(result)) {
                                HttpRespObjectEntity<CommonEntity<UserBean>> respObject = GsonUtils.fromJson2
                                        (result, new TypeToken<HttpRespObjectEntity<CommonEntity<UserBean>>>() {
                                        }.getType());
                                // Only code 1 updates a list. An empty body, a parse result of
                                // null or any other code leaves the lists and counters unchanged,
                                // while onFinished still runs.
                                if (respObject != null && respObject.getCode() == 1) {
                                    if (search) {
                                        if (searchAdapter == null) {
                                            ensureAdapter(search);
                                        }
                                        // The search counter is not advanced here; load-more
                                        // increments it before requesting.
                                        hasMoreSearch = respObject.getData().getHasNext();
                                        LogOut.debug("mPageNoSearch=" + searchPageNo);
                                        if (searchPageNo == 0) {
                                            searchAdapter.setNewData(respObject.getData().getContent());
                                        } else {
                                            searchAdapter.addData(respObject.getData().getContent());
                                        }
                                        // Every successful search switches the screen to the
                                        // result list, even when the result is empty and the
                                        // search empty view is shown.
                                        showSearchResult();
                                    } else {
                                        hasMore = respObject.getData().getHasNext();
                                        if (adapter == null) {
                                            ensureAdapter(search);
                                        }
                                        if (pageNo == 0) {
                                            if (respObject.getData().getContent() == null
                                                    || respObject.getData().getContent().size() == 0) {
                                                // An empty first page hides the search bar; a
                                                // non-empty one shows it again.
                                                searchAboveLayout.setVisibility(View.GONE);
                                            } else {
                                                searchAboveLayout.setVisibility(View.VISIBLE);
                                            }
                                            adapter.setNewData(respObject.getData().getContent());
                                        } else {
                                            adapter.addData(respObject.getData().getContent());
                                        }
                                        // The counter advances only after a successful main load,
                                        // so a failed request is retried at the same page.
                                        // Example: refresh sets 0, success makes it 1, and the
                                        // next load-more asks for page=1.
                                        pageNo++;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogOut.i(TAG, "" + ex);
                            NetworkUtils3.showNetworkError(FollowFansListActivity.this);
                            loadFailed = true;
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // Runs after both success and error. Refresh is re-enabled only after
                            // a main-list load while the search results are hidden; this releases
                            // the lock set in the main load-more listener.
                            swipeRefreshLayout.setRefreshing(false);
                            if (!search && searchResultView.getVisibility() != View.VISIBLE) {
                                swipeRefreshLayout.setEnabled(true);
                            }
                            FollowFansAdapter currentAdapter = search ? searchAdapter : adapter;
                            // The adapter can still be null when the first request for that list
                            // failed, because adapters are created only on success.
                            if (currentAdapter == null) {
                                return;
                            }
                            if (loadFailed) {
                                currentAdapter.loadMoreFail();
                            } else {
                                currentAdapter.loadMoreComplete();
                            }
                        }
                    });
        }
    }

    /**
     * Follows the user in the given row straight away, with no confirmation.
     */
    public void follow(final BaseQuickAdapter adapter, final int position) {
        sendRelationRequest(false, adapter, position);
    }

    /**
     * Unfollowing asks first. The request is sent only from onConfirm, and cancelling does
     * nothing.
     */
    public void confirmUnfollow(final BaseQuickAdapter adapter, final int position){
        final ConfirmDialog dialog = new ConfirmDialog(FollowFansListActivity.this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.relation_un_follow_tips));
        dialog.setOkText(getString(R.string.confirm));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                sendRelationRequest(true, adapter, position);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Needs a logged-in user; otherwise isLoginOrPrompt stops the call. Unfollow sends PUT and
     * follow sends POST, each to its prefix with the row's userId appended. The row at position is
     * read when the URL is built and again on success, so position must still point to the same
     * row when the response arrives.
     */
    private void sendRelationRequest(boolean un_follow, final BaseQuickAdapter adapter, final int position) {
        if (UserUtils.isLoginOrPrompt(this, true)) {
            String urlPrefix = un_follow ? ApiUrls.unfollowUrlPrefix : ApiUrls.followUrlPrefix;
            HttpUtils.request(un_follow ? HttpMethod.PUT : HttpMethod.POST, urlPrefix
                            + (((FollowFansAdapter) adapter).getData()). get(position).getUserId(),
                    null, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // Stays -1 when the row is null or its relation is not one of the
                            // three values the switch handles.
                            int followValue = -1;
                            LogOut.i(TAG, "doFollow::" + result);
                            if (StringUtil.isNotEmpty(result)) {
                                HttpRespObjectEntity<Object> respObject = GsonUtils.fromJson2
                                        (result, new TypeToken<HttpRespObjectEntity<Object>>() {
                                        }.getType());
                                if (respObject == null || respObject.getCode() != 1) {
                                    return;
                                }
                                UserBean userBean = ((FollowFansAdapter) adapter).getData().get(position);
                                if (userBean != null) {
                                    // 根据当前关系切换关注状态
                                    switch (userBean.getRelation_with_logined_user()) {
                                        case -1:
                                            followValue = 0;
                                            break;
                                        case 1:
                                            followValue = 2;
                                            break;
                                        case 2:
                                            followValue = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                ((FollowFansAdapter) adapter).getData().get(position).setRelation_with_logined_user(followValue);
                                // Redraws only the changed row, not the whole list.
                                adapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogOut.i(TAG, "" + ex);
                            NetworkUtils3.showNetworkError(FollowFansListActivity.this);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        resetListPage();
        fetchData(false);
    }

    private void openSearch() {
        // This clear fires onTextChanged. While searchIdle is true and the box is empty, no
        // request is sent.
        searchEdit.setText("");
        searchTitleLayout.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        markView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        KeyboardUtil.showKeyboard(this, searchEdit);
    }

    /**
     * Goes back to the main list and turns refresh back on. The search adapter keeps its old data.
     */
    private void closeSearch() {
        searchTitleLayout.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        markView.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);

        searchResultView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void showSearchResult() {
        // Refresh is disabled while results show, so a pull cannot reload the hidden main list;
        // markView is hidden so the result rows can be tapped.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setVisibility(View.GONE);
        searchTitleLayout.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        markView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.VISIBLE);
    }

    private void hideSearchResult() {
        // Shows the main list again but keeps the search bar open, with the dim overlay back over
        // the list.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        searchResultView.setVisibility(View.GONE);
        markView.setVisibility(View.VISIBLE);
    }

}
