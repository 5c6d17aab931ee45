/*
 * Shows one match's detail screen: a video player on top and a tabbed pager below, both driven by
 * data fetched for the episode id passed in the launch intent. When the match request succeeds,
 * the stored MatchDetailEntity feeds three paths. The status switch picks a live or on-demand
 * stream and decides whether the player or the not-started layout is visible. A one-item quiz
 * query decides whether a quiz tab is added, and a comment count request later restyles the
 * comment tab title. The reservation button toggles a server-side reservation and mirrors it in
 * MatchSubscriptionManager's local set, while lifecycle callbacks forward pause, resume, stop and
 * destroy to the shared PlayerViewController.
 */
package com.ralreren.albatross.activity.match;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.PagerSlidingTabStrip;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.match.LiveStreamEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.entity.teaching.TeachingChallengeRequestBody;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.fragment.BaseFragmentV1;
import com.ralreren.albatross.fragment.CommentsFragment;
import com.ralreren.albatross.fragment.match.MatchDetailFragment;
import com.ralreren.albatross.fragment.match.MatchNewsFragment;
import com.ralreren.albatross.fragment.match.MatchQuizFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.rss.callback.SubscribeCallback;
import com.ralreren.albatross.services.TaskAchievementService;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description VOD直播播放详情页 <br/>
 */
