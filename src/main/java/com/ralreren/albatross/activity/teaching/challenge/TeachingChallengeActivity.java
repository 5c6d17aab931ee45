/*
 * Shows one teaching challenge: a 16:9 media area that is either a video player or an image
 * slider, a list header with the title, description, participant count and visitor avatars, a
 * sign-up and challenge bar, and a paged feed of related moments with local drafts merged in.
 * handleArguments reads the challenge id, content id and type that every request uses. onRefresh
 * starts three independent requests (detail, users, moments), whose results may arrive in any
 * order. The detail and user responses are saved to SharedPrefs and read back from there when the
 * network fails, while the moment request falls back to the HTTP library's cached body. The event
 * bus, the login broadcast and the swipe gesture all lead to onRefresh, and likes are shown at
 * once and rolled back when the server does not confirm them.
 */
package com.ralreren.albatross.activity.teaching.challenge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.albatross.App;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.community.CommunityListAdapter;
import com.ralreren.albatross.adapter.community.RecentMomentAdapter;
import com.ralreren.albatross.adapter.community.RecentUserAdapter;
import com.ralreren.albatross.adapter.teaching.TeachingChallengeUserAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.LoadMoreView;
import com.ralreren.albatross.custom.community.FeedRootRecyclerView;
import com.ralreren.albatross.custom.dialog.ChallengeSignUpDialog;
import com.ralreren.albatross.custom.view.SpaceItemDecoration2;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.community.ChallengeItem;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.DataEntity;
import com.ralreren.albatross.entity.community.LikeBean;
import com.ralreren.albatross.entity.community.MomentCache;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.teaching.TeachingChallengeUserEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengesEntity;
import com.ralreren.albatross.entity.user.BriefUserBean;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.services.TaskAchievementService;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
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
import com.ralreren.albatross.utils.login.SharedPrefs;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

/**
 * 教学挑战详情界面
 */
