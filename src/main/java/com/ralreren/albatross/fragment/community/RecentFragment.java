/*
 * Shows one community feed of moments in a RecyclerView with pull-to-refresh and paged load-more,
 * and lets the user like, comment, reply, delete their own comments and follow authors without
 * leaving the list. The query type from the arguments picks the feed. A refresh runs a chain of
 * requests, each started from the previous one's onFinished: FOLLOW goes from followed users to
 * recommended users, then recommended moments, then the moments page; other types go from
 * recommended topics to pinned moments, then the moments page. buildFeedList merges the fetched
 * cards, pinned moments, the page and locally stored drafts into the adapter's list. A global
 * layout listener spots the soft keyboard and scrolls the moment being answered so it sits above
 * the comment bar.
 */
package com.ralreren.albatross.fragment.community;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.GActivity;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.community.MessageActivity;
import com.ralreren.albatross.activity.community.TopicActivity;
import com.ralreren.albatross.adapter.community.CommunityAdapter;
import com.ralreren.albatross.adapter.community.RecentMomentAdapter;
import com.ralreren.albatross.adapter.community.RecentUserAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.custom.community.FeedRootRecyclerView;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.custom.dialog.QuizPasswordDialog;
import com.ralreren.albatross.custom.quiz.WrapContentLinearLayoutManager;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.HttpRespResultEntity;
import com.ralreren.albatross.entity.community.ChallengeItem;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.CommunityReply;
import com.ralreren.albatross.entity.community.DataEntity;
import com.ralreren.albatross.entity.community.LikeBean;
import com.ralreren.albatross.entity.community.MomentCache;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.community.Topic;
import com.ralreren.albatross.entity.personal.CommentEntity;
import com.ralreren.albatross.entity.quiz.PasswordCache;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.services.LoginBroadCast;
import com.ralreren.albatross.services.LoginStatusListener;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.CommunityPublisher;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

/**
 * 社区根页面
 */