public class MatchDetailActivity extends BaseActivity {
    private final String TAG = "MatchDetailActivity";
    /**
     * Pages for the pager in display order: detail, optional quiz, news, comments. It stays null
     * until setupFragments runs, and the adapter's getCount treats null as zero pages.
     */
    private List<Fragment> fragments;
    /**
     * Set only from a match response with code 1. Most handlers below dereference it, so they rely
     * on the match load having succeeded.
     */
    public MatchDetailEntity matchEntity;
    private RelativeLayout playerContainer;
    private PlayerViewController playerController;
    /**
     * episodeId comes from the intent extra; videoId is filled in later by the status switch or
     * selectLiveStream.
     */
    public String episodeId;
    public String videoId;
    /**
     * LIVE when a live stream was chosen, VOD for finished or unrecognised statuses; passed
     * together with videoId to the player.
     */
    private VideoStreamItem.VideoStreamItemType streamType;
    /**
     * Starts at -1. updateMatchStatus sets it to 0, 1, 4, 5 or 6 from the server status, and the
     * values 0 and 6 suppress playback and show the not-started layout.
     */
    private int matchStatus = -1;
    private RelativeLayout liveNotStartLayout;
    private TextView orderButton;
    private TextView liveHint;
    /**
     * Styled comment tab label. It stays null until the comment count arrives, and until then the
     * adapter falls back to the plain string.
     */
    private SpannableString commentTitle;
    /**
     * Share type and tag are chosen per status in updateMatchStatus and handed to ShareLauncher
     * unchanged.
     */
    private int shareType;
    private String shareTag;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Plays a stream requested by message: what 2 builds a LIVE request and what 1 a VOD request,
     * each using the videoId and resourceName strings from the message data and the stored user
     * id. The field is nulled in onDestroy, so anything posting to it later has to check for null.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    if (playerController != null) {
                        PlayRequest playRequest = new PlayRequest(msg.getData().getString("videoId"),
                                msg.getData().getString("resourceName"),
                                UserCenterPrefs.getInstance(MatchDetailActivity.this).getUserId(),
                                2 == msg.what ? VideoStreamItem.VideoStreamItemType.LIVE
                                        : VideoStreamItem.VideoStreamItemType.VOD);
                        playerController.startToPlay(playRequest);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Reads the episode id that loadMatchData appends to the match URL. It also shows the loading
     * indicator that loadMatchData's onFinished dismisses.
     */
    @Override
    public void handleArguments(Bundle savedInstanceState) {
        setUseTitleBar(false);
        disableFitsSystemWindows();
        episodeId = getIntent().getStringExtra("key_episodeid");
        showLoading();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_match_details;
    }

    @Override
    public void initViews() {
        playerContainer = (RelativeLayout) findViewById(R.id.videoplayer_container);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        liveNotStartLayout = (RelativeLayout) findViewById(R.id.live_no_start);
        orderButton = (TextView) findViewById(R.id.live_rss);
        liveHint = (TextView) findViewById(R.id.live_hint);
    }

    /**
     * Builds the player controller inside playerContainer, so initViews must already have found
     * that container. Automatic rotation is enabled on the player settings before the match
     * request starts.
     */
    @Override
    public void initData2(LayoutInflater mInflater) {
        VideoPlayerSetting playerSetting = new VideoPlayerSetting(this);
        playerSetting.setEnableRotateAutomatically(true);
        playerController = new PlayerViewController(playerContainer, this, playerSetting);
        loadMatchData();
    }

    /**
     * Dereferences playerController, so it needs initData2 to have created it first. Both the back
     * view and the reservation button are routed through onClick.
     */
    @Override
    public void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        //直播开播通知
        orderButton.setOnClickListener(this);
        playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
            @Override
            public void onBackClick() {
                playerController.stop();
                finish();
            }

            // Sharing is skipped silently when the network is unavailable. Otherwise the match id
            // is passed on with the share tag and type chosen in updateMatchStatus.
            @Override
            public void onShareClick(VideoStreamItem.VideoStreamItemType streamItem, String vid, RelativeLayout shareContainer) {
                if (!NetworkUtils2.isNetworkUnavailable(MatchDetailActivity.this)) {
                    ShareLauncher.shareMatch(MatchDetailActivity.this, matchEntity.getId(), shareTag, shareType);
                    AnalyticsUtil.trackEvent("app::match_detail::share");
                }
            }

            @Override
            public void onDanmakuEditClick() {

            }

            @Override
            public void onUserLoginClick(Boolean isComplete, String pid, String vid) {

            }

            @Override
            public void onBecomeVipUserClick(Boolean isComplete, String pid, String vid) {

            }
        });
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Logged-out users are sent to login from the reservation button; only a logged-in user
     * reaches onOrderClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.live_rss:
                if (!UserCenterPrefs.getInstance(this).isLoggedIn()) {
                    ActivityNavigator.goToLogin(MatchDetailActivity.this);
                } else {
                    onOrderClick();
                }
                break;
        }
    }

    /**
     * Statuses 0 and 6 have the player hidden, so nothing is started. For every other status, the
     * videoId and streamType set in updateMatchStatus are played under the match name.
     */
    private void playCurrentStream() {
        if (6 == matchStatus || matchStatus == 0) {
            return;
        }
        PlayRequest playRequest = new PlayRequest(videoId, matchEntity.getName(), UserUtils.getUserId(this), streamType);
        playerController.startToPlay(playRequest);
    }

    /**
     * Toggles the reservation: if the local subscription set already holds this match id the
     * reservation is cancelled, otherwise it is made. Nothing happens until a match with a
     * non-empty id has loaded.
     */
    private void onOrderClick() {
        if (matchEntity != null && StringUtil.isNotEmpty(matchEntity.getId())) {
            if (MatchSubscriptionManager.getInstance().subscribedIds.contains(matchEntity.getId())) {
                cancelOrder(this, matchEntity);
            } else {
                orderMatch(this, matchEntity);
            }
        }
    }

    /**
     * Posts a JSON body with the match id and user id to the reservation endpoint. The local
     * subscription and button state change only after the server replies, through handleResponse.
     */
    public void orderMatch(final Context context, final MatchDetailEntity match) {
        final String callUrl = ApiUrls.matchReservationUrl;
        TeachingChallengeRequestBody body = new TeachingChallengeRequestBody();
        body.setMatch_id(match.getId());
        body.setUser_id(UserUtils.getUserId(context));
        String jsonBody = GsonUtils.toJson2(body);
        HttpUtils.post(callUrl, null, jsonBody, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MatchDetailActivity.this, R.string.order_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            private void handleResponse(String result) {
                // Any non-empty server reply is taken as success, and only then is the local
                // subscription updated. Errors show the generic failure text; empty replies leave
                // the button and the set unchanged without a message.
                if (StringUtil.isNotEmpty(result)) {
                    // The local set and the button are updated from the matchEntity field rather
                    // than the match argument, and only when MatchSubscriptionManager reports
                    // success.
                    MatchSubscriptionManager.getInstance().subscribe(MatchDetailActivity.this, matchEntity, new SubscribeCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.show(MatchDetailActivity.this, "预约成功" + matchEntity.getId() + matchEntity.getName());
                            orderButton.setText("取消预约");
                            orderButton.setSelected(true);
                        }

                        @Override
                        public void onFailure(int errCode) {
                            // Error code 2 gets its own message resource; every other code shows
                            // the generic failure text.
                            if (errCode == 2) {
                                Toast.makeText(MatchDetailActivity.this, R.string.max_50_order, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MatchDetailActivity.this, R.string.order_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels through a DELETE on the reservation URL with user id and match id appended as path
     * segments, e.g. base/42/7 for user 42 and match 7. Network errors produce no message and
     * leave the button and the set unchanged.
     */
    public void cancelOrder(final Context context, MatchDetailEntity match) {
        String userId = UserUtils.getUserId(context);
        String scheduleId = match.getId();
        final String callUrl = ApiUrls.matchReservationUrl + "/" + userId + "/" + scheduleId;
        HttpUtils.delete(callUrl, null, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void handleResponse(String result) {
                // As in orderMatch, any non-empty reply counts as success. The local unsubscribe
                // then puts the button back to its reserve label and unselected state.
                if (StringUtil.isNotEmpty(result)) {
                    MatchSubscriptionManager.getInstance().unsubscribe(MatchDetailActivity.this, matchEntity, new SubscribeCallback() {
                        @Override
                        public void onSuccess() {
                            orderButton.setText("现在预约");
                            orderButton.setSelected(false);
                            ToastUtils.show(MatchDetailActivity.this, "取消预约成功" + matchEntity.getId() + matchEntity.getName());
                        }

                        @Override
                        public void onFailure(int errCode) {
                            Toast.makeText(MatchDetailActivity.this, R.string.cancel_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the match by appending episodeId to the match URL prefix. Because the loading
     * indicator is dismissed in onFinished, it goes away after success, error or cancel alike.
     */
    private void loadMatchData() {
        HttpUtils.get(ApiUrls.matchUrlPrefix + episodeId, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleMatchResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.showError(MatchDetailActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }

            public void handleMatchResponse(String result) {
                LogOut.i(TAG, "getMatchData=" + result);
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespObjectEntity<MatchDetailEntity> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<MatchDetailEntity>>() {
                    }.getType());
                    // Only code 1 is accepted. Any other code, or a reply that parses to null,
                    // leaves matchEntity null and the screen without tabs or playback.
                    if (null != entity && entity.getCode().intValue() == 1) {
                        matchEntity = entity.getData();
                        // The label reflects whether this id is already in the local subscription
                        // set, so it agrees with the toggle decision in onOrderClick.
                        orderButton.setText(MatchSubscriptionManager.getInstance().
                                subscribedIds.contains(matchEntity.getId()) ? "取消预约" : "现在预约");
                        // The quiz request runs asynchronously and builds the tabs later. The
                        // status switch runs right away and may start playback before any tab
                        // exists.
                        loadQuizData();
                        updateMatchStatus();
                    }
                }
            }
        });
    }

    //根据比赛状态进行处理
    private void updateMatchStatus() {
        // Statuses 0 and 1 both try the first live stream and differ only in matchStatus and
        // shareType. Status 2 picks a VOD id: the highlights id when the match is both recorded
        // and has highlights (4), the recording when it is only recorded (5), and none otherwise
        // (6). This means a match with highlights but no recording lands on 6. Any other value
        // gives -1 with VOD type and keeps videoId as it was.
        if (matchEntity != null) {
            switch (matchEntity.getMatchStatus()) {
                case 0:
                    matchStatus = 0;
                    shareType = 11;
                    shareTag = "0";
                    selectLiveStream(0);
                    break;
                case 1:
                    matchStatus = 1;
                    shareType = 12;
                    shareTag = "0";
                    selectLiveStream(0);
                    break;
                case 2:
                    if (matchEntity.getIsRecorded() && matchEntity.getIsHighlights()) {
                        //录播+集锦
                        matchStatus = 4;
                        videoId = matchEntity.getHighlightsId();
                    } else if (matchEntity.getIsRecorded()) {
                        //录播
                        matchStatus = 5;
                        videoId = matchEntity.getRecordedId();
                    } else {
                        //无录播+无集锦
                        matchStatus = 6;
                    }
                    shareType = 14;
                    shareTag = "0";
                    streamType = VideoStreamItem.VideoStreamItemType.VOD;
                    break;
                default:
                    matchStatus = -1;
                    shareType = 14;
                    shareTag = "0";
                    streamType = VideoStreamItem.VideoStreamItemType.VOD;
                    break;
            }
            // Statuses 0 and 6 swap the player for the not-started layout; all other statuses show
            // the player and hide that layout.
            liveNotStartLayout.setVisibility((6 == matchStatus || 0 == matchStatus) ? View.VISIBLE : View.GONE);
            playerContainer.setVisibility((6 == matchStatus || 0 == matchStatus) ? View.GONE : View.VISIBLE);
            // Only status 6 also rewrites the hint and hides the reservation button. Status 0
            // keeps the button visible next to the not-started layout.
            if (matchStatus == 6) {
                liveHint.setText("比赛已结束，精彩视频稍后呈现");
                orderButton.setVisibility(View.GONE);
            }
            playCurrentStream();
        }
    }

    //选择播放的直播流
    private void selectLiveStream(int streamId) {
        // Takes the stream at the given index, which updateMatchStatus always passes as 0. With a
        // null or empty list, or a null entry, videoId and streamType are left as they were.
        if (matchEntity.getLiveStreamEntities() != null && matchEntity.getLiveStreamEntities().size() > 0) {
            LiveStreamEntity stream = matchEntity.getLiveStreamEntities().get(streamId);
            if (stream != null) {
                videoId = stream.getLiveId();
                streamType = VideoStreamItem.VideoStreamItemType.LIVE;
            }
        }
    }

    /**
     * Starts the comment count request, then builds the pages in the order detail, quiz (if
     * hasQuiz), news, comments, each given the match id. The comment page gets the id prefixed
     * with video_, the same key that loadCommentCount queries.
     */
    private void setupFragments(MatchDetailEntity matchPlayEntityV1, boolean hasQuiz) {
        if (matchPlayEntityV1 != null) {
            loadCommentCount();
            BaseFragmentV1 fragment3;
            Bundle args3 = new Bundle();
            args3.putString("extra_comment_id", "video_" + matchPlayEntityV1.getId());
            //是否返回评论的总数
            args3.putBoolean("extra_has_commment_count", false);
            args3.putBoolean("extra_hide_commment", false);
            args3.putString("extra_comment_catogory", "race_comment");
            fragment3 = new CommentsFragment();
            fragment3.setArguments(args3);
            //比赛详情
            BaseFragment fragment1 = new MatchDetailFragment();
            Bundle args1 = new Bundle();
            args1.putString("extra_match_id", matchPlayEntityV1.getId());
            fragment1.setArguments(args1);
            //比赛战报
            BaseFragment fragment2 = new MatchNewsFragment();
            Bundle args2 = new Bundle();
            args2.putString("extra_match_id", matchPlayEntityV1.getId());
            fragment2.setArguments(args2);
            fragments = new ArrayList<>();
            fragments.add(fragment1);
            if (hasQuiz) {
                //比赛问答
                BaseFragment fragment4 = new MatchQuizFragment();
                Bundle args4 = new Bundle();
                args4.putString("extra_match_id", matchPlayEntityV1.getId());
                fragment4.setArguments(args4);
                fragments.add(fragment4);
            }
            fragments.add(fragment2);
            fragments.add(fragment3);
            MatchDetailAdapter adapter = new MatchDetailAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            tabStrip.setVisibility(View.VISIBLE);
            tabStrip.setViewPager(viewPager);
            tabStrip.setAllCaps(false);
            // At most four pages exist, so a limit of three pages on each side keeps every page
            // alive while swiping.
            viewPager.setOffscreenPageLimit(3);
            setupTabStrip();
        }
    }

    /**
     * Returns null until a match response with code 1 has been stored.
     */
    public MatchDetailEntity getMatchEntity() {
        return matchEntity;
    }

    private void setupTabStrip() {
        tabStrip.setTextSize(14);
        tabStrip.setTextColor(getResources().getColor(R.color.race_tab_unchecked));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.race_tab_checked));
        tabStrip.setDividerWidth(0);
        // The indicator spans a third of the screen width, whether three or four tabs are shown.
        tabStrip.setIndicatorWidth(DeviceUtils.getScreenWidth(MatchDetailActivity.this) / 3);
        tabStrip.setShouldExpand(true);
    }

    /**
     * Serves the fragments list built in setupFragments. Titles are chosen by each page's class
     * rather than its position, so the optional quiz page does not shift any title.
     */
    public class MatchDetailAdapter extends FragmentPagerAdapter {

        MatchDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The comment page uses the styled count title once setCommentTitle has built it.
            if (fragments.get(position) instanceof CommentsFragment) {
                return commentTitle == null ? getString(R.string.race_comment) : commentTitle;
            } else if (fragments.get(position) instanceof MatchDetailFragment) {
                return getString(R.string.race_competition);
            } else if (fragments.get(position) instanceof MatchNewsFragment) {
                return getString(R.string.race_news);
            } else if (fragments.get(position) instanceof MatchQuizFragment) {
                return getString(R.string.match_quiz);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * Asks the Cyan comment SDK for the count stored under video_ plus the match id. A failure
     * leaves the plain comment title in place.
     */
    private void loadCommentCount() {
        CyanSdk cyanSdk = CyanSdk.getInstance(this);
        cyanSdk.getCommentCount("video_" + matchEntity.getId(), "", 0L, new CyanRequestListener<TopicCountResp>() {
            @Override
            public void onRequestSucceeded(TopicCountResp requestResult) {
                handleCountResponse(requestResult);
            }

            @Override
            public void onRequestFailed(CyanException e) {

            }

            private void handleCountResponse(TopicCountResp requestResult) {
                LogOut.i(TAG, "总评论数:" + requestResult.count);
                String commentAmount;
                // Counts of 10000 and above are shown as whole ten-thousands followed by the unit
                // string. For example, 25999 gives 2 plus the unit, because integer division drops
                // the remainder.
                if (requestResult.count >= 10000) {
                    commentAmount = (requestResult.count / 10000) + getString(R.string.ten_thousands);
                } else {
                    commentAmount = "" + requestResult.count;
                }
                setCommentTitle(commentAmount);
            }
        });
    }

    /**
     * Builds a label made of the comment string followed by the count in brackets, then styles it
     * by character index. The first two characters are drawn at 14sp and the rest at 10sp, raised
     * slightly. The fixed index 2 assumes the comment string is exactly two characters long.
     */
    private void setCommentTitle(String commentAmount) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        int textSizeSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, dm);
        String commentTAB = getResources().getString(R.string.comment) + "(" + commentAmount + ")";
        commentTitle = new SpannableString(commentTAB);
        commentTitle.setSpan(new AbsoluteSizeSpan(textSize), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commentTitle.setSpan(new AbsoluteSizeSpan(textSizeSmall), 2, commentTAB.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Ascent is negative, so adding a fifth of it moves the baseline up: an ascent of -20px
        // raises the smaller count text by 4px. Both the measure state and the draw state are
        // shifted so that layout and drawing agree.
        commentTitle.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint p) {
                p.baselineShift += (int) (p.ascent() * 0.2);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.baselineShift += (int) (tp.ascent() * 0.2);
            }
        }, 2, commentTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The strip rereads the page titles from the adapter and so picks up the new label.
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null) {
            playerController.pause();
        }
    }

    /**
     * Records when the page became visible. onStop then asks TaskAchievementService whether its
     * check has expired since that time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playerController != null) {
            playerController.resume();
        }
        TaskAchievementService.setLastCheckTime(System.currentTimeMillis());
    }

    /**
     * Reports a video watch for the episode only when TaskAchievementService says the check has
     * expired, then stops the player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (TaskAchievementService.isCheckExpired()) {
            TaskAchievementService.reportWatchVideo(this, episodeId);
        }
        if (playerController != null) {
            playerController.stop();
        }
    }

    /**
     * Clears queued play messages and nulls the handler, so no later message can reach the
     * destroyed player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != playerController) {
            playerController.destroy();
        }

        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Lets the player adjust its layout for the new orientation; a switch to landscape is logged
     * as a full-screen event.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        playerController.onConfigurationChanged(config);
        if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
            AnalyticsUtil.trackEvent("app::match_detail::full_screen");
        }
    }

    /**
     * The player gets the first chance at the back press. Only when it does not consume the press
     * does the activity stop playback and finish.
     */
    @Override
    public void onBackPressed() {
        if (!playerController.onBackPressed()) {
            super.onBackPressed();
            playerController.stop();
            finish();
        }
    }

    /**
     * Requests page 0 with size 1 only to learn whether this match has any quiz. The answer
     * decides whether setupFragments adds the quiz tab.
     */
    private void loadQuizData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(0));
        params.put("match_id", matchEntity.getId());
        params.put("size", String.valueOf(1));
        HttpUtils.get(ApiUrls.quizzesUrl, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleQuizResponse(result);
            }

            private void handleQuizResponse(String result) {
                HttpRespObjectEntity<CommonEntity<Quiz>> quizEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<Quiz>>>() {
                }.getType());
                // The quiz tab appears only for code 1 with a data object whose content size is
                // above zero.
                if (quizEntity != null && quizEntity.getCode().intValue() == 1 && quizEntity.getData() != null && quizEntity.getData().getContentSize().intValue() > 0) {
                    LogOut.i(TAG, "getQuizData::" + quizEntity.getData());
                    setupFragments(matchEntity, true);
                } else {
                    setupFragments(matchEntity, false);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.showError(MatchDetailActivity.this);
                // A failed quiz request still builds the tabs, just without the quiz page, so the
                // detail, news and comment pages still appear.
                setupFragments(matchEntity, false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    //统计视频回看的详情页面访问情况
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        /**
         * News is always second to last, followed by comments, so size minus 2 finds it whether or
         * not the quiz page exists. The quiz page is present only when there are four pages, and
         * then it sits at index 1.
         */
        @Override
        public void onPageSelected(int i) {
            if (fragments != null && i == fragments.size() - 2) {
                AnalyticsUtil.trackEvent("app::match::detail::news");
            }
            if (fragments != null && fragments.size() == 4 && i == 1) {
                AnalyticsUtil.trackEvent("app::match::quiz");
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