public class TeachingChallengeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private final String logTag = TeachingChallengeActivity.class.getSimpleName();

    /**
     * Grid of up to six participant avatars plus a "more" cell, placed inside the list header.
     */
    private RecyclerView visitorsRecycler;
    /**
     * Kept in a field so initData2 can remove it before adding it, and the spacing never stacks.
     */
    private SpaceItemDecoration2 visitorsSpacing;

    private TextView visitorsCountText;
    /**
     * Created once in initData2 and refilled by showChallengeUsers on each refresh.
     */
    private TeachingChallengeUserAdapter visitorsAdapter;//Visitor user list

    private TextView nameText;
    private TextView challengerNumText;
    private TextView contentText;
    private TextView expandButton;
    private TextView applyCompleteText;//完成挑战
    private TextView applyCompleteLabel;
    private View headerView;
    private ImageView backButton;
    private TextView titleText;
    private ImageView shareButton;
    private LinearLayout visitorsRootLayout;
    private RelativeLayout aboutLayout;
    /**
     * Filled by bindChallenge only when the cover URL list changes, and started or stopped by the
     * lifecycle methods.
     */
    private SliderLayout challengeImageSlider;//挑战图标轮播
    private TextView signUpButton;//报名
    private TextView challengerButton;//挑战发起
    private LinearLayout visitorLayout;//访客
    private LinearLayout signUpLayout;

    /**
     * At most this many real users are shown. A longer list gets one extra placeholder cell, so
     * the avatar grid is laid out with maxVisitorCount + 1 = 7 spans.
     */
    private static final int maxVisitorCount = 6;
    /**
     * These three strings are compared with challengeType, which comes from the intent first and
     * may later be replaced by the type in the detail response.
     */
    private final String imageType = "IMAGE";
    private final String videoType = "VIDEO";
    private final String roundType = "CHALLENGE_ROUND";
    private String challengeId;
    private String contentId;
    private String challengeType;
    /**
     * Both flags are set from the detail response in bindChallenge. onClick reads isSignedUp to
     * decide between a toast and a new sign-up request.
     */
    boolean isApplied = false;//是否已参与挑战
    boolean isSignedUp = false;//是否已报名
    /**
     * Stays null until the first detail response (network or cached) is parsed. share() checks for
     * null before using it.
     */
    private TeachingChallengesEntity challenge;

    /**
     * videoplayer
     **/
    private VideoStreamItem.VideoStreamItemType streamType = VideoStreamItem.VideoStreamItemType.VOD;

    private RelativeLayout videoPlayerLayout;
    private RelativeLayout imageLayout;
    private PlayerViewController playerController;

    private AutoSwipeRefreshLayout swipeLayout;
    private FeedRootRecyclerView recyclerView;

    private ACache draftCache;
    /**
     * Set once drafts have been put into the feed, so later pages of the same refresh do not
     * insert them again. Cleared by onRefresh and when no drafts exist.
     */
    private boolean draftsLoaded = Boolean.FALSE;
    /**
     * Number of drafts inserted on first adapter creation. resetPaging sets it back to 0, so the
     * next first page counts as a changed draft count.
     */
    private int draftCount = 0;
    private XDbManager dbManager = null;

    /**
     * Taken from the last non-empty moment page. onLoadMoreRequested uses it to choose between
     * fetching the next page and ending load-more.
     */
    private boolean hasNextPage = Boolean.FALSE;
    /**
     * Zero-based page sent to the moments API. Zero means replace the feed, and any higher value
     * means append.
     */
    private int pageIndex = 0;
    /**
     * Screen height minus the 16:9 media height, 41dp in pixels and the status bar. A 1080x1920
     * screen gives 1920 - 607 = 1313 before the last two are taken off. It is passed to the user
     * list screen from the "more" cell.
     */
    private int contentOffset;

    /**
     * Scratch field overwritten for each draft inside mergeDrafts. It holds the lookup result of
     * the current draft only.
     */
    private ChallengeItem challengeItem;
    private CommunityListAdapter feedAdapter;
    private String sortOrder = "NEWEST";
    private ChallengeSignUpDialog signUpDialog;
    /**
     * Last cover URL list applied to the slider. bindChallenge compares new URLs against it to
     * avoid rebuilding identical slides.
     */
    private List<String> coverImageUrls;//当前轮播图链接
    private String cachedUserId = "";//cache the userId to avoid unnecessary invocation to the cache

    /**
     * Built while the field is initialised and attached to the visitor grid as a touch listener in
     * initListeners.
     */
    private OnItemClickListener visitorClickListener = createItemClickListener();

    /**
     * Registered in initData2 and unregistered in onDestroy. It clears cachedUserId and refreshes
     * on login changes.
     */
    public LoginStatusReceiver loginReceiver = new LoginStatusReceiver();

    /**
     * 读取启动参数
     */
    @Override
    public void handleArguments(Bundle mBundle) {
        // Pairs with the unregister in onDestroy. Registration lets onRefreshChallenges receive
        // posted TeachingChallengesEntity events.
        EventBus.getDefault().register(this);
        setUseTitleBar(false);
        disableFitsSystemWindows();
        // contentId may be empty for a round challenge. parseChallengeDetail then fills it in from
        // the detail response.
        contentId = getIntent().getStringExtra("contentId");//内容id
        challengeId = getIntent().getStringExtra("challengeId");//挑战id
        challengeType = getIntent().getStringExtra("challengeType");//挑战内容类型
        // Disk cache that holds the pending publish data, which cleanPublishCache deletes after a
        // successful moment load.
        draftCache = ACache.get(App.instance);
        // Local database searched for draft moments and their challenge links in mergeDrafts.
        dbManager = XDbManager.getInstance();
        //减去16:9媒体区域等后的剩余高度
        contentOffset = DeviceUtils.getScreenHeight(this)
                - DeviceUtils.getScreenWidth(this) * 9 / 16
                - DensityUtils.dip2px(this, 41.0F)
                - NetworkUtils2.getStatusBarHeight(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_teaching_challenge;
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initViews() {
        // Widgets found on the activity itself belong to the fixed page. Widgets found through
        // headerView scroll with the feed, because that view becomes the adapter header.
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        recyclerView = (FeedRootRecyclerView) findViewById(R.id.layout_teach_challenge_recycler);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                colorResId(R.color.gray_divider).
                sizeResId(R.dimen.community_divider_height).build());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeLayout.setOnRefreshListener(this);
        // Inflated without a parent. setupMomentAdapter attaches it as the feed's header view, so
        // it is not part of the activity layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_teaching_challenge_header, null);
        nameText = (TextView) headerView.findViewById(R.id.name);//挑战标题
        challengerNumText = (TextView) headerView.findViewById(R.id.tv_challenger_num);//挑战人数
        shareButton = (ImageView) headerView.findViewById(R.id.share);
        visitorsCountText = (TextView) headerView.findViewById(R.id.visitors_count);//访客
        visitorsRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_view_visitors);
        contentText = (TextView) headerView.findViewById(R.id.content);
        expandButton = (TextView) headerView.findViewById(R.id.expand);
        visitorLayout = (LinearLayout) headerView.findViewById(R.id.layout_visitor);
        visitorsRootLayout = (LinearLayout) headerView.findViewById(R.id.layout_visitor_root);
        aboutLayout = (RelativeLayout) headerView.findViewById(R.id.layout_about_root);

        // The media area and the sign-up bar come from the activity layout, so they stay fixed
        // while the feed scrolls beneath.
        videoPlayerLayout = (RelativeLayout) findViewById(R.id.layout_challenger_videoplayer);//视频播放区域
        imageLayout = (RelativeLayout) findViewById(R.id.layout_challenger_image);//轮播图
        challengeImageSlider = (SliderLayout) findViewById(R.id.slider_challenger_image);

        signUpButton = (TextView) findViewById(R.id.tv_start_sign_up);
        challengerButton = (TextView) findViewById(R.id.tv_start_challenger);
        applyCompleteText = (TextView) findViewById(R.id.tv_apply_complete);
        signUpLayout = (LinearLayout) findViewById(R.id.view_sign_up);//报名&挑战布局
        applyCompleteLabel = (TextView) findViewById(R.id.tv_apply_complete);

        backButton = (ImageView) findViewById(R.id.img_back);
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * 加载界面数据
     */
    @Override
    public void initData2(LayoutInflater inflater) {
        try {
            DeviceUtils.getScreenWidth(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置16:9比例
        int imageLayoutHeight = DeviceUtils.getScreenWidth(this) * 9 / 16;

        // The image area is 9/16 of the screen width. Multiplying before the integer division
        // keeps precision: a width of 1080 gives 1080*9/16 = 607, truncated from 607.5.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
        // Only the height is changed. The width keeps whatever the layout XML assigns to the image
        // area.
        mParams.height = imageLayoutHeight;
        imageLayout.setLayoutParams(mParams);

        // Tag 0 means collapsed and 1 means expanded. onClick flips it and updateDescription reads
        // it to set the line limit and the button text.
        expandButton.setTag(0);//TextView默认折叠

        visitorsSpacing = new SpaceItemDecoration2(18, 0, 18, 0);
        // Seven columns in one vertical grid, so six avatars plus the "more" cell fill a single
        // row.
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(maxVisitorCount + 1, StaggeredGridLayoutManager.VERTICAL);

        visitorsRecycler.setLayoutManager(lm);
        // Removing first means a second call of initData2 does not add the same spacing twice.
        visitorsRecycler.removeItemDecoration(visitorsSpacing);
        visitorsRecycler.addItemDecoration(visitorsSpacing);
        // The null check keeps the adapter and its data when this method runs again.
        if (visitorsAdapter == null) {
            visitorsAdapter = new TeachingChallengeUserAdapter(2);
        }
        visitorsRecycler.setAdapter(visitorsAdapter);
        visitorsRecycler.setHasFixedSize(true);

        // A round challenge has no media yet, so only the data is loaded and parseChallengeDetail
        // picks the media once the detail reveals its real type. An image challenge shows the
        // slider area first and fills it when the detail arrives. Any other type, including a null
        // type, goes through updateMediaView and starts loading through the swipe layout instead
        // of the loading dialog.
        if (StringUtil.isNotEmpty(challengeType) && StringUtil.isEqual(challengeType, roundType)) {
            showLoading();
            onRefresh();
        } else if (StringUtil.isNotEmpty(challengeType) && StringUtil.isEqual(challengeType, imageType)) {
            showLoading();//初始加载更新轮播图
            updateMediaView(challengeType, contentId);
            onRefresh();
        } else {
            updateMediaView(challengeType, contentId);
            swipeLayout.autoRefresh();//手动刷新一次数据
        }
        //注册登录状态广播，登录后刷新
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action string checked in LoginStatusReceiver, or login changes never
        // trigger a refresh.
        intentFilter.addAction("com.ralreren.albatross.login.status");
        // The feed adapter is created just after this, once the requests have already been issued.
        // The moment callbacks use feedAdapter, so it must exist by the time they run.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, intentFilter);
        //创建动态列表适配器
        setupMomentAdapter(null);
    }

    @Override
    public void onRefresh() {
        //同时请求挑战详情、参与用户、挑战相关动态数据
        draftsLoaded = false;
        // Together with clearing draftsLoaded, this sets page 0 and a zero draft count.
        // parseMoments then replaces the feed, and mergeDrafts inserts the drafts again.
        resetPaging();
        // The three loads are independent and each updates its own part of the screen when its
        // callback finishes.
        loadChallengeDetail();
        loadChallengeUsers();
        loadMoments();
    }

    /**
     * 初始化加载轮播图
     * 更新轮播图（图片/视频）
     */
    private void updateMediaView(String contentType, String content_url) {
        // An image type only switches visibility, because the slides are added later by
        // bindChallenge. A null or unknown type leaves both areas as the layout has them.
        if (StringUtil.isEqual(contentType, imageType)) {
            videoPlayerLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        } else if (StringUtil.isEqual(contentType, videoType)) {
            videoPlayerLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            //Init view
            VideoPlayerSetting videoPlayerSetting = new VideoPlayerSetting(this);
            // A new controller is built on every call with the video type. The lifecycle methods
            // always act on the one most recently stored here.
            playerController = new PlayerViewController(videoPlayerLayout, this, videoPlayerSetting);
            playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
                @Override
                public void onBackClick() {
                    //stop playing video
                    playerController.stop();
                    // Back from inside the player closes the whole screen, not just the player.
                    finish();
                }

                @Override
                public void onBecomeVipUserClick(Boolean autoTaken, String livePageId, String argument) {

                }

                @Override
                public void onShareClick(VideoStreamItem.VideoStreamItemType videoStreamItemType, String arg, RelativeLayout viewBindingData) {
                    // isFastClick drops repeated taps, so one burst of taps starts at most one
                    // share.
                    if (!NetworkUtils2.isFastClick(TeachingChallengeActivity.this)) {
                        ShareLauncher.sharePlayerChallenge(TeachingChallengeActivity.this, challenge);
                    }
                }

                @Override
                public void onDanmakuEditClick() {

                }

                @Override
                public void onUserLoginClick(Boolean autoTaken, String livePageId, String argument) {

                }
            });
            // For video challenges, contentId is used as the video id handed to the player.
            playVideo(content_url);
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(String videoId) {
        // An empty id plays nothing. A missing controller is also skipped, because playVideo can
        // be called before a video type ever created one.
        if (!StringUtil.isEmpty(videoId)) {
            // Every request is played as video on demand, with a fixed title and an empty third
            // argument.
            PlayRequest playRequest = new PlayRequest(videoId, "视频播放", "", streamType);
            if (playerController != null) {
                playerController.startToPlay(playRequest);
            }
        }
    }

    /**
     * 初始化界面监听
     */
    @Override
    public void initListeners() {
        // Each of these clicks is routed to onClick, which dispatches on the view id.
        shareButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        challengerButton.setOnClickListener(this);
        // The visitor grid uses an item touch listener rather than adapter click callbacks, so
        // taps are resolved in createItemClickListener.
        visitorsRecycler.addOnItemTouchListener(visitorClickListener);
        expandButton.setOnClickListener(this);
        contentText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The debounce applies to every button on the page. A second tap within the fast-click
        // window is ignored, whatever view it hits.
        if (NetworkUtils2.isFastClick(this)) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.content:
                // Tapping the description toggles it only when it is long enough to show the
                // expand button. Short text ignores taps.
                if (expandButton.getVisibility() == View.VISIBLE) {
                    // Flips the tag between 0 and 1, then re-renders the description with the new
                    // line limit.
                    expandButton.setTag(((Integer) expandButton.getTag()) == 1 ? 0 : 1);
                    updateDescription(challenge);
                }
                break;
            case R.id.tv_start_sign_up:
                // A guest is sent to login, and nothing else happens for this tap, including the
                // analytics event.
                if (!UserUtils.isLogin(this)) {
                    ActivityNavigator.goToLogin(this);
                    break;
                }
                // Already signed up shows a toast instead of sending another sign-up request. Both
                // paths still record the analytics event below.
                if (isSignedUp) {
                    ToastUtils.show(this, "您已报名，快来挑战吧");
                } else {
                    //进行报名操作
                    signUp();
                }
                AnalyticsUtil.trackEvent("app::challenge::signup_button_action");
                break;
            case R.id.tv_start_challenger:
                if (!UserUtils.isLogin(this)) {
                    ActivityNavigator.goToLogin(this);
                    break;
                }
                // Logs the same event name as the sign-up button before opening the publish screen
                // for this challenge.
                AnalyticsUtil.trackEvent("app::challenge::signup_button_action");
                ActivityNavigator.goToPublishChallenge(this, challenge);
                break;
            case R.id.share:
                share();
                AnalyticsUtil.trackEvent("app::teaching_detail::share");
                break;
            case R.id.expand:
                // Same toggle as tapping the content text, but without the visibility check, since
                // the button can only be tapped while shown.
                expandButton.setTag(((Integer) expandButton.getTag()) == 1 ? 0 : 1);
                updateDescription(challenge);
                break;
        }
    }

    private void share() {
        // Shares the challenge from the last parsed detail. Before any detail has loaded, it shows
        // a retry toast instead.
        if (challenge != null) {
            ShareLauncher.shareChallenge(this, challenge);
        } else {
            ToastUtils.show(this, "暂时无法分享，稍后重试");
        }
    }

    //载入挑战详情数据
    public void loadChallengeDetail() {
        // Asks for a single item filtered by the challenge id. parseChallengeDetail only looks at
        // the first element of the returned content list.
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "0");
        params.put("size", "1");
        params.put("id", challengeId);

        // A parsed response is cached under a key that includes the challenge id. onFinished then
        // renders either this fresh body or the cached copy.
        HttpUtils.get(ApiUrls.teachingChallengesUrl, params, new Callback.CommonCallback<String>() {
            boolean succeeded = false;
            String responseBody;

            @Override
            public void onSuccess(String body) {
                HttpRespObjectEntity<CommonEntity<TeachingChallengesEntity>> entity =
                        GsonUtils.fromJson2(body, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingChallengesEntity>>>() {
                        }.getType());
                // Only a non-null parse is checked here. The deeper checks on data and content
                // happen in parseChallengeDetail.
                if (entity != null) {
                    succeeded = true;
                    responseBody = body;
                    SharedPrefs.putString(TeachingChallengeActivity.this, "file_cache_data",
                            "learn_challenges_detail_data" + challengeId, body);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(TeachingChallengeActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                //从缓存中获取挑战数据
                if (!succeeded) {
                    // Runs on error as well as on a response that would not parse. It falls back
                    // to the last saved detail for this id, or an empty default when none exists.
                    responseBody = SharedPrefs.getString2(TeachingChallengeActivity.this, "file_cache_data",
                            "learn_challenges_detail_data" + challengeId, "");
                }
                parseChallengeDetail(responseBody);
            }
        });
    }

    //参与挑战的用户数据
    public void loadChallengeUsers() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", "0");
        // Only the first page of 20 participants is ever fetched, and at most six of them are
        // shown.
        params.put("size", String.valueOf(20));
        HttpUtils.get(ApiUrls.teachingChallengeUrl + "/" + challengeId, params, new Callback.CacheCallback<String>() {
            boolean succeeded = false;
            String responseBody = null;

            @Override
            public boolean onCache(String body) {
                // Returning false means the library's cached copy is not accepted in place of the
                // network response. The SharedPrefs copy below serves as the offline fallback
                // instead.
                return false;
            }

            @Override
            public void onSuccess(String body) {
                HttpRespObjectEntity<CommonEntity<TeachingChallengeUserEntity>> entity =
                        GsonUtils.fromJson2(body, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingChallengeUserEntity>>>() {
                        }.getType());
                // Unlike the detail request, a response also needs a non-null data object before
                // it is cached and shown.
                if (entity != null && entity.getData() != null) {
                    responseBody = body;
                    succeeded = true;
                    SharedPrefs.putString(TeachingChallengeActivity.this, "file_cache_data",
                            "learn_challenges_people_data" + challengeId, body);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(TeachingChallengeActivity.this);
                succeeded = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Any failure, including a response without data, shows the last saved participant
                // list for this challenge.
                if (!succeeded) {
                    responseBody = SharedPrefs.getString2(TeachingChallengeActivity.this, "file_cache_data",
                            "learn_challenges_people_data" + challengeId, "");
                }
                showChallengeUsers(responseBody);
            }
        });
    }

    //报名
    public void signUp() {
        HashMap<String, String> params = new HashMap<>();
        // The same challenge endpoint as the participant list, with a POST and type "sign" to
        // register the user.
        params.put("type", "sign");
        HttpUtils.post(ApiUrls.teachingChallengeUrl + "/" + challengeId, params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String body) {
                // Only a parsed response with code 1 counts as a successful sign-up.
                HttpRespObjectEntity<Object> entity = GsonUtils.fromJson2(body, new TypeToken<HttpRespObjectEntity<Object>>() {
                }.getType());
                // Only code 1 counts as success. The detail is then reloaded so bindChallenge sees
                // the new sign-up state and marks the button as signed up.
                if (entity != null && entity.getCode() == 1) {
                    showSignUpSuccessDialog();
                    loadChallengeDetail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(TeachingChallengeActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Stops any refresh spinner whether the sign-up worked or not.
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    //解析挑战详情数据
    private void parseChallengeDetail(String body) {
        HttpRespObjectEntity<CommonEntity<TeachingChallengesEntity>> entity = GsonUtils.fromJson2(body, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingChallengesEntity>>>() {
        }.getType());
        // Requires at least one challenge in the content list. An empty or unparseable body leaves
        // the screen and the challenge field unchanged.
        if (entity != null && entity.getData() != null && entity.getData().getContent() != null && entity.getData().getContent().size() > 0) {
            challenge = entity.getData().getContent().get(0);
            // A round challenge opened without a content id learns its real content id and media
            // type here, then builds the media view. After contentId is set, later refreshes skip
            // this block.
            if (StringUtil.isEmpty(contentId) && StringUtil.isNotEmpty(challengeType) && StringUtil.isEqual(challengeType, roundType)) {
                contentId = challenge.getContent_id();
                challengeType = challenge.getChallenge_type();
                updateMediaView(challengeType, contentId);
            }
            // Called on every successful parse, including the cached fallback, so the screen
            // reflects the latest data available.
            bindChallenge(challenge);
        }
    }

    //参与挑战的用户显示到界面
    private void showChallengeUsers(String body) {
        HttpRespObjectEntity<CommonEntity<TeachingChallengeUserEntity>> entity = GsonUtils.fromJson2(body, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingChallengeUserEntity>>>() {
        }.getType());

        // A response without data, or an unreadable one, leaves the section exactly as it was.
        if (entity != null && entity.getData() != null) {
            List<TeachingChallengeUserEntity> userList = entity.getData().getContent();
            List<TeachingChallengeUserEntity> copyList = new ArrayList<>();

            // Hidden first, so an empty participant list ends with the section hidden, while a
            // non-empty one shows it again just below.
            visitorsRootLayout.setVisibility(View.GONE);
            if (userList != null && userList.size() > 0) {
                visitorsRootLayout.setVisibility(View.VISIBLE);
                // For example, 10 users give the first six plus one placeholder, which makes 7
                // cells for the 7 grid spans. The placeholder's avatar URI "more_image" is what
                // the click listener checks.
                if (userList.size() > maxVisitorCount) {
                    copyList = userList.subList(0, maxVisitorCount);
                    TeachingChallengeUserEntity visitor = new TeachingChallengeUserEntity();
                    visitor.setAvatarUri("more_image");
                    copyList.add(visitor);
                } else {
                    copyList.addAll(userList);
                }
                // Lists of six or fewer are copied as they are, with no placeholder.
                visitorsAdapter.setNewData(copyList);
            }
        }
    }

    //绑定挑战内容
    private void bindChallenge(TeachingChallengesEntity chanllenge) {
        if (chanllenge != null) {
            TeachingChallengesEntity.ChallengeRoundJoinUserBean challengeRoundJoinUserBean = chanllenge.getChallenge_round_join_user();
            //判断挑战是否结束
            if (DateUtils2.isPast(chanllenge.getExpire_time())) {
                applyCompleteText.setText("活动已结束");
                applyCompleteText.setVisibility(View.VISIBLE);
                signUpLayout.setVisibility(View.GONE);
            } else if (challengeRoundJoinUserBean != null) {
                // Applied wins over signed up. A user who has done both sees the "already joined"
                // label with no buttons.
                isApplied = challengeRoundJoinUserBean.isIs_apply();
                isSignedUp = challengeRoundJoinUserBean.isIs_sign_up();

                if (isApplied) {
                    applyCompleteText.setText("已参与挑战");
                    applyCompleteText.setVisibility(View.VISIBLE);
                    signUpLayout.setVisibility(View.GONE);
                } else if (!isApplied && isSignedUp) {
                    applyCompleteText.setVisibility(View.GONE);
                    signUpLayout.setVisibility(View.VISIBLE);
                    signUpButton.setText("已报名");
                    signUpButton.setSelected(true);
                } else if (!isApplied && !isSignedUp) {
                    applyCompleteText.setVisibility(View.GONE);
                    signUpLayout.setVisibility(View.VISIBLE);
                    signUpButton.setText("先报名");
                }
            } else {
                // Without join data, the bar is shown and the button text is left as it was.
                applyCompleteText.setVisibility(View.GONE);
                signUpLayout.setVisibility(View.VISIBLE);
            }
            //关于挑战
            nameText.setText(chanllenge.getContent_title());
            updateDescription(chanllenge);
            //挑战人数
            int userNum = chanllenge.getUser_num();
            // The participant count is formatted with formatCount and placed into the
            // challenge_num_text template.
            String noticeText = String.format(getString(R.string.challenge_num_text), NetworkUtils2.formatCount(userNum));
            challengerNumText.setText(noticeText);
            //标题栏
            titleText.setText(chanllenge.getTitle());

            //设置Slider图，与之前读取接口的对比
            List<String> newCoverImageUrls = chanllenge.getCover_image_url();
            // Becomes true only when both lists have the same size and every element matches. For
            // old [a,b] and new [a,c], index 0 sets it true, then index 1 sets it false and
            // breaks, so the slides are rebuilt.
            boolean isNoChanges = false;
            if (coverImageUrls != null && newCoverImageUrls != null && coverImageUrls.size() == newCoverImageUrls.size()) {
                //List长度一致但需要比较内容是否有所改变
                for (int i = 0; i < coverImageUrls.size(); i++) {
                    if (!coverImageUrls.get(i).equals(newCoverImageUrls.get(i))) {
                        isNoChanges = false;//包含不相同的图片链接
                        break;
                    }
                    isNoChanges = true;
                }
            }
            //确定List有所变化，更新列表
            if (!isNoChanges && newCoverImageUrls != null && newCoverImageUrls.size() > 0) {
                coverImageUrls = newCoverImageUrls;
                // Clears the old slides before adding the new ones, so the slider holds exactly
                // the current URL list.
                challengeImageSlider.removeAllSliders();
                for (int i = 0; i < newCoverImageUrls.size(); i++) {
                    String coverImages = newCoverImageUrls.get(i);
                    DefaultSliderView sliderView = new DefaultSliderView(this);
                    sliderView.image(coverImages);
                    challengeImageSlider.addSlider(sliderView);
                }
                challengeImageSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                challengeImageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                // The cycle is restarted after the rebuild. The lifecycle methods stop and start
                // it again with the activity.
                challengeImageSlider.startAutoCycle();
            }
        }
    }

    //更新详情显示
    private void updateDescription(TeachingChallengesEntity challenge) {
        // Needs a non-null challenge. An empty description returns without touching the text view,
        // so the old text stays.
        String description = challenge.getContent_desc();
        if (!TextUtils.isEmpty(description)) {
            if (description.contains("\r")) {
                // Carriage returns become newlines, so "\r\n" turns into "\n\n" and shows as an
                // extra blank line.
                description = description.replace("\r", "\n");//显示换行优化
            }
            // The 54-character limit is measured after that replacement. Text this short is forced
            // to two lines and collapsed, and the toggle is hidden.
            if (description.length() <= 54) {
                contentText.setMaxLines(2);
                expandButton.setTag(0);
                expandButton.setVisibility(View.GONE);
            } else {
                // Tag 1 shows every line, with the collapse text and arrow2. Tag 0 shows two
                // lines, with the expand text and arrow1.
                if (((Integer) expandButton.getTag()) == 1) {
                    expandButton.setText("收起");
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(this, R.drawable.community_ic_arrow2), null, null, null);
                } else {
                    expandButton.setText("展开");
                    contentText.setMaxLines(2);
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(this, R.drawable.community_ic_arrow1), null, null, null);
                }
                expandButton.setVisibility(View.VISIBLE);
            }
            contentText.setText(description);
        }
    }

    //报名成功提示dialog，点击按钮关闭
    public void showSignUpSuccessDialog() {
        // Stored in a field so the confirm listener can dismiss the same instance it belongs to.
        signUpDialog = new ChallengeSignUpDialog.Builder(this)
                .setCancelable(true)
                .setTitle("报名成功")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signUpDialog.dismiss();
                    }
                })
                .build();
        signUpDialog.show();
    }

    /**
     * 暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null) {
            // The video is paused rather than stopped, so onResume can continue from the same
            // spot.
            playerController.pause();
        }
        if (challengeImageSlider != null) {
            challengeImageSlider.stopAutoCycle();
        }
    }

    /**
     * 继续
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playerController != null) {
            playerController.resume();
        }

        // Records the moment the screen returned, for the achievement service to use as its last
        // check time.
        TaskAchievementService.setLastCheckTime(System.currentTimeMillis());
        if (challengeImageSlider != null) {
            challengeImageSlider.startAutoCycle();
        }
        //延迟隐藏键盘
        try {
            // A one-shot timer hides the keyboard one second after resume. The task runs on the
            // Timer's own thread, not on the main thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    KeyboardUtil.hideKeyboard(TeachingChallengeActivity.this);
                }
            }, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动
     */
    @Override
    protected void onStart() {
        super.onStart();
        //恢复轮播
        if (challengeImageSlider != null) {
            // Restarts the slider when the activity becomes visible again, which pairs with the
            // stop in onStop.
            challengeImageSlider.startAutoCycle();
        }
    }

    /**
     * 停止
     */
    @Override
    protected void onStop() {
        super.onStop();
        //stop playing
        if (playerController != null) {
            // Stop is stronger than the pause in onPause. It runs whenever the screen is no longer
            // visible.
            playerController.stop();
        }
        if (challengeImageSlider != null) {
            challengeImageSlider.stopAutoCycle();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerController != null) {
            // The controller is released here only. onStop has already stopped playback.
            playerController.destroy();
        }
        if (challengeImageSlider != null) {
            challengeImageSlider.removeAllSliders();
            // Nulling the slider makes any later lifecycle check skip it.
            challengeImageSlider = null;
        }
        // Balances the register in handleArguments. The line below balances the receiver
        // registered in initData2.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(TeachingChallengeActivity.this).unregisterReceiver(loginReceiver);//注销登录状态广播
    }

    /**
     * 切换屏幕
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The event is logged on every configuration change, for example a rotation into full
        // screen.
        AnalyticsUtil.trackEvent("app::teaching::challenge::full");
        super.onConfigurationChanged(newConfig);
        if (playerController != null) {
            // Forwarded so the player can adjust its own layout to the new orientation.
            playerController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 回退
     */
    @Override
    public void onBackPressed() {
        if (playerController != null) {
            // When the player handles back itself, the activity stays open. Otherwise playback
            // stops before the screen closes.
            if (playerController.onBackPressed()) {
                return;
            }
            playerController.stop();
        }
        super.onBackPressed();
        finish();
    }

    /**
     * 更新挑战数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshChallenges(TeachingChallengesEntity event) {
        // Any TeachingChallengesEntity posted on the bus triggers a full reload. The event's
        // content is not read.
        onRefresh();
    }

    /**
     * 刷新&加载挑战动态消息请求
     */
    public void loadMoments() {
        // Without a challenge id no request is sent, so the load-more and refresh states are not
        // reset either.
        if (StringUtil.isEmpty(challengeId)) {
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // pageIndex is 0 after a refresh and grows by one in onLoadMoreRequested.
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(20));

        HttpUtils.get(String.format(ApiUrls.momentChallengeFormat, challengeId), params, new Callback.CacheCallback<String>() {
            private boolean succeeded = false;
            private String cachedBody = null;

            @Override
            public boolean onCache(String body) {
                // The library's cached body is kept as a fallback for onError. Returning false
                // still lets the network request go ahead.
                if (!TextUtils.isEmpty(body)) {
                    cachedBody = body;
                }
                return false;
            }

            @Override
            public void onSuccess(String body) {
                // A non-empty body counts as success even before it is parsed. It also starts the
                // background removal of temporary publish files.
                if (!TextUtils.isEmpty(body)) {
                    succeeded = true;
                    cachedBody = body;
                    cleanPublishCache();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error, the cached body is rendered here, and may be null. onFinished then
                // skips parsing because succeeded is still false.
                dismissLoading();
                parseMoments(cachedBody);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Parsing happens only once per request. On success it happens here, and on error
                // in onError.
                dismissLoading();
                if (succeeded) {
                    parseMoments(cachedBody);
                }
                // Always ends the load-more state and the spinner. It also re-enables
                // pull-to-refresh, which onLoadMoreRequested turned off.
                feedAdapter.loadMoreComplete();
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }
        });
    }

    /**
     * 设置社区动态推荐适配器
     */
    private void setupMomentAdapter(List<CommunityEntity> communityList) {
        // Created once. Later data arrives through setNewData and addData in parseMoments, so the
        // header and listeners stay attached.
        if (feedAdapter == null) {
            feedAdapter = new CommunityListAdapter(this, communityList, sortOrder);
            feedAdapter.addHeaderView(headerView);
            feedAdapter.setLoadMoreView(new LoadMoreView());
            // Load-more is requested when the list gets within 4 items of its end. That calls
            // onLoadMoreRequested on this activity.
            feedAdapter.setAutoLoadMoreSize(4);
            feedAdapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(feedAdapter);//设置首次加载适配器，后续通过onRefresh完成数据更新
        }
    }

    /**
     * merge本地数据库中的草稿信息。
     *  说明：
        1,草稿为本地数据库中带有挑战信息的CommunityEntity。
        2,适配器null且草稿未载入时，载入草稿并记录草稿数量。
        3,草稿数量改变且未载入时，重新载入草稿。
        4,无草稿时，重置draftCount、draftsLoaded，不影响rawList。
    */
    private List<CommunityEntity> mergeDrafts(List<CommunityEntity> rawList) {
        //取出所有本地缓存内容
        List<CommunityEntity> drafts = dbManager.findAll(CommunityEntity.class);

        // Each draft is linked to a ChallengeItem stored under its publish time. A draft is kept
        // only when that item has a non-empty challenge id, for any challenge.
        if (drafts != null && drafts.size() != 0) {
            String oldChallenge = "";
            List<CommunityEntity> merged = new ArrayList<CommunityEntity>();

            //从CommunityEntity的PublishTime查询ChallengeItem，挑战id非空则添加。
            for (int i = 0; i < drafts.size(); i++) {
                CommunityEntity entity = drafts.get(i);
                // Reset for each draft, so a failed lookup cannot pass the previous draft's
                // challenge id on to this one.
                oldChallenge = "";
                // A missing item or a database error is caught here. The draft is then skipped
                // because oldChallenge stays empty.
                try {
                    challengeItem = dbManager
                            .findById(ChallengeItem.class, entity.getPublishTime());
                    oldChallenge = challengeItem.getChallenge_id();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isNotEmpty(oldChallenge)) {
                    entity.setChallenge_item(challengeItem);
                    merged.add(entity);
                }
            }
            List<CommunityEntity> undones = new ArrayList<CommunityEntity>();
            // After a refresh, draftsLoaded is false and draftCount is 0. With 2 linked drafts, 0
            // != 2, so they are inserted and the flag is set. With no linked drafts, nothing is
            // inserted.
            if (feedAdapter == null && !draftsLoaded) {
                //适配器null，首次载入草稿
                LogUtils.debug("~~~~add drafts first ");
                undones.addAll(0, merged);
                // Setting the flag stops pages 1, 2 and so on from inserting the same drafts again
                // until the next refresh clears it.
                draftsLoaded = true;
                draftCount = merged.size();
            } else if (draftCount != merged.size() && !draftsLoaded) {
                //草稿数量变化，重新载入草稿
                LogUtils.debug("~~~~add drafts again");
                undones.addAll(0, merged);
                draftsLoaded = true;
            } else {
                //草稿已全部载入
                LogUtils.debug("~~~~contains all");
            }
            //添加草稿Drafts列表
            if (rawList.get(0).getTopics() != null) {
                // rawList is never empty here, because parseMoments only calls this for non-empty
                // pages. A first item with topics stays on top, with the drafts placed after it.
                // Otherwise the drafts lead the list.
                rawList.addAll(1, undones);
            } else {
                rawList.addAll(0, undones);
            }
        } else {//无草稿Drafts对象
            LogUtils.debug("~~~~~no drafts");
            // No drafts in the database resets both counters, so drafts that appear later are
            // inserted on the next page parsed.
            draftCount = 0;
            draftsLoaded = false;
        }
        return rawList;
    }

    //清除发布缓存中的临时文件
    private void cleanPublishCache() {
        //new Thread，防止阻塞UI线程
        new Thread(new Runnable() {
            // Runs on its own thread so file deletion does not block the UI. Any exception is only
            // logged.
            @Override
            public void run() {
                try {
                    // The publish cache is stored as JSON under "PUBLISH_CACHE". A null or
                    // unparseable value leaves the files and the key alone.
                    MomentCache cache = GsonUtils.fromJson2(draftCache.getString("PUBLISH_CACHE"), new TypeToken<MomentCache>() {
                    }.getType());
                    if (cache != null && cache.getTempFiles() != null) {
                        LogUtils.debug("~~~~ cleanCache exist = " + cache.getTempFiles().size());
                        for (ThumbnailImageBean img : cache.getTempFiles()) {
                            File file = new File(img.getThumbnailBaseUri());
                            // Each temporary file is found by its thumbnail base path. A failed
                            // delete is logged, and the loop goes on with the remaining files.
                            if (!file.delete()) {
                                LogUtils.debug("~~~~ failed to delete = " + img.getThumbnailBaseUri());
                            }
                        }
                        // The key is removed even if some deletions failed, so those files are not
                        // tried again.
                        draftCache.remove("PUBLISH_CACHE");
                    }
                } catch (Exception e) {
                    LogUtils.debug("~~~~ Exception = " + e.toString());
                }
            }
        }).start();
    }

    private void parseMoments(String body) {
        //解析动态列表数据
        HttpRespObjectEntity<DataEntity> entity = GsonUtils.fromJson2(body, new TypeToken<HttpRespObjectEntity<DataEntity>>() {
        }.getType());
        // An empty or unparseable page changes nothing, not even the related-moments section or
        // hasNextPage.
        if (entity != null && entity.getData() != null) {
            List<CommunityEntity> communityEntityList = entity.getData().getContent();
            if (communityEntityList != null && communityEntityList.size() > 0) {
                aboutLayout.setVisibility(View.VISIBLE);
                // Page 0 replaces the whole feed. Later pages are appended, each passed through
                // mergeDrafts first.
                if (pageIndex == 0) {
                    //合并草稿后设置数据
                    feedAdapter.setNewData(mergeDrafts(communityEntityList));
                } else {
                    feedAdapter.addData(mergeDrafts(communityEntityList));
                }
                hasNextPage = entity.getData().isHasNext();
            }
        }
        System.gc();
    }

    /**
     * 点赞/取消点赞
     */
    public void likeMoment(final boolean like, final int position) {
        // Not logged in shows a prompt and returns before any local change is made.
        if (!UserUtils.isLoginOrPrompt(TeachingChallengeActivity.this, true)) {
            return;
        }

        // position indexes the adapter's data without the header. The header count is added only
        // when notifying the view.
        final CommunityEntity entity = feedAdapter.getData().get(position);
        entity.setLoginedUserLike(like);
        // Liking adds one. Unliking subtracts one, with a floor of zero: 5 becomes 4, and 0 stays
        // 0.
        entity.setLikes(like ? entity.getLikes() + 1 : entity.getLikes() - 1 > 0 ? entity.getLikes() - 1 : 0);
        final LikeBean likeBean = new LikeBean();
        final UserBean sourceUser = new UserBean();
        sourceUser.setUserId(UserCenterPrefs.getInstance(TeachingChallengeActivity.this).getUserId());
        sourceUser.setAvatarUri(UserCenterPrefs.getInstance(TeachingChallengeActivity.this).getUserIcon());
        sourceUser.setGender(UserCenterPrefs.getInstance(TeachingChallengeActivity.this).getGender2());
        sourceUser.setNickname(UserCenterPrefs.getInstance(this).getNickName());
        likeBean.setSourceUser(sourceUser);
        if (like) {
            // The user's like is shown first. Unliking removes every entry with the current user's
            // id.
            entity.getMomentLikes().add(0, likeBean);
        } else {
            Iterator<LikeBean> it = entity.getMomentLikes().iterator();
            while (it.hasNext()) {
                final LikeBean temp = it.next();
                if (temp.getSourceUser().getUserId().equals(sourceUser.getUserId())) {
                    it.remove();
                }
            }
        }
        feedAdapter.notifyItemChanged(feedAdapter.getHeaderLayoutCount() + position);

        HashMap<String, String> params = new HashMap<>();
        // Each like request carries a fresh device-generated uuid.
        params.put("uuid", String.valueOf(DeviceUtils.generateUuid()));
        // The user id is read once per login and reused for later like requests.
        if (TextUtils.isEmpty(cachedUserId)) {
            cachedUserId = UserUtils.getUserId(TeachingChallengeActivity.this);
        }
        params.put("user_id", cachedUserId);

        // Liking and unliking use the same URL, with PATCH to add and DELETE to remove.
        HttpUtils.request(like ? HttpMethod.PATCH : HttpMethod.DELETE, ApiUrls.momentDetailUrlPrefix + entity.getId() + ApiUrls.favoritesPath,
                params, new Callback.CommonCallback<String>() {
                    boolean succeeded = false;

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.debug("~~~~~like onSuccess = " + result);
                        HttpRespObjectEntity<CommunityEntity> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommunityEntity>>() {
                        }.getType());
                        // Only a parsed code of 1 confirms the change. Anything else leaves
                        // succeeded false, so onFinished reverts it.
                        if (entity != null && entity.getCode() == 1) {
                            succeeded = true;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A message is shown only when the network check passes. An error text
                        // with "Not Found" means the moment was deleted. Otherwise the failure
                        // message gets "取消" for an unlike.
                        if (NetworkUtils3.checkNetwork(TeachingChallengeActivity.this)) {
                            LogUtils.debug("~~~~~like onError = " + ex.toString());
                            if (ex != null && ex.toString().contains("Not Found")) {
                                ToastUtils
                                        .show(TeachingChallengeActivity.this, getString(R.string.moment_has_deleted));
                            } else {
                                ToastUtils
                                        .show(TeachingChallengeActivity.this, String.format(getString(R.string.do_like_failed), like ? "" : "取消"));
                            }
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Reverts the optimistic change using the item at the same position when
                        // the request ends. A failed like on 5 goes back from 6 to 5.
                        if (!succeeded) {
                            final CommunityEntity entity = feedAdapter.getData().get(position);
                            entity.setLikes(!like ? entity.getLikes() + 1 : entity.getLikes() - 1 > 0 ? entity.getLikes() - 1 : 0);
                            entity.setLoginedUserLike(!like);
                            if (!like) {
                                // A reverted unlike puts the user's like back at the end of the
                                // list, not at its earlier place.
                                entity.getMomentLikes().add(likeBean);
                            } else {
                                Iterator<LikeBean> it = entity.getMomentLikes().iterator();
                                while (it.hasNext()) {
                                    final LikeBean temp = it.next();
                                    if (temp.getSourceUser().getUserId().equals(sourceUser.getUserId())) {
                                        it.remove();
                                    }
                                }
                            }
                            feedAdapter.notifyItemChanged(feedAdapter.getHeaderLayoutCount() + position);
                        }
                    }
                });
    }

    private void resetPaging() {
        // Paired with draftsLoaded being cleared in onRefresh. The next parsed page replaces the
        // feed and gets drafts inserted again.
        pageIndex = 0;
        draftCount = 0;
    }

    public String getCurrentUserId() {
        return UserCenterPrefs.getInstance(TeachingChallengeActivity.this).getUserId();
    }

    public void followUser(String userId) {
        // Follows without any recent-user or recent-moment adapter. The feed is updated through
        // feedAdapter.markUserFollowed.
        postFollow(userId, null, null);
    }

    class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the cached id makes the next like read the newly logged-in user's id. The
            // refresh reloads the join state and the feed for that user.
            if ("com.ralreren.albatross.login.status".equals(intent.getAction())) {
                cachedUserId = "";
                onRefresh();
            }
        }
    }

    /**
     * 关注用户
     */
    private void postFollow(final String userId, final RecentUserAdapter recentUserAdapter, final RecentMomentAdapter recentMomentAdapter) {
        // Guests get a login prompt and no request is sent.
        if (!UserUtils.isLoginOrPrompt(TeachingChallengeActivity.this, true)) {
            return;
        }
        // A POST with no parameters to the follow URL for this user id.
        HttpUtils.request(HttpMethod.POST, ApiUrls.followUrlPrefix + userId, null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                HttpRespObjectEntity<Object> entity = GsonUtils.fromJson2(body, new TypeToken<HttpRespObjectEntity<Object>>() {
                }.getType());
                // Only code 1 marks the user as followed in the feed. Errors just run the network
                // check.
                if (entity != null && entity.getCode() == 1) {
                    feedAdapter.markUserFollowed(userId);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(TeachingChallengeActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 请求加载下页
     */
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while a page load is pending, and re-enabled when that
        // request finishes, or at once when there is no next page.
        swipeLayout.setEnabled(false);
        // After a 100 ms delay, either the next page is fetched or load-more is ended. The choice
        // uses hasNextPage from the last non-empty page parsed.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNextPage) {
                    pageIndex++;
                    loadMoments();
                } else {
                    // With no next page, the adapter shows its end state and pull-to-refresh is
                    // turned back on, since no request will run onFinished.
                    feedAdapter.loadMoreEnd();
                    swipeLayout.setEnabled(true);
                }
            }
        }, 100L);
    }


    private OnItemClickListener createItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Returns when the adapter, its data or the tapped item is missing.
                if (adapter == null || adapter.getData() == null || adapter.getData().get(position) == null)
                    return;
                // The tapped item is read as a BriefUserBean, for its avatar URI and user id.
                BriefUserBean visitor = (BriefUserBean) adapter.getData().get(position);
                // The placeholder added by showChallengeUsers opens the full user list, with type
                // 2, the challenge id and contentOffset. A real avatar opens that user's moments.
                if ("more_image".equals(visitor.getAvatarUri())) {
                    ActivityNavigator.goToUserList(TeachingChallengeActivity.this, 2, challengeId, null, contentOffset);
                } else {
                    ActivityNavigator.goToUserMoments(TeachingChallengeActivity.this, visitor.getUserId());
                }
            }
        };
    }
}