public class RecentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Server query type, replaced by the argument in onCreate; "FOLLOW", "NEWEST" and "TOPIC" also
     * decide which extra cards buildFeedList adds and how the first load starts.
     */
    private String queryType = "NEWEST";
    /**
     * Sent as topic_id only when the query type is TOPIC and this is non-empty.
     */
    private String topicId = "";
    /**
     * Fetched lazily by showNotification on first use.
     */
    public NotificationManager notificationManager;
    /**
     * Synthetic feed item of type RECOMMEND_USER. It is built once by fetchRecommendUsers and
     * reused after that, and set to null when that request fails or returns no data, so
     * buildFeedList leaves the card out.
     */
    private CommunityEntity recommendUserEntity = null;
    /**
     * Synthetic RECOMMEND_MOMENT item. buildFeedList puts it into the FOLLOW feed's first page; it
     * keeps its last contents when a later request fails.
     */
    private CommunityEntity recommendMomentEntity = null;

    private AutoSwipeRefreshLayout swipeLayout;
    private EditText commentEditText;
    private FeedRootRecyclerView recyclerView;
    private CommunityAdapter adapter = null;
    private String userId = "";
    /**
     * Set by showReplyInput. adapterPosition is the data index of the moment being answered and is
     * shared by postComment, measureCommentOffset and the keyboard scrolling in onGlobalLayout.
     */
    private int itemPosition, adapterPosition, commentPosition;
    private String momentId;
    /**
     * Empty when the reply goes to the moment itself rather than to a comment.
     */
    private String targetCommentId;
    /**
     * Zero-based page of moments. Page 0 replaces the adapter data and higher pages are appended.
     */
    private int pageIndex = 0;
    /**
     * Advanced while the server reports more recommended moments and wrapped to 0 otherwise, so
     * successive refreshes cycle through the pages. resetPaging leaves it alone.
     */
    private int recommendPage = 0;
    /**
     * Taken from the last parsed page; onLoadMoreRequested reads it to decide between fetching the
     * next page and ending load-more.
     */
    private boolean hasNextPage = false;
    private boolean keyboardVisible = false;
    /**
     * True once insertDrafts has put the drafts into the list since the last refresh or publish,
     * so later pages do not add them again.
     */
    private boolean draftsLoaded = false;
    private XDbManager draftDatabase = null;
    /**
     * Draft count recorded on the first build; resetPaging zeroes it so that insertDrafts adds the
     * drafts again to a refreshed list.
     */
    private int draftCount = 0;
    /**
     * Cleared when a like request or a comment fetch finishes.
     */
    private boolean commentLoading = false;
    /**
     * Set from whether the followed-users request returned anyone. When false, the FOLLOW feed
     * opens with an EMPTY_FOLLOW item.
     */
    private boolean hasRecommendUsers = false;//关注的用户是否存在
    private LinearLayoutManager layoutManager;
    /**
     * Pixels between the bottom of the tapped comment row and the bottom of its moment item,
     * summed by measureCommentOffset.
     */
    private int commentOffset;//输入布局当前位置可视范围的偏移量

    /**
     * The input text is cleared only when the reply moves to a different moment, so an unfinished
     * reply survives reopening the same one.
     */
    private String lastMomentId;
    private TextView postButton;
    private ClipboardManager clipboardManager;
    private RelativeLayout communityLayout;
    /**
     * onGlobalLayout forces the visible frame's top to this value before working out the keyboard
     * height.
     */
    private int statusBarHeight;
    private ACache cacheStore;
    private LinearLayout commentLayout;
    /**
     * Screen height minus the host's bottom switch while the keyboard is up, full screen height
     * once it is down.
     */
    private int visibleHeight;//评论输入时的可视高度
    /**
     * onGlobalLayout scrolls only when the keyboard height differs from this stored value, which
     * stops a scroll on every layout pass.
     */
    private int lastKeyboardHeight;
    private View closeKeyboardView;
    /**
     * Comment bar height measured when the keyboard appears, zero when it hides.
     */
    private int commentLayoutHeight;
    /**
     * While this dialog is showing, onGlobalLayout does nothing, so typing a quiz password does
     * not open the comment bar.
     */
    private QuizPasswordDialog passwordDialog;
    /**
     * Inflated once by showMessageHeader and reused for later counts.
     */
    private View messageHeaderView = null;
    /**
     * Last challenge looked up by insertDrafts for a draft.
     */
    private ChallengeItem challengeItem;
    /**
     * Pinned moments placed near the top of the NEWEST first page. fetchTopMoments sets this to
     * null before each request, so a failed request leaves nothing pinned.
     */
    private List<CommunityEntity> topMoments = new ArrayList<>();//置顶数据
    /**
     * Topics for the NEWEST first-page topic card. fetchRecommendTopics sets this to null before
     * each request.
     */
    private List<Topic> recommendTopics = new ArrayList<>();//推荐话题

    /**
     * Data index where addPublishedEntity puts a freshly published moment, just past the topic
     * card and the pinned moments. For example, a topic card plus two pinned moments gives 3;
     * otherwise it stays 0.
     */
    private int insertIndex = 0;

    /**
     * Same as the two-argument form with an empty topic id.
     */
    public static RecentFragment newInstance(String type) {
        return newInstance(type, "");
    }

    /**
     * Both keys are read back in onCreate.
     */
    public static RecentFragment newInstance(String type, String topic) {
        RecentFragment fragment = new RecentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FRAGMENT_TYPE", type);
        bundle.putString("KEY_FRAGMENT_TOPIC", topic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments were set, the field defaults stay in place.
        Bundle arguments = getArguments();
        if (arguments != null) {
            queryType = arguments.getString("KEY_FRAGMENT_TYPE");
            topicId = arguments.getString("KEY_FRAGMENT_TOPIC");
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_recent, null);
    }

    @Override
    public void bindViews(View contentView) {
        swipeLayout = (AutoSwipeRefreshLayout) contentView.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);

        closeKeyboardView = contentView.findViewById(R.id.view_close_keyboard);
        communityLayout = (RelativeLayout) contentView.findViewById(R.id.layout_community);
        commentLayout = (LinearLayout) contentView.findViewById(R.id.layout_comment);
        commentEditText = (EditText) contentView.findViewById(R.id.edit_comment);
        recyclerView = (FeedRootRecyclerView) contentView.findViewById(R.id.layout_main_listview);
        // The finish button toggles the keyboard through onClick; the post button and the overlay
        // view get their listeners later, in initAfterCreate.
        contentView.findViewById(R.id.finish_comment).setOnClickListener(this);
        postButton = (TextView) contentView.findViewById(R.id.post_comment);
    }

    @Override
    public void loadArguments(Bundle bundle) {
        // Cache store, draft database and current user id are loaded here because later callbacks
        // read them without checks.
        cacheStore = ACache.get(App.instance);
        draftDatabase = XDbManager.getInstance();
        loadCurrentUserId();
        statusBarHeight = NetworkUtils2.getStatusBarHeight(getActivity());
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void initViews(LayoutInflater inflater) {

        // Kept in a field because measureCommentOffset and onGlobalLayout need its visible
        // positions and scrolling.
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Dividers between moments. The unnumbered line that follows turns off change animations,
        // so the many notifyItemChanged calls for likes and comments rebind in place without a
        // cross-fade.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(R.color.gray_divider).sizeResId(R.dimen.community_divider_height).build());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Login status broadcasts reach loginReceiver, which re-runs onRefresh. onDestroy
        // unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralreren.albatross.login.status");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, filter);
        // Most feeds start through the swipe layout's autoRefresh. FOLLOW starts its chain
        // directly; if starting it throws, the fallback skips the follow check and goes straight
        // to recommended users, which then continue to recommended moments and the moments page.
        if (!"FOLLOW".equals(queryType)) {
            swipeLayout.autoRefresh();
        } else {
            try {
                fetchFollowUsers(true);
            } catch (Exception e) {
                e.printStackTrace();
                fetchRecommendUsers(0, false);
            }
        }
    }

    @Override
    public void initAfterCreate() {
        // Registered only after the views exist, because every layout pass of the root calls
        // onGlobalLayout to detect the keyboard.
        communityLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        postButton.setOnClickListener(this);
        closeKeyboardView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogOut.debug("onActivityResult" + requestCode + "," + resultCode);
        // Only OK results are handled. Request 1 carries "pos" with either a delete flag or new
        // comment and like counts; request 2 carries a UserBean whose follow relation is copied to
        // the author at "pos".
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        int intExtra = data.getIntExtra("pos", -1);
                        int count = data.getIntExtra("count", -1);
                        int likeCount = data.getIntExtra("likeCount", -1);
                        boolean isLiked = data.getBooleanExtra("isLiked", false);
                        // A delete applies only when pos is at least 0, inside the data and not
                        // null; the whole list is then rebound.
                        if (data.getBooleanExtra("isDelete", false) && intExtra >= 0) {// 删除动态
                            try {
                                if (adapter != null && adapter.getData() != null && adapter.getData().size() > intExtra && adapter.getData().get(intExtra) != null) {
                                    adapter.getData().remove(intExtra);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        } else {// 更新评论
                            try {
                                // Counts apply only when pos and count are at least 0. refreshItem
                                // then reloads that moment's likes and comments from the server.
                                if (intExtra >= 0 && count >= 0 && adapter != null && adapter.getData() != null && adapter.getData().size() > intExtra && adapter.getData().get(intExtra) != null) {
                                    adapter.getData().get(intExtra).setComment_count(count);
                                    adapter.getData().get(intExtra).setLikes(likeCount);
                                    adapter.getData().get(intExtra).setLoginedUserLike(isLiked);
                                    adapter.notifyItemChanged(intExtra);
                                    refreshItem(intExtra);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 2:
                    if (data != null) {
                        UserBean userInfo = data.getParcelableExtra("userInfo");
                        int intExtra = data.getIntExtra("pos", -1);
                        if (userInfo != null && intExtra >= 0 && adapter != null) {
                            try {
                                if (adapter.getData() != null && adapter.getData().size() > intExtra && adapter.getData().get(intExtra) != null && adapter.getData().get(intExtra).getAuthor() != null) {
                                    String userId = adapter.getData().get(intExtra).getAuthor().getUserId();
                                    int relation_with_logined_user = userInfo.getRelation_with_logined_user();
                                    LogOut.debug("userId=" + userId + ",relation=" + relation_with_logined_user);
                                    if (StringUtil.isNotEmpty(userId)) {
                                        // Every moment by the same author gets the new relation,
                                        // because one user can appear in several items of the
                                        // feed.
                                        for (int i = 0; i < adapter.getData().size(); i++) {
                                            if (adapter.getData().get(i) != null && adapter.getData().get(i).getAuthor() != null && userId.equals(adapter.getData().get(i).getAuthor().getUserId())) {
                                                adapter.getData().get(i).getAuthor().setRelation_with_logined_user(relation_with_logined_user);
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_comment:
                KeyboardUtil.toggleKeyboard(getActivity());
                break;
            case R.id.post_comment:
                // Posts only when isFastClick is false, and only non-blank trimmed text; blank
                // text shows a prompt toast instead.
                if (!NetworkUtils2.isFastClick()) {
                    String trim = commentEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(trim)) {
                        postComment(trim);
                    } else {
                        ToastUtils.show(getActivity(), "写点儿什么吧");
                    }
                }
                break;
            case R.id.view_close_keyboard:
                // The overlay is visible only while the keyboard is up; tapping it closes the
                // keyboard.
                if (keyboardVisible) {
                    KeyboardUtil.toggleKeyboard(getActivity());
                }
                break;
        }
    }

    //REGION fetchData

    public void fetchRecommendUsers(final int position, final boolean fetchMoments) {
        HttpUtils.request(ApiUrls.recommendedUsersUrl, (Map) null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onResponse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.debug("~~~ onError = " + throwable.toString());
                NetworkUtils3.checkNetwork(getActivity());
                // With the entity cleared, the next buildFeedList leaves the recommended-users
                // card out.
                recommendUserEntity = null;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the chain goes on even when
                // this request fails.
                if (!fetchMoments) {
                    fetchRecommendMoments();
                } else {
                    if (recommendUserEntity == null) {
                        // Assumes the recommended-users card is data item 0, where buildFeedList
                        // puts it unless an EMPTY_FOLLOW item comes first.
                        if (adapter.getData() != null && adapter.getData().size() > 0) {
                            adapter.getData().remove(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            public void onResponse(String response) {
                LogUtils.debug("~~~Recommend User = " + response);
                HttpRespNorListEntity<UserBean> entity = GsonUtils.<HttpRespNorListEntity<UserBean>>fromJson2(response, new TypeToken<HttpRespNorListEntity<UserBean>>() {
                }.getType());
                // Only code 1 counts as success. A null data list clears the entity; any other
                // failure code leaves the previous entity in place.
                if (entity != null && entity.getCode() == 1) {
                    if (entity.getData() != null) {
                        if (recommendUserEntity == null) {
                            recommendUserEntity = new CommunityEntity();
                            recommendUserEntity.setType("RECOMMEND_USER");
                        }
                        recommendUserEntity.setRecommendUsers(entity.getData());
                        // Once the list is attached, the card already in the adapter is updated
                        // directly, because buildFeedList only runs when a page is rebuilt.
                        if (adapter != null && recyclerView.getAdapter() != null) {//如果已经插入了，则更新它
                            adapter.getData().get(position).setRecommendUsers(entity.getData());
                            adapter.notifyItemChanged(position);
                        }
                    } else {
                        recommendUserEntity = null;
                    }
                }
            }
        });
    }

    /**
     * Requests the recommended-moments page held in recommendPage. onFinished continues to
     * fetchCommunityData after success or failure, so the feed loads even without recommendations.
     */
    public void fetchRecommendMoments() {
        Map<String, String> params = new ArrayMap<>();
        params.put("page", String.valueOf(recommendPage));
        HttpUtils.request(ApiUrls.recommendedMomentsUrl, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onResponse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.debug("~~~ onError = " + throwable.toString());
                NetworkUtils3.checkNetwork(getActivity());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                fetchCommunityData();
            }

            public void onResponse(String response) {
                HttpRespObjectEntity<DataEntity> entity = GsonUtils.<HttpRespObjectEntity<DataEntity>>fromJson2(response, new TypeToken<HttpRespObjectEntity<DataEntity>>() {
                }.getType());
                // recommendPage moves on only after a code 1 response, for example 0 to 1 while
                // hasNext is true, and back to 0 once the last page has been served.
                if (entity != null && entity.getCode() == 1) {
                    if (recommendMomentEntity == null) {
                        recommendMomentEntity = new CommunityEntity();
                        recommendMomentEntity.setType("RECOMMEND_MOMENT");
                    }
                    recommendMomentEntity.setRecommendMoments(entity.getData().getContent());
                    //下一页
                    if (entity.getData().isHasNext()) {
                        recommendPage++;
                    } else {
                        recommendPage = 0;
                    }
                }
            }
        });
    }


    /**
     * Requests page pageIndex of 20 moments for the current query type. The cache callback lets a
     * stored response stand in when the network request fails.
     */
    private void fetchCommunityData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("query_type", queryType);
        if ("TOPIC".equals(queryType) && !TextUtils.isEmpty(topicId)) {
            param.put("topic_id", topicId);
        }
        param.put("page", String.valueOf(pageIndex));
        param.put("size", String.valueOf(20));

        // Flow: onCache keeps the cached body, onSuccess replaces it with the fresh one, and
        // onFinished parses it once. On error, onError parses the cached body itself and sets
        // failed so onFinished does not parse it a second time.
        HttpUtils.request(ApiUrls.momentsUrl, param, new Callback.CacheCallback<String>() {
            private boolean failed = false;
            private String cachedData = null;

            // Returning false, as cacheResult does, lets the network request run even when a
            // cached body exists.
            @Override
            public boolean onCache(String result) {
                return cacheResult(result);
            }

            @Override
            public void onSuccess(String response) {
                successResult(response);
            }

            public boolean cacheResult(String result) {
                // FOLLOW responses are never taken from the cache, so that feed shows only live
                // data.
                if (result != null && !"FOLLOW".equals(queryType) && !TextUtils.isEmpty(result)) {
                    cachedData = result;
                }
                return false;
            }

            public void successResult(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    cachedData = result;
                    // A non-empty live response triggers removal of the temporary files from the
                    // last publish.
                    cleanPublishCache();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
                LogUtils.debug("~~~~~getCommunityData onError = " + ex.toString());
                // Without a cached body, the first page or a missing adapter still gets an empty
                // adapter, so the empty view appears.
                if (cachedData != null) {
                    parseCommunityData(cachedData);
                } else if (pageIndex == 0 || adapter == null) {
                    setupAdapter(null);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (!failed && cachedData != null) {
                    parseCommunityData(cachedData);
                }
                // Stops the load-more spinner and the refresh indicator, and re-enables swipe,
                // which onLoadMoreRequested had disabled. The message count is then polled, with
                // its exceptions swallowed so they cannot break this callback.
                adapter.loadMoreComplete();
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
                try {
                    fetchMessageCount();
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Fetches only the first 20 followed users, enough to learn whether the user follows anyone.
     * onFinished copies that answer into hasRecommendUsers; an error leaves it false.
     */
    private void fetchFollowUsers(final boolean fetchMoments) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", "0");
        params.put("size", String.valueOf(20));

        // The current user's id is formatted into the follows URL.
        HttpUtils.request(String.format(ApiUrls.userFollowsFormat, UserUtils.getUserId(getActivity())), params, new Callback.CommonCallback<String>() {

            boolean hasContent = false;

            @Override
            public void onSuccess(String result) {
                onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogOut.i(GActivity.TAG, "" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hasRecommendUsers = hasContent;
                // With fetchMoments true the chain goes to recommended users, which then reach
                // recommended moments; with false it skips straight to recommended moments.
                if (!fetchMoments) {
                    fetchRecommendMoments();
                } else {
                    fetchRecommendUsers(0, false);//fetch community
                }
            }

            public void onResponse(String response) {
                LogOut.i(GActivity.TAG, "fetchData::" + response);
                HttpRespObjectEntity<CommonEntity<UserBean>> entity = GsonUtils.<HttpRespObjectEntity<CommonEntity<UserBean>>>fromJson2(response, new TypeToken<HttpRespObjectEntity<CommonEntity<UserBean>>>() {
                }.getType());
                if (entity != null && entity.getCode() == 1) {
                    List<UserBean> content = entity.getData().getContent();
                    if (content != null && content.size() > 0) {
                        hasContent = true;
                    }
                }
            }
        });

    }

    //END REGION

    //REGION ProcessData
    private void parseCommunityData(String response) {
        // Parses a moments page. Only a code 1 response with non-empty content changes the list;
        // page 0 replaces the data, later pages are appended, and with no attached adapter
        // setupAdapter builds one.
        boolean hasCache = false;
        List<CommunityEntity> communityEntities;
        HttpRespObjectEntity<DataEntity> entityData = GsonUtils.<HttpRespObjectEntity<DataEntity>>fromJson2(response, new TypeToken<HttpRespObjectEntity<DataEntity>>() {
        }.getType());
        if (entityData != null && entityData.getCode() == 1 && (communityEntities = entityData.getData().getContent()) != null && communityEntities.size() > 0) {
            if (adapter != null && recyclerView.getAdapter() != null) {
                if (pageIndex == 0) {
                    adapter.setNewData(buildFeedList(communityEntities));
                } else {
                    adapter.addData(buildFeedList(communityEntities));
                }
            } else {
                setupAdapter(communityEntities);
            }
            // When there is no next page, load-more is closed here; an empty later page leaves
            // hasNextPage and the data as they were.
            if (entityData.getData().isHasNext()) {
                hasNextPage = true;
            } else {
                hasNextPage = false;
                adapter.loadMoreComplete();
            }

            hasCache = true;
        }
        // An empty or unreadable first page, or one with no adapter yet, still gets an adapter
        // built from the extra cards and drafts, so the empty view can show.
        if (!hasCache && (pageIndex == 0 || adapter == null)) {
            setupAdapter(null);
        }
        // Only a hint for the runtime to collect garbage after a large parse.
        System.gc();
    }

    /**
     * Builds the list handed to the adapter. On FOLLOW page 0 it starts with an optional
     * EMPTY_FOLLOW item and the recommended-users card; on NEWEST page 0 it starts with the topic
     * card and the pinned moments. The page follows, and NEWEST lists then get their drafts.
     */
    private List<CommunityEntity> buildFeedList(List<CommunityEntity> recent) {
        List<CommunityEntity> communityEntities = new ArrayList<>();
        // insertIndex is reset only when the list is rebuilt from page 0, so appending later pages
        // does not move the publish slot.
        if (pageIndex == 0) {
            insertIndex = 0;
        }
        if ("FOLLOW".equals(queryType) && pageIndex == 0) {
            if (!hasRecommendUsers) {
                CommunityEntity emptyInstance = new CommunityEntity();
                emptyInstance.setType("EMPTY_FOLLOW");
                communityEntities.add(emptyInstance);
                if (recommendUserEntity != null) {
                    // The recommended-users card is told the user follows no one, so it can adapt
                    // its display.
                    recommendUserEntity.setNoFollow(true);
                }
            }

            if (recommendUserEntity != null) {
                LogOut.debug("recommendUsers.size" + recommendUserEntity.getRecommendUsers().size());
                communityEntities.add(recommendUserEntity);
            }
            // The recommended-moments card goes into the page itself as its fourth item, and only
            // when the page has more than 3 moments. For example, a page of 20 moments becomes 21
            // items with the card at index 3.
            if (recommendMomentEntity != null && recent != null && recent.size() > 3) {
                recent.add(3, recommendMomentEntity);
            }
        }
        //发现页插入新鲜话题
        if (queryType.equals("NEWEST") && pageIndex == 0 && recommendTopics != null && recommendTopics.size() > 0) {
            CommunityEntity recommendTopicEntity = new CommunityEntity();
            recommendTopicEntity.setTopics(recommendTopics);
            // Given the current time as its publish time, formatted by DateUtils2.
            recommendTopicEntity.setPublishTime(DateUtils2.formatFullDateTime(new Date()));
            recommendTopicEntity.setType("RECOMMEND_TOPIC");
            recommendTopicEntity.setItemType(10);
            communityEntities.add(recommendTopicEntity);
            // insertIndex moves past the topic card here and then past the pinned moments below.
            // For example, 2 pinned moments give 3.
            insertIndex = 1;
        }

        if ("NEWEST".equals(queryType) && pageIndex == 0 && topMoments != null && topMoments.size() > 0) {
            communityEntities.addAll(topMoments);
            insertIndex = insertIndex + topMoments.size();
        }
        if (recent != null) {
            communityEntities.addAll(recent);
        }

        // Only the NEWEST feed shows local drafts.
        return "NEWEST".equals(queryType) ? insertDrafts(communityEntities) : communityEntities;
    }

    /**
     * Loads every stored draft, fills in its author and challenge from the draft database, and
     * decides whether to put them into the list based on draftsLoaded and draftCount.
     */
    private List<CommunityEntity> insertDrafts(List<CommunityEntity> communityEntities) {
        List<CommunityEntity> all = draftDatabase.findAll(CommunityEntity.class);
        if (all != null && all.size() != 0) {
            String challenge_id = "";
            int i = 0;
            for (i = 0; i < all.size(); i++) {
                CommunityEntity entity = all.get(i);
                // Author rows are stored by user id and challenge rows by the draft's publish
                // time.
                entity.setAuthor(draftDatabase.findById(UserBean.class, entity.getUserID()));
                //设置格斗信息
                try {
                    challengeItem = draftDatabase.findById(ChallengeItem.class, entity.getPublishTime());
                    challenge_id = challengeItem.getChallenge_id();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A challenge is attached only when the lookup produced a non-empty challenge id;
                // lookup errors are logged and skipped.
                if (StringUtil.isNotEmpty(challenge_id)) {
                    entity.setChallenge_item(challengeItem);
                }
            }
            List<CommunityEntity> recentInsert = new ArrayList<>();
            // Three cases. On the first build with no adapter, all drafts are prepended and their
            // count recorded. After a reset, or when the count changed, drafts already in the list
            // are removed before all are prepended again. Otherwise nothing is added. For example,
            // a refresh with 2 drafts zeroes draftCount, so the second case adds both, and the
            // next page then falls into the third.
            if (adapter == null && !draftsLoaded) {
                LogUtils.debug("~~~~add drafts first ");
                recentInsert.addAll(0, all);
                draftsLoaded = true;
                draftCount = all.size();
            } else if (draftCount != all.size() && !draftsLoaded) {
                LogUtils.debug("~~~~add drafts again");
                removeShownDrafts(communityEntities, null);     // each draft shows once
                recentInsert.addAll(0, all);
                draftsLoaded = true;
            } else {
                LogUtils.debug("~~~~contains all");
            }
            // Drafts go right after the topic card when the first item carries topics, and
            // otherwise at the very top.
            if (!communityEntities.isEmpty() && communityEntities.get(0).getTopics() != null) {
                communityEntities.addAll(1, recentInsert);
            } else {
                communityEntities.addAll(0, recentInsert);
            }

        } else {
            LogUtils.debug("~~~~~no drafts");
            // With no drafts stored, the count and flag reset, so a later draft is added on the
            // next build.
            draftCount = 0;
            draftsLoaded = false;
        }
        return communityEntities;
    }

    /** Takes the drafts the list shows out of it: those of this publish time, or all when it is null. */
    private void removeShownDrafts(List<CommunityEntity> list, String publishTime) {
        // The iterator's remove lets matching rows be dropped during the walk. Passing the
        // adapter's own list changes the adapter data directly.
        Iterator<CommunityEntity> shown = list.iterator();
        while (shown.hasNext()) {
            CommunityEntity entity = shown.next();
            if (entity.isCache() && !entity.isPublishSuccess() && (publishTime == null || publishTime.equals(entity.getPublishTime()))) {
                shown.remove();
            }
        }
    }

    /**
     * Builds a new adapter over buildFeedList(recent); a null recent yields only the extra cards
     * and drafts. Load-more starts 4 items before the end.
     */
    private void setupAdapter(List<CommunityEntity> recent) {
        adapter = new CommunityAdapter(this, buildFeedList(recent), queryType);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setAutoLoadMoreSize(4);
        // The empty view needs getString, which works only while the fragment is attached. The
        // TOPIC feed gets its own image and text.
        if (isAdded()) {
            View emptyView;
            if ("TOPIC".equals(queryType)) {
                emptyView = LayoutInflater.from(App.instance).inflate(R.layout.empty_base, (ViewGroup) recyclerView.getParent(), false);
                ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
                imageView.setImageDrawable(ContextCompat.getDrawable(App.instance, R.drawable.topic_empty));
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
                textView.setText(getString(R.string.topic_default_empty));
            } else {
                emptyView = LayoutInflater.from(App.instance).inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
            }
            adapter.setEmptyView(emptyView);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
    }

    //END REGION

    public void addPublishedEntity(CommunityEntity publishedEntity) {
        // Reset so insertDrafts may place drafts into the list again.
        draftsLoaded = false;
        List<CommunityEntity> data = adapter.getData();
        LogOut.debug("count=" + insertIndex);
        // A published moment replaces any shown draft with the same publish time and goes in at
        // insertIndex, after the topic card and pinned moments. A failed publish instead reloads
        // all drafts into the list.
        if (publishedEntity.isPublishSuccess()) {
            removeShownDrafts(data, publishedEntity.getPublishTime());     // a draft sent again gives way
            data.add(insertIndex, publishedEntity);
            adapter.setNewData(data);
        } else {
            //所有草稿重新加载
            adapter.setNewData(insertDrafts(data));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1://copy
                ClipData mClipData = ClipData.newPlainText("newPlainTextLabel", adapter.getShareText());
                clipboardManager.setPrimaryClip(mClipData);
                ToastUtils.show(getActivity(), "已复制到剪贴板");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * position is a layout position, which toAdapterPosition turns into a data index. The like is
     * applied to the item at once and undone in onFinished unless the server answered with code 1.
     */
    public void likeMoment(final boolean isLike, int position) {
        if (UserUtils.isLoginOrPrompt(getActivity(), true)) {
            final int adapterPos = toAdapterPosition(position);
            final CommunityEntity entity = adapter.getData().get(adapterPos);
            entity.setLoginedUserLike(isLike);
            // The count is kept at or above zero: liking 5 gives 6, unliking 1 gives 0, and
            // unliking 0 stays 0.
            entity.setLikes(isLike ? entity.getLikes() + 1 : (entity.getLikes() - 1 > 0 ? entity.getLikes() - 1 : 0));
            final LikeBean likeBean = new LikeBean();
            final UserBean user = new UserBean();
            user.setUserId(UserCenterPrefs.getInstance(getActivity()).getUserId());
            user.setAvatarUri(UserCenterPrefs.getInstance(getActivity()).getUserIcon());
            user.setGender(UserCenterPrefs.getInstance(getActivity()).getGender2());
            user.setNickname(UserCenterPrefs.getInstance(getActivity()).getNickName());
            likeBean.setSourceUser(user);
            if (isLike) {
                // The user's own like goes first on a like; an unlike removes every like from this
                // user id.
                entity.getMomentLikes().add(0, likeBean);
            } else {
                Iterator<LikeBean> iterator = entity.getMomentLikes().iterator();
                while (iterator.hasNext()) {
                    LikeBean next = iterator.next();
                    if (next.getSourceUser().getUserId().equals(user.getUserId())) {
                        iterator.remove();
                    }
                }
            }
            // Adapter positions include header views, so the header count is added back to the
            // data index.
            adapter.notifyItemChanged(adapterPos + adapter.getHeaderLayoutCount());
            HashMap<String, String> param = new HashMap<>();
            param.put("uuid", String.valueOf(DeviceUtils.generateUuid()));
            if (TextUtils.isEmpty(userId)) {
                userId = UserUtils.getUserId(getActivity());
            }
            param.put("user_id", userId);
            // PATCH adds the like and DELETE removes it, on the moment's favorites path with the
            // device uuid and user id as parameters.
            HttpUtils.request(isLike ? HttpMethod.PATCH : HttpMethod.DELETE, ApiUrls.momentDetailUrlPrefix + entity.getId() + ApiUrls.favoritesPath, param, new Callback.CommonCallback<String>() {
                boolean succeeded = false;

                @Override
                public void onSuccess(String s) {
                    onResponse(s);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // Toasts appear only when checkNetwork reports a usable network. A "Not Found"
                    // error means the moment is gone; any other error shows the like or unlike
                    // failure text.
                    if (NetworkUtils3.checkNetwork(getActivity())) {//只有网络状态良好再提示
                        LogUtils.debug("~~~~~like onError = " + throwable.toString());
                        if (throwable != null && throwable.toString().contains("Not Found")) {
                            ToastUtils.show(getActivity(), getString(R.string.moment_has_deleted));
                        } else {
                            ToastUtils.show(getActivity(), String.format(getString(R.string.do_like_failed), isLike ? "" : "取消"));
                        }
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    commentLoading = false;
                    // The rollback reverses the optimistic step. For example, a failed like on 5
                    // that showed 6 returns to 5. A rolled-back unlike appends the like to the end
                    // of the list rather than to its old place.
                    if (!succeeded) {
                        //接口调用失败,改变数据为调用之前
                        CommunityEntity entity = adapter.getData().get(adapterPos);
                        entity.setLikes(!isLike ? entity.getLikes() + 1 : (entity.getLikes() - 1 > 0 ? entity.getLikes() - 1 : 0));
                        entity.setLoginedUserLike(!isLike);
                        if (!isLike) {
                            entity.getMomentLikes().add(likeBean);
                        } else {
                            Iterator<LikeBean> iterator = entity.getMomentLikes().iterator();
                            while (iterator.hasNext()) {
                                LikeBean next = iterator.next();
                                if (next.getSourceUser().getUserId().equals(user.getUserId())) {
                                    iterator.remove();
                                }
                            }
                        }
                        adapter.notifyItemChanged(adapterPos + adapter.getHeaderLayoutCount());
                    }
                }

                public void onResponse(String response) {
                    LogUtils.debug("~~~~~like onSuccess = " + response);
                    HttpRespObjectEntity<CommunityEntity> entityData = GsonUtils.<HttpRespObjectEntity<CommunityEntity>>fromJson2(response, new TypeToken<HttpRespObjectEntity<CommunityEntity>>() {
                    }.getType());
                    // Only code 1 counts as success; any other body leaves succeeded false, and
                    // onFinished rolls back.
                    if (entityData != null && entityData.getCode() == 1) {
                        succeeded = true;
                    }
                }
            });
        }
    }

    /**
     * Sends the reply typed in the comment bar for the moment and comment stored by
     * showReplyInput. Success refreshes that item and closes the input.
     */
    private void postComment(String content) {
        CommunityReply communityReply = new CommunityReply();
        communityReply.setContent(content);
        communityReply.setMomentID(String.valueOf(momentId));
        // A target comment id marks a reply to a comment, and it is tracked as a reply event;
        // otherwise it is a plain comment.
        if (!TextUtils.isEmpty(targetCommentId)) {
            AnalyticsUtil.trackEvent("app::community::reply");
            communityReply.setTargetCommentID(targetCommentId);
        } else {
            AnalyticsUtil.trackEvent("app::community::comment");
        }

        // userId is read from preferences only when it is still empty.
        if (TextUtils.isEmpty(userId)) {
            userId = UserUtils.getUserId(getActivity());
        }
        communityReply.setUserID(userId);
        communityReply.setUuid(DeviceUtils.generateUuid());
        HashMap<String, String> param = new HashMap<>();
        param.put("uuid", String.valueOf(DeviceUtils.generateUuid()));
        param.put("user_id", userId);

        HttpUtils.request(ApiUrls.momentUpdateUrlPrefix + momentId + ApiUrls.repliesPath, param, GsonUtils.toJson2(communityReply), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String response) {
                onResponse(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (NetworkUtils3.checkNetwork(getActivity())) {//只有网络状态良好再提示
                    LogUtils.debug("~~~~~postComment onError = " + ex.toString());
                    if (ex.toString().contains("Not Found")) {
                        ToastUtils.show(getActivity(), "该动态已被删除,请刷新后重试");
                    } else {
                        ToastUtils.show(getActivity(), "回复失败,请重试");
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            public void onResponse(String response) {
                HttpRespResultEntity entity = GsonUtils.<HttpRespResultEntity>fromJson2(response, new TypeToken<HttpRespResultEntity>() {
                }.getType());
                if (entity != null) {
                    // On code 1 the likes and comments of the item are reloaded, the text is
                    // cleared, the keyboard is hidden and the count is raised by one locally. Code
                    // -1 shows the cannot-reply-to-self toast, and any other code shows a generic
                    // failure.
                    if (entity.getCode() == 1) {
                        refreshItem(adapterPosition);
                        commentEditText.setText("");
                        KeyboardUtil.hideKeyboard(getActivity());
                        try {
                            adapter.getData().get(adapterPosition).setComment_count(adapter.getData().get(adapterPosition).getComment_count() + 1);
                            adapter.notifyItemChanged(adapterPosition + adapter.getHeaderLayoutCount());
                        } catch (Exception e) {
                        }
                    } else {
                        if (entity.getCode() == -1) {
                            ToastUtils.show(getActivity(), "不能回复自己");
                        } else {
                            ToastUtils.show(getActivity(), "回复失败,请重试");
                        }
                    }
                } else {
                    ToastUtils.show(getActivity(), "回复失败,请重试");
                }
            }
        });
    }

    /**
     * Reloads likes first; their onFinished then reloads comments.
     */
    public void refreshItem(int position) {
        fetchMomentLikes(position, true);
    }

    /**
     * position is a data index. Up to 10 likes replace the item's list. With refreshComments true,
     * onFinished calls fetchComments even if this request fails.
     */
    public void fetchMomentLikes(final int position, final boolean refreshComments) {
        Map<String, String> param = new HashMap<>();
        param.put("size", "10");
        HttpUtils.request(String.format(ApiUrls.momentFavoritesFormat, adapter.getData().get(position).getId()), param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onResponse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.debug("~~~ onError = " + throwable.toString());
                NetworkUtils3.checkNetwork(getActivity());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                if (refreshComments) {
                    fetchComments(position);
                }
            }

            public void onResponse(String response) {
                HttpRespObjectEntity<CommonEntity<LikeBean>> entity = GsonUtils.<HttpRespObjectEntity<CommonEntity<LikeBean>>>fromJson2(response, new TypeToken<HttpRespObjectEntity<CommonEntity<LikeBean>>>() {
                }.getType());
                if (entity != null && entity.getCode() == 1) {
                    adapter.getData().get(position).setMomentLikes(entity.getData().getContent());
                    adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                }
            }
        });
    }

    /**
     * Loads up to 6 comments for the item at data index position. onFinished turns on the
     * adapter's social info and rebinds the item whether or not the request succeeded.
     */
    public void fetchComments(final int position) {
        HashMap<String, String> param = new HashMap<>();
        param.put("size", "6");
        param.put("flag", "1");

        HttpUtils.request(String.format(ApiUrls.momentRepliesFormat, adapter.getData().get(position).getId()), param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onResponse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.debug("~~~ onError = " + throwable.toString());
                NetworkUtils3.checkNetwork(getActivity());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                adapter.setShowSocialInfo(true);
                adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                commentLoading = false;
            }

            public void onResponse(String response) {
                LogUtils.debug("~~~getCommentList = " + response);
                HttpRespObjectEntity<CommonEntity<CommentEntity>> entity = GsonUtils.fromJson2(response, new TypeToken<HttpRespObjectEntity<CommonEntity<CommentEntity>>>() {
                }.getType());
                if (entity != null && entity.getCode() == 1) {
                    adapter.getData().get(position).setComments(entity.getData().getContent());
                    try {
                        adapter.getData().get(position).setComment_count(adapter.getData().get(position).getComment_count());
                        adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reached from showReplyInput when the tapped comment is the user's own. Confirming deletes
     * it; cancelling does nothing.
     */
    private void showDeleteCommentDialog(final int position, final int commentPosition) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.dialog_moment_delete_comment));
        dialog.setOkText(getString(R.string.confirm));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                deleteComment(position, commentPosition);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();

    }

    private void deleteComment(final int position, final int commentPosition) {
        // Runs only for a logged-in user when the moment and its comment list exist.
        if (adapter != null && UserCenterPrefs.getInstance(getActivity()).isLoggedIn() && adapter.getData() != null && adapter.getData().get(position) != null && adapter.getData().get(position).getComments() != null && adapter.getData().get(position).getComments().get(commentPosition) != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", UserCenterPrefs.getInstance(getActivity()).getUserId());
            // DELETE on the replies path plus the comment id, with the user id as parameter.
            HttpUtils.request(HttpMethod.DELETE, ApiUrls.momentUpdateUrlPrefix + adapter.getData().get(position).getId() + ApiUrls.repliesPath + "/" + adapter.getData().get(position).getComments().get(commentPosition).getId(), param, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    onResponse(s);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    LogOut.debug("ex=" + throwable);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }

                public void onResponse(String response) {
                    LogOut.debug("delete=" + response);
                    HttpRespResultEntity entity = GsonUtils.<HttpRespResultEntity>fromJson2(response, new TypeToken<HttpRespResultEntity>() {
                    }.getType());
                    // On code 1 the comment count drops by one and the comment is removed from the
                    // local list. Failures are only logged.
                    if (entity != null && entity.getCode() == 1) {
                        adapter.getData().get(position).setComment_count(adapter.getData().get(position).getComment_count() - 1);
                        adapter.getData().get(position).getComments().remove(commentPosition);
                        adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                    }
                }
            });
        }
    }

    /**
     * The follow buttons have three entry points: a moment's author in the main list, a
     * recommended-users card and a recommended-moments card. followAndNotify picks which list to
     * mark by which adapter is not null.
     */
    public void followUser(String userId) {
        followAndNotify(userId, null, null);
    }

    public void followUserFromCard(String userId, RecentUserAdapter adapter) {
        followAndNotify(userId, adapter, null);
    }

    public void followMomentAuthor(String userId, RecentMomentAdapter adapter) {
        followAndNotify(userId, null, adapter);
    }

    /**
     * Prompts for login first, then POSTs to the follow URL for the user. Any non-empty response
     * body is treated as a success, without checking a code.
     */
    private void followAndNotify(final String userId, final RecentUserAdapter recentUserAdapter, final RecentMomentAdapter recentMomentAdapter) {
        if (UserUtils.isLoginOrPrompt(getActivity(), true)) {
            HttpUtils.request(HttpMethod.POST, ApiUrls.followUrlPrefix + userId, null, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    onResponse(s);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    NetworkUtils3.checkNetwork(getActivity());
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }

                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        //此处不需要刷新，只需要让加关注按钮消失即可
                        if (recentUserAdapter == null && recentMomentAdapter == null) {
                            adapter.markUserFollowed(userId);
                        } else if (recentUserAdapter != null) {
                            // The cards are marked only while their backing entity exists.
                            if (recommendUserEntity != null) {//更新数据源
                                recentUserAdapter.markFollowed(userId);
                            }
                        } else {
                            if (recommendMomentEntity != null) {//更新数据源
                                recentMomentAdapter.markFollowed(userId);
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Assumes at most one header, the message header. With it present, layout position 3 maps to
     * data index 2; without it the position is returned unchanged.
     */
    private int toAdapterPosition(int originPosition) {
        return adapter.getHeaderLayoutCount() != 0 ? originPosition - 1 : originPosition;
    }

    //REGION ProcessComment
    /**
     * @param replyToName     若为空,则表示回复楼主
     */
    public void showReplyInput(int position, int comPosition, String momentId, String targetCommentId, String replyToName) {
        if (momentId != null) {
            itemPosition = position;
            adapterPosition = adapter.getDataPosition(position);
            commentPosition = comPosition;
            this.momentId = momentId;
            this.targetCommentId = targetCommentId;
            if (UserUtils.isLoginOrPrompt(getActivity(), true)) {
                if (replyToName != null) {
                    if (!UserUtils.getNickname(getActivity()).equals(replyToName)) {
                        commentEditText.setHint("回复 " + replyToName + " :");
                        if (!momentId.equals(lastMomentId)) {
                            lastMomentId = momentId;
                            commentEditText.setText("");
                        }
                        // The offset is measured before the keyboard opens, so onGlobalLayout can
                        // scroll the item into place once the keyboard height is known.
                        measureCommentOffset(adapterPosition, comPosition);
                        commentEditText.requestFocus();
                        KeyboardUtil.toggleKeyboard(getActivity());
                    } else {
                        showDeleteCommentDialog(adapterPosition, comPosition);
                    }

                } else {
                    commentEditText.setHint(getResources().getString(R.string.publish_comment_hint));
                    if (!momentId.equals(lastMomentId)) {
                        lastMomentId = momentId;
                        commentEditText.setText("");
                    }
                    measureCommentOffset(adapterPosition, comPosition);
                    commentEditText.requestFocus();
                    KeyboardUtil.toggleKeyboard(getActivity());
                }
            }
        }

    }

    //END REGION

    @Override
    public void onGlobalLayout() {
        if (passwordDialog == null || !passwordDialog.isShowing()) {//避免全局监听收起Keyboard
            Rect r = new Rect();
            communityLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = communityLayout.getRootView().getHeight();
            if (r.top != statusBarHeight) {//以状态栏高度为准
                r.top = statusBarHeight;
            }
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            // Only the change between hidden and shown acts, so repeated layout passes in one
            // state do nothing. On show, the comment bar and overlay appear and the host's bottom
            // switch hides; host cast errors are caught so other hosts still work.
            if (!keyboardVisible && keyboardHeight > screenHeight / 3) {
                keyboardVisible = true;
                commentLayout.setVisibility(View.VISIBLE);
                try {
                    ((MainActivity) getActivity()).setBottomSwitchHidden(true);
                } catch (Exception e) {
                }
                closeKeyboardView.setVisibility(View.VISIBLE);
                try {
                    visibleHeight = screenHeight - ((MainActivity) getActivity()).getBottomSwitchHeight();
                } catch (Exception e) {
                    visibleHeight = screenHeight;
                }
                commentLayoutHeight = commentLayout.getHeight();
                // On the TOPIC feed the host's float button hides while the keyboard is up and
                // returns afterwards.
                if ("TOPIC".equals(queryType)) {
                    ((TopicActivity) getActivity()).setFloatButtonVisible(false);
                }
            } else if (keyboardVisible && keyboardHeight <= screenHeight / 3) {
                keyboardVisible = false;
                closeKeyboardView.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                try {
                    ((MainActivity) getActivity()).setBottomSwitchHidden(false);
                } catch (Exception e) {
                }
                // On hide, the offset is re-measured and the heights are reset, so the next show
                // starts from full-screen values.
                measureCommentOffset(adapterPosition, commentPosition);
                visibleHeight = screenHeight;
                commentLayoutHeight = 0;
                if ("TOPIC".equals(queryType)) {
                    ((TopicActivity) getActivity()).setFloatButtonVisible(true);
                }
            }

            if (keyboardHeight != lastKeyboardHeight) {
                lastKeyboardHeight = keyboardHeight;
                if (layoutManager != null && keyboardVisible) {
                    // scrollToPositionWithOffset puts the item's top computeScrollOffset pixels
                    // below the list top.
                    layoutManager.scrollToPositionWithOffset(adapterPosition, computeScrollOffset());
                }
            }
        }
    }

    /**
     * Height of the moment item being answered, set by measureCommentOffset.
     */
    private int itemHeight;

    /**
     * Measures the answered item's height and the gap below the tapped comment. When the item is
     * not attached, the previous values are kept.
     */
    private void measureCommentOffset(int adapterPosition, int commentPosition) {
        int top = layoutManager.findFirstVisibleItemPosition();
        // The layout manager indexes only attached children, so the data index is shifted by the
        // first visible position.
        View vItem = layoutManager.getChildAt(adapterPosition - top);
        if (vItem != null) {
            itemHeight = vItem.getHeight();
            RecyclerView commentView = (RecyclerView) vItem.findViewById(R.id.list_comment);
            if (commentView != null) {
                View child = commentView.getChildAt(commentPosition);
                if (child != null) {
                    commentOffset = 0;
                    View loop = child;
                    // Walks from the comment row up to the item view, adding at each level the
                    // parent's height minus the child's bottom. For example, a row ending at 300
                    // in a 400-high list adds 100, and a list ending at 900 in a 1000-high item
                    // adds 100, giving 200.
                    do {
                        int bottomIntent = loop.getBottom();
                        loop = (View) loop.getParent();
                        if (loop != null) {
                            commentOffset += loop.getHeight() - bottomIntent;
                        }
                    } while (loop != null && loop != vItem);
                }
            }
        }
    }

    /**
     * Places the tapped comment's bottom on the top edge of the comment bar. For example, visible
     * 1800, item 1000, keyboard 800, bar 120 and offset 200 give 80; the comment then ends at 80 +
     * 1000 − 200 = 880, and the bar starts at 1800 − 800 − 120 = 880.
     */
    private int computeScrollOffset() {
        return visibleHeight - itemHeight - lastKeyboardHeight - commentLayoutHeight + commentOffset;
    }

    public void loadCurrentUserId() {
        this.userId = UserCenterPrefs.getInstance(getActivity()).getUserId();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Runs on a new thread because it deletes files. It reads the publish cache entry, deletes
     * each temporary thumbnail file, and then removes the entry even if some deletions failed.
     */
    private void cleanPublishCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MomentCache cache = GsonUtils.<MomentCache>fromJson2(cacheStore.getString("PUBLISH_CACHE"), new TypeToken<MomentCache>() {
                    }.getType());

                    // The entry is removed only when it parsed and has a file list; exceptions are
                    // logged and leave it in place.
                    if (cache != null && cache.getTempFiles() != null) {
                        LogUtils.debug("~~~~ cleanCache exist = " + cache.getTempFiles().size());
                        for (ThumbnailImageBean bean : cache.getTempFiles()) {
                            File temp = new File(bean.getThumbnailBaseUri());
                            if (!temp.delete()) {
                                LogUtils.debug("~~~~ failed to delete = " + bean.getThumbnailBaseUri());
                            }
                        }
                        cacheStore.remove("PUBLISH_CACHE");
                    }
                } catch (Exception e) {
                    LogUtils.debug("~~~~ Exception = " + e.toString());
                }
            }
        }).start();
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    // 进入竞猜详情页
    public void fetchQuizInfo(final String quizId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserUtils.getUserId(getActivity()));
        HttpUtils.request(ApiUrls.quizUrlPrefix + quizId, params, new Callback.CacheCallback<String>() {
            private boolean failed = false;
            private String cachedData = null;

            @Override
            public boolean onCache(String result) {
                return cacheResult(result);
            }

            @Override
            public void onSuccess(String response) {
                successResult(response);
            }

            public boolean cacheResult(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    cachedData = result;
                }
                return false;
            }

            public void successResult(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    cachedData = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
                if (cachedData != null) {
                    handleQuizResponse(cachedData);
                } else {
                    ToastUtils.show(getActivity(), "此竞猜已不存在");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (!failed && cachedData != null) {
                    handleQuizResponse(cachedData);
                }
            }


        });
    }

    private void handleQuizResponse(String response) {
        HttpRespObjectEntity<Quiz> entity = GsonUtils.<HttpRespObjectEntity<Quiz>>fromJson2(response, new TypeToken<HttpRespObjectEntity<Quiz>>() {
        }.getType());
        if (entity != null && entity.getCode() == 1) {
            Quiz quiz = entity.getData();
            if (quiz != null) {
                // A password is asked only when the quiz requires one, the user has not bet, and
                // the banker is missing or someone else. A matching cached password skips the
                // dialog.
                if (quiz.isPasscodeRequired() && !quiz.isLoginUserIsBet() && (quiz.getBanker() == null || !UserUtils.getUserId(getActivity()).equals(quiz.getBanker().getUserId()))) {//需要密码并且庄家不是自己
                    if (!hasCachedPassword(quiz)) {
                        showPasswordDialog(quiz);
                    } else {
                        AnalyticsUtil.trackEvent("app::community::quiz");
                        ActivityNavigator.goToQuizDetail(getActivity(), quiz.getId());
                    }

                } else {
                    AnalyticsUtil.trackEvent("app::community::quiz");
                    ActivityNavigator.goToQuizDetail(getActivity(), quiz.getId());
                }
            }
        }
    }

    /**
     * Checks the per-user key, quiz id plus user id, first, and falls back to the key of the quiz
     * id alone only when no per-user entry exists. A match needs a non-empty stored password equal
     * to the current passcode, so a changed passcode asks again.
     */
    private boolean hasCachedPassword(Quiz quiz) {
        boolean hasPassword = false;
        PasswordCache cache = GsonUtils.<PasswordCache>fromJson2(cacheStore.getString(quiz.getId() + UserUtils.getUserId(getActivity())), new TypeToken<PasswordCache>() {
        }.getType());
        if (cache != null) {
            final String pass = cache.getPassword();
            if (!TextUtils.isEmpty(pass) && quiz.getPasscode().equals(pass)) {
                hasPassword = true;
            } else {
                hasPassword = false;
            }
        } else {
            cache = GsonUtils.<PasswordCache>fromJson2(cacheStore.getString(String.valueOf(quiz.getId())), new TypeToken<PasswordCache>() {
            }.getType());
            if (cache != null) {
                final String pass = cache.getPassword();
                if (TextUtils.isEmpty(pass) || !quiz.getPasscode().equals(pass)) {
                    hasPassword = false;
                } else {
                    hasPassword = true;
                }
            } else {
                hasPassword = false;
            }
        }
        return hasPassword;
    }

    /**
     * The verifier compares the input with the quiz passcode. On a match it stores the password
     * under the per-user key that hasCachedPassword checks first, and opens the quiz.
     */
    public void showPasswordDialog(final Quiz quiz) {
        final String password = quiz.getPasscode();
        LogUtils.debug("~~~openPasswordDialog");
        passwordDialog = new QuizPasswordDialog.Builder(getActivity()).setCancelable(true).setTitle("房间已加锁").setVerifier(new QuizPasswordDialog.PasswordVerifier() {
            @Override
            public boolean verify(String inputPassword) {
                if (password.equals(inputPassword)) {
                    passwordDialog.dismiss();
                    PasswordCache cache = new PasswordCache();
                    cache.setQuizID(quiz.getId());
                    cache.setPassword(password);
                    cacheStore.put(quiz.getId() + UserUtils.getUserId(getActivity()), GsonUtils.toJson2(cache));
                    AnalyticsUtil.trackEvent("app::community::quiz");
                    ActivityNavigator.goToQuizDetail(getActivity(), quiz.getId());
                }
                return password.equals(inputPassword);
            }
        }).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        }).build();
        // Dismissing the dialog toggles the keyboard that password entry had opened.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.toggleKeyboard(getActivity());
            }
        });
        passwordDialog.show();
    }

    /**
     * setRefreshing is posted to run after pending layout so the spinner appears; onRefresh is
     * called directly because setting the refreshing state does not start it.
     */
    public void refreshWithSpinner() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    /**
     * Resets paging and the draft flag, reloads the user id, and starts the request chain for the
     * feed type. Stored drafts are resubmitted on every refresh.
     */
    @Override
    public void onRefresh() {
        draftsLoaded = false;
        resetPaging();
        loadCurrentUserId();
        if ("FOLLOW".equals(queryType)) {
            try {
                fetchFollowUsers(true);
            } catch (Exception e) {
                // If starting the FOLLOW chain throws, it goes on without the follow check,
                // treating the user as following no one.
                e.printStackTrace();
                hasRecommendUsers = false;
                fetchRecommendUsers(0, false);//fetch community
            }
        } else {
            fetchRecommendTopics();
        }
        retryDrafts();
    }

    /**
     * Fetches the draft database again and hands every non-null stored draft to CommunityPublisher
     * for upload and publishing.
     */
    private void retryDrafts() {
        draftDatabase = XDbManager.getInstance();
        List<CommunityEntity> list = draftDatabase.findAllIgnoringErrors(CommunityEntity.class);
        if (list != null && list.size() > 0) {
            LogUtils.debug("retry list size" + list.size());
            for (CommunityEntity entity : list) {
                if (entity != null)
                    CommunityPublisher.uploadRecordAndPublish(entity);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initViews.
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        }
    }
    //REGION LoadMore
    private void resetPaging() {
        pageIndex = 0;
        draftCount = 0;
    }

    @Override
    public void onLoadMoreRequested() {
        swipeLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNextPage) {
                    pageIndex++;
                    fetchCommunityData();
                } else {
                    adapter.loadMoreEnd();
                    swipeLayout.setEnabled(true);
                }
            }

        }, 100);
    }

    //END REGION

    private LoginBroadCast loginReceiver = new LoginBroadCast(new LoginStatusListener() {
        // The receiver is created with the fragment, so it exists before initViews registers it. A
        // login change re-runs the whole refresh.
        @Override
        public void onLoginStatusChanged() {
            onRefresh();
        }
    });

    /**
     * Runs only once an adapter exists. A zero count removes the header; a non-zero count shows
     * the header and a notification. The FOLLOW feed ignores the result, and errors are ignored.
     */
    public void fetchMessageCount() {
        if (adapter != null) {
            Map<String, String> param = new HashMap<>();
            param.put("user_id", String.valueOf(userId));
            param.put("type", "all");
            HttpUtils.request(ApiUrls.notificationCountUrl, param, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    onResponse(response);
                }

                public void onResponse(String response) {
                    LogUtils.info("====ye message count:" + response);
                    HttpRespObjectEntity<Integer> entity = GsonUtils.<HttpRespObjectEntity<Integer>>fromJson2(response, new TypeToken<HttpRespObjectEntity<Integer>>() {
                    }.getType());
                    if (entity == null || entity.getCode() != 1) {
                        return;
                    }
                    if (adapter != null && !"FOLLOW".equals(queryType)) {
                        if (entity.getData() == 0) {
                            removeMessageHeader();
                        } else {
                            showMessageHeader(entity.getData());
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }


    /**
     * The header is inflated once at 58 dp and centred, and its text is updated on every call. Its
     * click starts the message screen through the activity with request code 55, so
     * onActivityResult here does not receive that result.
     */
    private void showMessageHeader(int count) {
        if (messageHeaderView == null) {
            messageHeaderView = getActivity().getLayoutInflater().inflate(R.layout.view_community_header, null, false);
            DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getActivity(), 58.0F));
            lp.gravity = Gravity.CENTER;
            messageHeaderView.setLayoutParams(lp);
            messageHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("app::community::message");
                    getActivity().startActivityForResult(new Intent(getActivity(), MessageActivity.class), 55);
                }
            });
        }

        TextView textView = (TextView) messageHeaderView.findViewById(R.id.tv_count);
        textView.setText("有" + count + "条新消息");
        // Added only on the NEWEST feed and only when there is no header yet; it is first detached
        // from any old parent, because a view can have only one parent.
        if ("NEWEST".equals(queryType) && adapter.getHeaderLayoutCount() == 0) {
            if (messageHeaderView.getParent() != null) {
                ((ViewGroup) messageHeaderView.getParent()).removeView(messageHeaderView);
            }
            adapter.addHeaderView(messageHeaderView);
        }
        showNotification(count);
    }

    /**
     * Posts only when notifications are enabled. The fixed id 100 makes each new count replace the
     * previous notification, and setOnlyAlertOnce plays the sound only when it first appears.
     */
    private void showNotification(int count) {
        if (NetworkUtils2.isNotificationEnabled(getActivity())) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
            Intent activityNotify = new Intent(getActivity(), MessageActivity.class);
            // Request code 55 with FLAG_UPDATE_CURRENT reuses one pending intent for the message
            // screen on every post.
            PendingIntent pendingIntentNotify = PendingIntent.getActivity(getActivity(), 55, activityNotify, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("乐视高尔夫").setContentText("您有" + count + "条新消息,快去看看吧!").setContentIntent(pendingIntentNotify).setTicker("有新消息!").setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.mipmap.icon);
            Notification notifyObj = builder.build();
            notificationManager.notify(100, notifyObj);
        }
    }

    /**
     * Removes every header, so toAdapterPosition then maps positions unchanged.
     */
    public void removeMessageHeader() {
        if (adapter != null) {
            adapter.removeAllHeaderView();
        }

    }

    /**
     * Loads pinned moments for the NEWEST first page. onFinished continues to fetchCommunityData
     * even when this request fails.
     */
    private void fetchTopMoments() {//获取置顶数据
        topMoments = null;
        HttpUtils.request(ApiUrls.stickiesUrl, (Map) null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                onResponse(response);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogOut.debug("fetchMomentTop:" + throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                fetchCommunityData();//fetch community
            }

            public void onResponse(String response) {
                LogOut.debug("fetchMomentTop:" + response);
                HttpRespNorListEntity<CommunityEntity> entity = GsonUtils.fromJson2(response, new TypeToken<HttpRespNorListEntity<CommunityEntity>>() {
                }.getType());
                if (entity != null && entity.getCode() == 1 && entity.getData() != null) {
                    topMoments = entity.getData();
                }
            }
        });
    }

    // 获取推荐话题
    private void fetchRecommendTopics() {
        HashMap<String, String> p = new HashMap<>();
        p.put("count", String.valueOf("4"));
        recommendTopics = null;
        HttpUtils.request(ApiUrls.recommendedTopicsUrl, p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                onResponse(response);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogOut.debug("getRecommendTopic:" + throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                fetchTopMoments();
            }

            public void onResponse(String response) {
                LogOut.debug("getRecommendTopic:" + response);
                HttpRespNorListEntity<Topic> entity = GsonUtils.fromJson2(response, new TypeToken<HttpRespNorListEntity<Topic>>() {
                }.getType());
                if (entity != null && entity.getCode() == 1 && entity.getData() != null) {
                    recommendTopics = entity.getData();
                    for (Topic topic : recommendTopics) {
                        topic.setName("#" + topic.getName() + "#");
                    }
                }
            }
        });
    }


}
