package com.ralreren.albatross.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.MessageActivity;
import com.ralreren.albatross.adapter.community.CommunityAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.community.Comment;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.CommunityReply;
import com.ralreren.albatross.entity.community.ContentEntity;
import com.ralreren.albatross.entity.community.DataEntity;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.ForegroundChecker;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.KeyboardUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.ClickUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.user.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

public class CommunityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ViewTreeObserver.OnGlobalLayoutListener, BaseQuickAdapter.RequestLoadMoreListener
{

    /**
     * Page size sent to the server and given to the adapter's load-more setup.
     */
    private static final int listSize = 20;
    private View headerView = null;
    private CommunityAdapter adapter = null;

    private AutoSwipeRefreshLayout swipeLayout = null;
    private RecyclerView recyclerView = null;

    private ClipboardManager clipboardManager = null;
    private String userId = "";
    /**
     * The moment last opened for reply. -1 means none yet.
     */
    private int lastReplyMomentId = -1;
    private int page = 0;//当前页
    /**
     * false until a response reports a next page.
     */
    private boolean hasMore = Boolean.FALSE;

    public String getUserId()
    {
        return userId;
    }

    @Override
    public View createContentView(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.fragment_community, null);
        return view;
    }

    @Override
    public void initViews(View rootView)
    {
        swipeLayout = (AutoSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        closeKeyboardView = rootView.findViewById(R.id.view_close_keyboard);
        communityLayout = (RelativeLayout) rootView.findViewById(R.id.layout_community);
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.layout_et);
        editText = (EditText) rootView.findViewById(R.id.et);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_main_listview);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        loadUserId();
        // Read once here, and used by every later keyboard measurement to replace the frame's top
        // edge.
        statusBarHeight = ShareEnvUtils.getStatusBarHeight(getActivity());
        clipboardManager = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void loadUserId()
    {
        // When not logged in, the previous userId is kept rather than cleared. It starts as an
        // empty string.
        if (UserUtils.isLogin(getActivity()))
            userId = UserUtils.getUserId(getActivity());
    }

    @Override
    public void initList(LayoutInflater inflater)
    {

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(
                getActivity()).b(R.color.gray_divider).d(R.dimen.community_divider_height).b();
        recyclerView.addItemDecoration(decoration);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //加载动态列表数据
        swipeLayout.autoRefresh();
    }

    @Override
    public void bindListeners()
    {
        communityLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Both the IME Done action and a hardware Enter are consumed. Rapid repeats are
                // dropped by ClickUtils.isFastClick, and text that is empty after trimming only
                // shows a toast.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    if (!ClickUtils.isFastClick())
                    {
                        String comment = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(comment))
                        {
                            postComment(comment);
                        }
                        else
                        {
                            ToastUtils.show(getActivity(), "写点儿什么吧");
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        closeKeyboardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // toggleSoftInput would open the keyboard if it were hidden, so the toggle runs
                // only while it is showing.
                if (keyboardVisible)
                {
                    KeyboardUtils.toggleSoftInput((Context) getActivity());
                }
            }
        });
    }

    private void initAdapter()
    {
        // 初始化页脚
        View loadingV = getActivity().getLayoutInflater()
                .inflate(R.layout.view_loading, (ViewGroup) recyclerView.getParent(), false);
        adapter.a(loadingV);
        // 初始化空白页
        View emptyV = getActivity().getLayoutInflater()
                .inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        adapter.d(emptyV);
        // Load-more starts with a page size of listSize, the same size sent with each request.
        adapter.openLoadMore(listSize, true);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
    }

    /**
     * 从服务器获取当前的社区数据
     */
    private void loadCommunityData()
    {
        Map<String, String> params = new HashMap<String, String>();
        // page is zero-based. It is reset by onRefresh and increased by onLoadMoreRequested.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(listSize));

        HttpUtils.get(ApiUrls.URL_COMMUNITY_LIST, params, new Callback.CacheCallback()
        {
            private boolean hasError = false;
            private String cachedData = null;

            @Override
            public boolean onCache(Object o)
            {
                // Returning false keeps the cached text only as a fallback. The request still goes
                // to the network, and a network body overwrites cachedData in onSuccess.
                return cacheContent((String) o);
            }

            @Override
            public void onSuccess(Object o)
            {
                saveContent((String) o);
            }

            @Override
            public void onError(Throwable throwable, boolean b)
            {
                // hasError stops onFinished from handling the same data a second time after the
                // cached copy is used here.
                hasError = true;
                LogUtils.debug("~~~~~getCommunityData onError = " + throwable.toString());
                if (cachedData != null)
                {//当网络访问失败时使用缓存数据
                    handleCommunityData(cachedData);
                }
                else
                {
                    adapter = new CommunityAdapter(CommunityFragment.this, null);
                    initAdapter();
                }
            }

            @Override
            public void onCancelled(CancelledException e)
            {

            }

            @Override
            public void onFinished()
            {
                // Without an error, cachedData holds the network body if one arrived, otherwise
                // the cache. The refresh spinner stops on every outcome, including cancel.
                if (!hasError && cachedData != null)
                {
                    handleCommunityData(cachedData);
                }
                swipeLayout.setRefreshing(false);
            }

            public boolean cacheContent(String data)
            {
                // Null or empty text is never stored, so a blank response cannot replace earlier
                // content.
                if (data != null && !TextUtils.isEmpty(data))
                {
                    cachedData = data;
                }
                return false;
            }

            public void saveContent(String data)
            {
                if (data != null && !TextUtils.isEmpty(data))
                {
                    cachedData = data;
                }
            }
        });
    }

    private void handleCommunityData(String data)
    {
        HttpRespObjectEntity<DataEntity> httpRespObjectEntity = JsonParser
                .fromJson(data, new TypeToken<HttpRespObjectEntity<DataEntity>>()
                {
                }.getType());
        if (httpRespObjectEntity != null)
        {
            if (httpRespObjectEntity.getCode() == 1)
            {
                if (httpRespObjectEntity.getData() != null
                        && httpRespObjectEntity.getData().get_content() != null)
                {
                    // A fresh adapter is built on the first result, or when none is attached to
                    // the list yet.
                    if (adapter != null && recyclerView.getAdapter() != null)
                    {
                        // Page 0 goes to adapter.a with the new content. Later pages go through
                        // notifyDataChangedAfterLoadMore.
                        if (page == 0)
                        {
                            adapter.a(httpRespObjectEntity.getData().get_content());
                        }
                        else
                        {
                            adapter.notifyDataChangedAfterLoadMore(httpRespObjectEntity.getData().get_content(), true);
                        }
                    }
                    else
                    {
                        adapter = new CommunityAdapter(CommunityFragment.this,
                                httpRespObjectEntity.getData().get_content());
                        initAdapter();
                    }
                    // The server's next-page flag decides whether onLoadMoreRequested may request
                    // another page.
                    if (httpRespObjectEntity.getData().is_has_next())
                    {
                        hasMore = Boolean.TRUE;
                        // The first argument here is the total count loaded so far, not listSize.
                        adapter.openLoadMore(adapter.getData().size(), true);
                    }
                    else
                    {
                        hasMore = Boolean.FALSE;
                        adapter.a(Boolean.FALSE);
                    }
                }
                // The unread count is fetched only after a response with code 1. A non-null
                // response with any other code leaves the list untouched.
                loadUnreadCount();
            }
        }
        else
        {
            // Only an unparseable response replaces the list with a new adapter built from null.
            adapter = new CommunityAdapter(CommunityFragment.this, null);
            initAdapter();
        }
    }

    /**
     * 从服务器获取未读消息数量
     */
    public void loadUnreadCount()
    {
        if (adapter != null)
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", String.valueOf(userId));
            params.put("type", "all");

            HttpUtils.get(ApiUrls.URL_MESSAGE_COUNT, params, new Callback.CommonCallback()
            {
                @Override
                public void onSuccess(Object o)
                {
                    String data = (String) o;
                    handleResponse(data);
                }

                public void handleResponse(String data)
                {
                    HttpRespObjectEntity<Integer> httpRespObjectEntity = JsonParser
                            .fromJson(data, new TypeToken<HttpRespObjectEntity<Integer>>()
                            {
                            }.getType());
                    if (httpRespObjectEntity != null && httpRespObjectEntity.getCode() == 1)
                    {
                        if (adapter != null)
                        {
                            // A count of 0 calls showEmptyState. Any other count shows the header
                            // and posts a notification.
                            if (httpRespObjectEntity.getData() == 0)
                            {
                                showEmptyState();
                            }
                            else
                            {
                                showUnreadHeader(httpRespObjectEntity.getData());
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b)
                {

                }

                @Override
                public void onCancelled(CancelledException e)
                {

                }

                @Override
                public void onFinished()
                {

                }
            });
        }
    }

    private void showUnreadHeader(int unreadCount)
    {
        // The header is inflated once and reused. Later calls only update its count text.
        if (headerView == null)
        {
            headerView = getActivity().getLayoutInflater()
                    .inflate(R.layout.view_community_header, null, false);
            DrawerLayout.LayoutParams paramRl = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(getActivity(), 58));
            paramRl.gravity = Gravity.CENTER;
            headerView.setLayoutParams(paramRl);
            headerView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    StatisticsUtils.onEvent("app::community::message");
                    getActivity().startActivityForResult(
                            new Intent(getActivity(), MessageActivity.class),
                            55);
                }
            });
        }
        TextView tvCount = (TextView) headerView.findViewById(R.id.tv_count);
        tvCount.setText("有" + unreadCount + "条新消息");
        adapter.b(headerView);

        showUnreadNotification(unreadCount);
    }

    private NotificationManager notificationManager = null;

    private void showUnreadNotification(int count)
    {
        // The notification is posted only while ForegroundChecker reports the app in the
        // foreground.
        if (ForegroundChecker.isForeground(getActivity()))
        {
            if (notificationManager == null)
            {
                notificationManager = (NotificationManager) getActivity()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
            // FLAG_UPDATE_CURRENT with the fixed request code 55 reuses one PendingIntent for
            // MessageActivity and refreshes its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(getActivity(),
                    55,
                    new Intent(getActivity(), MessageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("示例应用").setContentText("您有" + count + "条新消息,快去看看吧!")
                    .setContentIntent(contentIntent).setTicker("有新消息!")
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false)
                    .setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.mipmap.icon);
            // The fixed id 100 makes each new count replace the previous notification instead of
            // stacking another one.
            notificationManager.notify(100, builder.build());
        }
    }

    public void showEmptyState()
    {
        adapter.b(null);
    }

    public void reloadCommunityData(ContentEntity contentEntity)
    {
        loadCommunityData();
    }

    @Override
    public void onRefresh()
    {
        // page is reset before loading so the response takes the page 0 branch in
        // handleCommunityData. The user id is reloaded in case the login state changed.
        resetPage();
        loadUserId();
        loadCommunityData();
    }

    @Override
    public void onLoadMoreRequested()
    {
        // Posted so the adapter is not changed from inside the callback that asked for more, since
        // RecyclerView can reject adapter changes while it is laying out or scrolling.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // page advances only when the last response reported a next page. Otherwise the
                // no-more footer is attached.
                if (hasMore)
                {
                    ++page;
                    loadCommunityData();
                }
                else
                {
                    adapter.b(Boolean.FALSE); // 不启用自动加载更多
                    View footerV = getActivity().getLayoutInflater().inflate(R.layout.view_loading_nomore, (ViewGroup) recyclerView.getParent(),
                            false); // 初始化页脚
                    adapter.c(footerV);
                }
            }
        });
    }

    private void resetPage()
    {
        page = 0;
    }

    public void refreshData()
    {
        swipeLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeLayout.setRefreshing(true);
            }
        });
        loadCommunityData();
    }

    public void scrollToTop()
    {
        recyclerView.scrollToPosition(0);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Menu id 1 copies the adapter's copy text and id 2 deletes the selected comment. The
        // superclass result is returned either way.
        switch (item.getItemId())
        {
            case 1:
                ClipData clipData = ClipData.newPlainText("newPlainTextLabel", adapter.getCopyText());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.show(getActivity(), "已复制到剪贴板");
                break;
            case 2:
                deleteComment();
                break;
        }
        return super.onContextItemSelected(item);
    }

    public void toggleLike(boolean isLiked, final int itemPosition)
    {
        // Keep both positions. itemPosition is the list position used for notifyItemChanged, and
        // adapterPosition indexes adapter.getData().
        final int adapterPosition = toAdapterPosition(itemPosition);

        if (((MainActivity) getActivity()).checkLogin(Boolean.TRUE))
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uuid", String.valueOf(DeviceUtils.getUuid()));
            params.put("user_id", String.valueOf(userId));
            // isLiked true sends PATCH and false sends DELETE to the same like URL for this
            // moment.
            HttpUtils.request(isLiked ? HttpMethod.PATCH : HttpMethod.DELETE,
                    ApiUrls.URL_LIKE_PREFIX + adapter.getData().get(adapterPosition).getContent_id()
                            + ApiUrls.URL_LIKE_SUFFIX, params, new Callback.CommonCallback()
                    {
                        @Override
                        public void onSuccess(Object o)
                        {
                            String data = (String) o;
                            handleResponse(data);
                        }

                        public void handleResponse(String data)
                        {
                            LogUtils.debug("~~~~~like onSuccess = " + data);
                            HttpRespObjectEntity<ContentEntity> httpRespObjectEntity = JsonParser
                                    .fromJson(data,
                                            new TypeToken<HttpRespObjectEntity<ContentEntity>>()
                                            {
                                            }.getType());
                            if (httpRespObjectEntity != null)
                            {
                                if (httpRespObjectEntity.getCode() == 1)
                                {
                                    // The server returns the updated content, which replaces the
                                    // local copy instead of toggling counts on the client.
                                    adapter.getData().get(adapterPosition).setContent(httpRespObjectEntity.getData());
                                    adapter.notifyItemChanged(itemPosition);
                                }
                                else
                                {
                                    ToastUtils.show(getActivity(), "点赞失败,请重试");
                                }
                            }
                            else
                            {
                                ToastUtils.show(getActivity(), "点赞失败,请重试");
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b)
                        {
                            if (NetworkUtils.isNetworkAvailable(getActivity()))
                            {
                                LogUtils.debug("~~~~~like onError = " + throwable.toString());
                                if (throwable.toString().contains("Not Found"))
                                {
                                    ToastUtils.show(getActivity(), "该动态已被删除,请刷新后重试");
                                }
                                else
                                {
                                    ToastUtils.show(getActivity(), "点赞失败,请重试");
                                }
                            }
                        }

                        @Override
                        public void onCancelled(CancelledException e)
                        {

                        }

                        @Override
                        public void onFinished()
                        {

                        }
                    });
        }
    }

    private void postComment(String comment)
    {
        CommunityReply communityReply = new CommunityReply();
        communityReply.setContent(comment);
        communityReply.setMoment_id(String.valueOf(momentId));
        // An empty targetCommentId posts a plain comment on the moment. A non-empty one posts a
        // reply to that comment.
        if (!TextUtils.isEmpty(targetCommentId))
        {//如果是回复留言，则该字段有值
            StatisticsUtils.onEvent("app::community::reply");
            communityReply.setTarget_comment_id(targetCommentId);
        }
        else
        {
            StatisticsUtils.onEvent("app::community::comment");
        }
        communityReply.setUser_id(userId);
        communityReply.setUuid(DeviceUtils.getUuid());

        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", String.valueOf(DeviceUtils.getUuid()));
        params.put("user_id", String.valueOf(userId));
        HttpUtils.post(ApiUrls.URL_MOMENT_PREFIX + momentId + ApiUrls.URL_COMMENT_SUFFIX, params,
                JsonParser.toJson(communityReply), new Callback.CommonCallback()
                {
                    @Override
                    public void onSuccess(Object o)
                    {
                        String data = (String) o;
                        handleResponse(data);
                    }

                    public void handleResponse(String data)
                    {
                        LogUtils.debug("~~~~~postComment onSuccess = " + data);
                        HttpRespObjectEntity<Comment> httpRespObjectEntity = JsonParser
                                .fromJson(data, new TypeToken<HttpRespObjectEntity<Comment>>()
                                {
                                }.getType());
                        if (httpRespObjectEntity != null)
                        {
                            if (httpRespObjectEntity.getCode() == 1)
                            {
                                Comment comment = httpRespObjectEntity.getData();
                                if (comment != null)
                                {
                                    // itemPosition indexes the data list and commentPosition is
                                    // the list row to refresh, both as set by showReplyInput.
                                    adapter.getData().get(itemPosition).getContent().getComments().add(comment);
                                    adapter.notifyItemChanged(commentPosition);
                                    editText.setText("");
                                    KeyboardUtils.hideSoftInput(getActivity());
                                }
                            }
                            else if (httpRespObjectEntity.getCode() == -1)
                            {
                                // 回复留言发生错误
                                ToastUtils.show(getActivity(), "不能回复自己");
                            }
                            else
                            {
                                ToastUtils.show(getActivity(), "回复失败,请重试");
                            }
                        }
                        else
                        {
                            ToastUtils.show(getActivity(), "回复失败,请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b)
                    {
                        // Errors are shown only when the network is up. A "Not Found" in the error
                        // text is treated as a moment that was already deleted.
                        if (NetworkUtils.isNetworkAvailable(getActivity()))
                        {
                            LogUtils.debug("~~~~~postComment onError = " + throwable.toString());
                            if (throwable.toString().contains("Not Found"))
                            {
                                ToastUtils.show(getActivity(), "该动态已被删除,请刷新后重试");
                            }
                            else
                            {
                                ToastUtils.show(getActivity(), "回复失败,请重试");
                            }
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException e)
                    {

                    }

                    @Override
                    public void onFinished()
                    {

                    }
                });
    }

    private void deleteComment()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        // The moment and comment are taken from the adapter's current selection when the request
        // is built.
        HttpUtils.request(HttpMethod.DELETE,
                ApiUrls.URL_MOMENT_PREFIX + adapter.getData().get(adapter.getSelectedMomentPosition()).getContent_id()
                        + ApiUrls.URL_COMMENT_SUFFIX + "/" + adapter.getSelectedCommentId(), params, new Callback.CommonCallback()
                {
                    @Override
                    public void onSuccess(Object o)
                    {
                        String data = (String) o;
                        handleResponse(data);
                    }

                    public void handleResponse(String data)
                    {
                        // On success the comment is removed locally without reading the response
                        // body. The selection is read again at response time.
                        adapter.getData().get(adapter.getSelectedMomentPosition()).getContent().getComments().remove(adapter.getSelectedCommentIndex());
                        adapter.notifyItemChanged(adapter.getSelectedMomentPosition());
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b)
                    {
                        if (NetworkUtils.isNetworkAvailable(getActivity()))
                        {
                            LogUtils.debug("~~~~~deleteComment onError = " + throwable.toString());
                            ToastUtils.show(getActivity(), "删除失败,请重试");
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException e)
                    {

                    }

                    @Override
                    public void onFinished()
                    {

                    }
                });
    }

    /**
     * 确认是否要删除指定动态
     */
    public void confirmDeleteMoment(final int itemPosition)
    {
        new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                .d(R.color.red_del).e(R.color.gray_location).a(R.string.tips)
                .b("您确定要删除这条动态吗?").c(R.string.delete)
                .a(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        deleteMoment(itemPosition);
                    }
                }).f(R.string.cancel).a(true)
                .b(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        dialog.dismiss();
                    }
                }).b().show();
    }

    /**
     * 删除指定动态
     */
    private void deleteMoment(final int itemPosition)
    {
        final int adapterPosition = toAdapterPosition(itemPosition);

        HttpUtils.request(HttpMethod.DELETE, ApiUrls.URL_MOMENT_DELETE + adapter.getData().
                get(adapterPosition).getContent_id(), null, new Callback.CommonCallback()
        {
            @Override
            public void onSuccess(Object o)
            {
                String data = (String) o;
                handleResponse(data);
            }

            public void handleResponse(String data)
            {
                // Remove by data index but notify by list position. The range change makes every
                // later row rebind with its new position.
                adapter.getData().remove(adapterPosition);
                adapter.notifyItemRemoved(itemPosition);
                adapter.notifyItemRangeChanged(itemPosition, adapter.getData().size());
            }

            @Override
            public void onError(Throwable throwable, boolean b)
            {
                if (NetworkUtils.isNetworkAvailable(getActivity()))
                {
                    LogUtils.debug("~~~~~deleteMoment onError = " + throwable.toString());
                    if (throwable.toString().contains("Not Found"))
                    {
                        ToastUtils.show(getActivity(), "该动态已被删除,请刷新");
                    }
                    else
                    {
                        ToastUtils.show(getActivity(), "删除失败,请重试");
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException e)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });
    }

    private int toAdapterPosition(int itemPosition)
    {
        // Subtracts one from a list position whenever adapter.b() is nonzero, so that position can
        // index adapter.getData(). For example, list position 3 becomes data index 2. When b() is
        // 0 the two positions are equal.
        return adapter.b() != 0 ? itemPosition - 1 : itemPosition;
    }

    private View closeKeyboardView = null;
    private RelativeLayout communityLayout = null;
    private EditText editText = null;
    private RelativeLayout inputLayout = null;
    private boolean keyboardVisible = Boolean.FALSE;

    private int commentPosition;
    private int itemPosition;
    private int momentId;
    private String targetCommentId;

    public void showReplyInput(int commentPosition, int itemPosition, int momentId, String targetCommentId, String commentId)
    {
        // The arguments are stored crosswise. commentPosition is kept as the list position that
        // postComment refreshes. Its data index from getDataPosition goes to itemPosition. The
        // argument itemPosition goes to commentIndex, which later reaches measureCommentOffset as
        // the child index in the comment list.
        this.commentPosition = commentPosition;
        this.itemPosition = adapter.getDataPosition(commentPosition);
        this.commentIndex = itemPosition;
        this.momentId = momentId;
        this.targetCommentId = targetCommentId;

        if (((MainActivity) getActivity()).checkLogin(Boolean.TRUE))
        {
            //点击回复每条留言
            if (commentId != null)
            {
                // The value passed as commentId is compared with the current user's nickname and
                // shown in the hint. A match is refused, so users cannot reply to themselves.
                if (!UserUtils.getNickname(getActivity()).equals(commentId))
                {
                    editText.setHint("回复 " + commentId + " :");
                    // A draft survives when the user replies again within the same moment, and is
                    // cleared when switching to another moment. The initial -1 makes the first
                    // reply always start empty.
                    if (lastReplyMomentId != momentId)
                    {
                        lastReplyMomentId = momentId;
                        editText.setText("");
                    }
                    measureCommentOffset(this.itemPosition, itemPosition);
                    editText.requestFocus();
                    KeyboardUtils.toggleSoftInput((Context) getActivity());
                }
                else
                {
                    ToastUtils.show(getActivity(), "不能对自己回复");
                }
            }
            else
            {
                editText.setHint("我来评论...");
                if (lastReplyMomentId != momentId)
                {
                    lastReplyMomentId = momentId;
                    editText.setText("");
                }
                measureCommentOffset(this.itemPosition, itemPosition);
                editText.requestFocus();
                KeyboardUtils.toggleSoftInput((Context) getActivity());
            }
        }
    }

    private int listOffset;
    private int statusBarHeight;
    private int inputHeight;
    private int keyboardHeight;
    private int itemHeight;
    private LinearLayoutManager layoutManager;
    private int commentOffset;

    @Override
    public void onGlobalLayout()
    {
        Rect r = new Rect();
        communityLayout.getWindowVisibleDisplayFrame(r);
        int tempHeight = communityLayout.getRootView().getHeight();
        if (r.top != statusBarHeight)
        {
            r.top = statusBarHeight;
        }
        // The keyboard height is the root view height minus the visible frame height, with top
        // forced to the status bar height so the status bar is not counted. For example, a root of
        // 1920 with a visible frame from 60 to 1100 gives 1920 - 1040 = 880.
        int tempKeyboardHeight = tempHeight - (r.bottom - r.top);
        // The state flips only when the height crosses 100 in the opposite direction. A height of
        // exactly 100 changes nothing, and repeated layouts at the same height do not toggle the
        // input bar.
        if (!keyboardVisible && tempKeyboardHeight > 100)
        {//键盘显示了
            keyboardVisible = true;
            inputLayout.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).setKeyboardShown(Boolean.TRUE);
            closeKeyboardView.setVisibility(View.VISIBLE);
            // While the keyboard shows, the list height excludes MainActivity's bottom area and
            // the input bar height is counted. Both are reset once it hides.
            listOffset = tempHeight - ((MainActivity) getActivity()).getBottomHeight();
            inputHeight = inputLayout.getHeight();
        }
        else if (keyboardVisible && tempKeyboardHeight < 100)
        {
            keyboardVisible = false;
            closeKeyboardView.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setKeyboardShown(Boolean.FALSE);
            // The comment offset is measured again on hide, using the same row and comment index
            // that showReplyInput stored.
            measureCommentOffset(this.itemPosition, this.commentIndex);
            listOffset = tempHeight;
            inputHeight = 0;
        }
        // The list scrolls only when the measured height actually changed and the keyboard is
        // showing. Other global layouts leave the scroll position alone.
        if (tempKeyboardHeight != keyboardHeight)
        {
            keyboardHeight = tempKeyboardHeight;
            if (layoutManager != null && keyboardVisible)
            {
                // Moves the moment row to the computed offset so the comment stays visible above
                // the keyboard.
                layoutManager.scrollToPositionWithOffset(itemPosition, computeScrollOffset());
            }
        }
    }

    private int commentIndex;

    private void measureCommentOffset(int itemPosition, int commentPosition)
    {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // getChildAt takes an index among the attached children, so the list position is made
        // relative to the first visible row. If the row is not laid out, listItem is null and the
        // previous itemHeight and commentOffset stay in use.
        View listItem = layoutManager.getChildAt(itemPosition - firstVisibleItemPosition);
        if (listItem != null)
        {
            itemHeight = listItem.getHeight();
            RecyclerView commentListView = (RecyclerView) listItem.findViewById(R.id.list_comment);
            if (commentListView != null)
            {
                View commentItem = commentListView.getChildAt(commentPosition);
                if (commentItem != null)
                {
                    commentOffset = 0;
                    // Walks up from the comment row to the moment row. At each level it adds the
                    // gap between the child's bottom and its parent's bottom. For example, a row
                    // ending at 80 in a 200-high list adds 120, and a list ending at 350 in a
                    // 400-high item adds 50, for 170 in total. If the parent chain ends before the
                    // moment row, the loop stops with the partial sum.
                    do
                    {
                        int commentItemBottom = commentItem.getBottom();
                        commentItem = (View) commentItem.getParent();
                        if (commentItem != null)
                        {
                            commentOffset = commentItem.getHeight() - commentItemBottom + commentOffset;
                        }
                        else
                        {
                            break;
                        }
                    }
                    while (commentItem != listItem);
                }
            }
        }
    }

    private int computeScrollOffset()
    {
        // This is the offset from the list top at which the moment row is placed, so the chosen
        // comment ends just above the input bar. For example, 1800 - 400 - 800 - 120 + 150 = 630.
        return listOffset - itemHeight - keyboardHeight - inputHeight + commentOffset;
    }

    public void scrollToMoment(int itemPosition, int commentPosition)
    {

        // Unlike showReplyInput, this stores itemPosition as given, without converting it through
        // the adapter.
        this.itemPosition = itemPosition;

        Rect r = new Rect();
        communityLayout.getWindowVisibleDisplayFrame(r);
        int tempHeight = communityLayout.getRootView().getHeight();
        if (r.top != statusBarHeight)
        {
            r.top = statusBarHeight;
        }
        int tempKeyboardHeight = tempHeight - (r.bottom - r.top);
        measureCommentOffset(this.itemPosition, commentPosition);
        // These values describe the list with no keyboard or input bar, using the height measured
        // now.
        keyboardHeight = tempKeyboardHeight;
        listOffset = tempHeight;
        inputHeight = 0;
        if (layoutManager != null)
        {
            // The computed offset is negated and shifted a further 70 pixels before scrolling.
            layoutManager.scrollToPositionWithOffset(this.itemPosition, computeScrollOffset() * -1 - 70);
        }
    }

    public void scrollToItem(int itemPosition)
    {
        if (layoutManager != null)
        {
            // Places the item 5 pixels below the list top.
            layoutManager.scrollToPositionWithOffset(itemPosition, 5);
        }
    }

}
