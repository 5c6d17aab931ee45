/*
 * Shows one race: a video player above a tabbed pager of details, news and comments, plus a button
 * that books or cancels a reminder for the race. initData2 reads the episode id from the intent,
 * and initViews creates the PlayerViewController and then requests the race detail for that id. On
 * a response with code 1, parseRaceDetail stores raceDetail, sets the booking button text, posts
 * an EventBus event and calls applyMatchStatus. applyMatchStatus builds the tab fragments, derives
 * videoId, streamType, matchState and shareSource from the match status, and then tries to start
 * playback. The lifecycle methods pass pause, resume, destroy, configuration changes and back
 * presses on to the player.
 */
package com.ralreren.albatross.activity.race;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.airjordanplayer.ui.data.AlbumsItem;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.parser.JsonParser;
import com.ralreren.albatross.custom.PagerSlidingTabStrip;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.compertition.LiveStream;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.entity.user.EventBusEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.fragment.BaseFragmentV1;
import com.ralreren.albatross.fragment.race.RaceDetailFragment;
import com.ralreren.albatross.fragment.race.raceNewsFragment;
import com.ralreren.albatross.news.CommentsFragment;
import com.ralreren.albatross.rss.RaceOrderManager;
import com.ralreren.albatross.rss.callback.OrderCallback;
import com.ralreren.albatross.share.ShareConstants;
import com.ralreren.albatross.share.ShareHelper;
import com.ralreren.albatross.utils.HttpHelper;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.user.EpisodeRecorder;
import com.ralreren.albatross.utils.user.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RaceDetailActivity extends BaseActivity {
    private String TAG = "RaceDetailActivity";
    private RelativeLayout playerContainer;
    private PlayerViewController playerController;
    private VideoPlayerSetting playerSetting;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Taken from the "key_episodeid" extra and appended to RACE_DETAIL_URL to request the race.
     */
    public String episodeId;

    private BaseFragment newsFragment;
    private BaseFragment competitionFragment;
    private PagerAdapter pagerAdapter;
    private BaseFragmentV1 commentsFragment;
    /**
     * Either the first live stream's id or the highlights or recorded id; while it is null,
     * startPlayback plays nothing.
     */
    public String videoId;
    public String matchName;
    private List<Fragment> fragments;
    private TextView orderButton;
    private RelativeLayout noLiveLayout;
    public RaceDetailEntity raceDetail;
    /**
     * shareSource and matchState are set by applyMatchStatus and passed to
     * ShareHelper.showShareDialog; matchState holds a ShareConstants race type, not the raw
     * status.
     */
    private String shareSource;
    private int matchState;
    /**
     * Raw values returned by raceDetail.getMatchStatus(); startPlayback compares against
     * stateNotStarted.
     */
    private final int stateNotStarted = 0;
    private final int stateLive = 1;
    private final int stateFinished = 2;
    public String userId;
    /**
     * LIVE when selectLiveStream finds a stream, VOD for replay status 2; passed into the
     * PlayRequest.
     */
    private VideoStreamItem.VideoStreamItemType streamType;
    private boolean isHighlight = false;
    private boolean isLoading = false;

    /**
     * what 100 starts a VOD request and 101 a LIVE request, built from the "videoId" and
     * "resourceName" entries of the message bundle and the current user id. Other what values are
     * ignored, and so are messages that arrive before playerController exists.
     */
    public Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.getData() != null && playerController != null) {
                switch (msg.what) {
                    case 100:
                        PlayRequest request = new PlayRequest((String) msg.getData().get("videoId"), (String) msg.getData().get("resourceName"), UserUtils.getUserId(RaceDetailActivity.this), VideoStreamItem.VideoStreamItemType.VOD);
                        playerController.startToPlay(request);
                        break;
                    case 101:
                        PlayRequest request1 = new PlayRequest((String) msg.getData().get("videoId"), (String) msg.getData().get("resourceName"), UserUtils.getUserId(RaceDetailActivity.this), VideoStreamItem.VideoStreamItemType.LIVE);
                        playerController.startToPlay(request1);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.race_details;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        setHeaderBarEnabled(false);
        episodeId = getIntent().getStringExtra("key_episodeid");
        // The episode id is recorded as soon as the screen opens, before the detail request is
        // made.
        EpisodeRecorder.record(RaceDetailActivity.this, episodeId);
        Log.i(TAG, "\u00a0传入的播放id＝" + episodeId);
        userId = UserUtils.getUserId(this);


    }


    @Override
    public void findViews() {
        playerContainer = (RelativeLayout) findViewById(R.id.videoplayer_container);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        noLiveLayout = (RelativeLayout) findViewById(R.id.no_live);
        orderButton = (TextView) findViewById(R.id.live_rss);
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        playerSetting = new VideoPlayerSetting(this);
        playerSetting.setEnableRotateAutomatically(true);
        // setListeners and startPlayback both use playerController, so it is created here before
        // the detail request goes out.
        playerController = new PlayerViewController(playerContainer, this, playerSetting);
        loadRaceDetail();


    }

    @Override
    public void setListeners() {
        orderButton.setOnClickListener(this);
        // The player's back button stops playback and closes the screen. Share opens the share
        // dialog with the race id, shareSource and matchState from applyMatchStatus unless
        // ShareEnvUtils.isBlocked returns true. Login, VIP and danmaku clicks do nothing.
        playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
                                                          @Override
                                                          public void onBackClick() {
                                                              playerController.stop();
                                                              finish();
                                                          }

                                                          @Override
                                                          public void onShareClick(VideoStreamItem.VideoStreamItemType videoType, String title, RelativeLayout controllerView) {
                                                              if (!ShareEnvUtils.isBlocked(RaceDetailActivity.this)) {
                                                                  ShareHelper.showShareDialog(RaceDetailActivity.this, String.valueOf(raceDetail.getId()), shareSource, matchState);
                                                              }
                                                          }

                                                          @Override
                                                          public void onUserLoginClick() {

                                                          }

                                                          @Override
                                                          public void onBecomeVipUserClick() {

                                                          }

                                                          @Override
                                                          public void onDanmakuEditClick() {

                                                          }
                                                      }

        );


        // Album item state changes and play completion are only reported as long toasts.
        playerController.setOnAlbumsItemStateChangedListener(new PlayerViewController.OnAlbumItemStateChangedListener() {
            @Override
            public void onAlbumsItemStateChanged(AlbumsItem albumsItem, PlayerViewController.AlbumItemState albumItemState) {
                Toast.makeText(RaceDetailActivity.this, "专辑item播放状态变化: " + albumsItem.getTitle()
                        + ", " + albumItemState.toString(), Toast.LENGTH_LONG).show();
            }
        });

        playerController.setOnPlayStateChangedListener(new PlayerViewController.OnPlayStateChangedListener() {
            @Override
            public void onVideoPlayComplete(String videoInfo) {
                Toast.makeText(RaceDetailActivity.this, "播放完成：" + videoInfo, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.live_rss:
                toggleOrder();
                break;
        }
    }

    private void startPlayback() {
        // Plays only when the status is not 0 and a videoId was found. For example, status 1 with
        // a stream plays LIVE, status 2 with a recording plays VOD, and status 2 with neither
        // recorded flag leaves videoId null and plays nothing.
        if (raceDetail.getMatchStatus() != stateNotStarted && videoId != null) {
            PlayRequest request = new PlayRequest(videoId, matchName, UserUtils.getUserId(RaceDetailActivity.this), streamType);
            playerController.startToPlay(request);
        }
    }

    /**
     * Booked state is decided by whether the race id string is in RaceOrderManager's orderedIds.
     * Cancelling resets the button to unselected with the "book now" text, while booking selects
     * it and switches the text to cancel. Error code 2 gets the max_50_order message and other
     * errors get a generic one. Does nothing until raceDetail has loaded with an id.
     */
    private void toggleOrder() {
        if (raceDetail != null && raceDetail.getId() != null) {
            if (RaceOrderManager.getInstance().orderedIds.contains(String.valueOf(raceDetail.getId()))) {
                RaceOrderManager.getInstance().cancelOrder(RaceDetailActivity.this, raceDetail, new OrderCallback() {
                    @Override
                    public void onOrderSuccess() {
                        orderButton.setText("现在预约");
                        orderButton.setSelected(false);
                        ToastUtils.show(RaceDetailActivity.this, "取消预约成功" + raceDetail.getId() + raceDetail.getName());
                    }

                    @Override
                    public void onOrderFail(int errCode) {
                        Toast.makeText(RaceDetailActivity.this, R.string.cancel_fail, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                RaceOrderManager.getInstance().order(RaceDetailActivity.this, raceDetail, new OrderCallback() {
                    @Override
                    public void onOrderSuccess() {
                        ToastUtils.show(RaceDetailActivity.this, "预约成功" + raceDetail.getId() + raceDetail.getName());
                        orderButton.setText("取消预约");
                        orderButton.setSelected(true);
                    }

                    @Override
                    public void onOrderFail(int errCode) {
                        if (errCode == 2) {
                            Toast.makeText(RaceDetailActivity.this, R.string.max_50_order, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RaceDetailActivity.this, R.string.order_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    private void loadRaceDetail() {
        showProgress();
        // The progress shown above is dismissed by parseRaceDetail on success and by onError on
        // failure.
        HttpHelper.get(ApiUrls.RACE_DETAIL_URL + episodeId, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                Log.i(TAG, getString(R.string.base_request_cancel_log));
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                dismissProgress();
                Log.i(TAG, getString(R.string.base_request_fail_log));
            }

            @Override
            public void onFinished() {
                Log.i(TAG, getString(R.string.base_request_finish_log));
            }

            @Override
            public void onSuccess(String arg0) {
                Log.i(TAG, getString(R.string.base_request_success_log));
                parseRaceDetail(arg0);
            }
        });
    }

    private void parseRaceDetail(String response) {
        // An empty response only dismisses the progress.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject jsonOject = new JSONObject(response);
                int code = jsonOject.getInt("code");
                // Only code 1 changes the screen; other codes leave it as it is. Parse exceptions
                // are logged, and the finally block dismisses the progress in every case.
                if (code == 1) {
                    raceDetail = ((HttpRespObjectEntity<RaceDetailEntity>) JsonParser.fromJson(response, new TypeToken<HttpRespObjectEntity<RaceDetailEntity>>() {
                    }.getType())).getData();
                    // The button text reflects only the locally held orderedIds, the same set
                    // toggleOrder checks.
                    if (RaceOrderManager.getInstance().orderedIds.contains(String.valueOf(raceDetail.getId()))) {
                        orderButton.setText(getString(R.string.cancel_order));
                    } else {
                        orderButton.setText("现在预约");
                    }

                    // An event with isfinished set to true goes to the default EventBus after each
                    // successful detail load.
                    EventBusEntity event = new EventBusEntity();
                    event.setIsfinished(true);
                    EventBus.getDefault().post(event);
                    applyMatchStatus();
                }

            } catch (Exception ex) {
                Log.i(TAG, String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } finally {
                dismissProgress();
            }
        } else {
            dismissProgress();
        }
    }

    /**
     * Maps the status to the screen state. 0 hides the player, shows the no-live layout and picks
     * a stream without playing it. 1 picks the first live stream. 2 uses the highlights id when
     * the race is both recorded and has highlights, otherwise the recorded id. Any other value
     * sets the finished type with no video. Every branch sets shareSource to "0", and
     * startPlayback runs at the end for all statuses.
     */
    private void applyMatchStatus() {
        if (raceDetail != null) {
            setupFragments(raceDetail);
            matchName = raceDetail.getName();
            switch (raceDetail.getMatchStatus()) {
                case 0: // 未直播
                    Log.i(TAG, "0未开始直播");
                    noLiveLayout.setVisibility(View.VISIBLE);
                    playerContainer.setVisibility(View.GONE);
                    matchState = ShareConstants.TYPE_RACE_NOT_STARTED;
                    shareSource = "0";
                    selectLiveStream(0);
                    break;
                case 1: // 直播
                    Log.i(TAG, "1正在直播");
                    matchState = ShareConstants.TYPE_RACE_LIVE;
                    shareSource = "0";
                    selectLiveStream(0);
                    break;
                case 2: // 回放
                    // Highlights take priority over the full recording only when getIsRecorded is
                    // also true.
                    if (raceDetail.getIsRecorded() && raceDetail.getIsHighlights()) { // 点播视频
                        videoId = raceDetail.getHighlightsId(); // 集锦id
                        isHighlight = true;
                        Log.i(TAG, "isHighLight＝ true 集锦");
                    } else if (raceDetail.getIsRecorded()) {
                        isHighlight = false;
                        videoId = raceDetail.getRecordedId(); // 回放id
                        Log.i(TAG, "isHighLight ＝ false 回放");
                    }
                    matchState = ShareConstants.TYPE_RACE_FINISHED;
                    shareSource = "0";
                    streamType = VideoStreamItem.VideoStreamItemType.VOD;
                    matchName = raceDetail.getName();
                    break;
                default:
                    matchState = ShareConstants.TYPE_RACE_FINISHED;
                    shareSource = "0";
                    break;
            }

            startPlayback();
        }

    }

    /**
     * Takes the stream at defaultPosition, which is 0 for every call here. When the list is null,
     * or that entry is null, videoId and streamType keep their previous values.
     */
    private void selectLiveStream(int defaultPosition) {
        if (raceDetail.getLiveStreams() != null) {
            LiveStream liveStream = raceDetail.getLiveStreams().get(defaultPosition);
            if (liveStream != null) {
                matchName = raceDetail.getName();
                videoId = liveStream.getLiveId();
                streamType = VideoStreamItem.VideoStreamItemType.LIVE;
                Log.i(TAG, "直播：videoId=" + videoId + ";matchName=" + matchName);
            }
        }
    }


    /**
     * Builds the three pages in the order details, news, comments; the tab titles come from
     * getPageTitle by fragment type. The comments fragment gets the id "video_" plus the race id,
     * e.g. race id 42 gives "video_42", and the other two get the race id as a string.
     */
    private void setupFragments(RaceDetailEntity raceDetail) {
        if (raceDetail != null) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_comment_id", "video_" + raceDetail.getId());
            Log.i(TAG, "KEY_COMMENT_ID=video_" + raceDetail.getCommentId());
            bundle.putBoolean("extra_has_commment_count", false);
            bundle.putBoolean("extra_hide_commment", false);
            bundle.putString("extra_comment_catogory", "race_comment");
            commentsFragment = new CommentsFragment();
            commentsFragment.setArguments(bundle);

            competitionFragment = new RaceDetailFragment();

            Bundle bundle1 = new Bundle();
            bundle1.putString("extra_race_id", String.valueOf(raceDetail.getId()));
            competitionFragment.setArguments(bundle1);
            newsFragment = new raceNewsFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("extra_race_id", String.valueOf(raceDetail.getId()));
            newsFragment.setArguments(bundle2);
            fragments = new ArrayList<>();
            fragments.add(competitionFragment);
            fragments.add(newsFragment);
            fragments.add(commentsFragment);

            pagerAdapter = new RaceDetailAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setVisibility(View.VISIBLE);
            tabStrip.setViewPager(viewPager);
            tabStrip.setAllCaps(false);
            // With three pages, a limit of 2 keeps every page attached whichever tab is showing.
            viewPager.setOffscreenPageLimit(2);

            styleTabs();
        }
    }

    private void styleTabs() {
        tabStrip.setTextSize(14);
        tabStrip.setTextColor(getResources().getColor(R.color.race_tab_unchecked));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.race_tab_checked));
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Player pause and resume follow the activity's own onPause and onResume.
        if (playerController != null) {
            playerController.pause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (playerController != null) {
            playerController.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerController != null) {
            playerController.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A statistics event is logged on every configuration change before the change is passed
        // on to the player.
        StatisticsUtils.onEvent("app::race::details::full");
        super.onConfigurationChanged(newConfig);
        playerController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The player handles the back press first; only when it returns false is playback stopped
        // and the screen closed.
        if (!playerController.onBackPressed()) {
            super.onBackPressed();
            playerController.stop();
            finish();
        }
    }


    /**
     * Reads the outer activity's fragments list, so getCount is 0 until setupFragments has filled
     * it.
     */
    public class RaceDetailAdapter extends FragmentPagerAdapter {

        public RaceDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i(TAG, String.valueOf(position));
            Log.i(TAG, fragments.get(position).getClass().getName());
            String title = null;
            // Titles are chosen by the fragment's class; any other fragment type gets a null
            // title.
            if (fragments.get(position) instanceof CommentsFragment) {
                title = getString(R.string.race_comment);
            } else if (fragments.get(position) instanceof RaceDetailFragment) {
                title = getString(R.string.race_competition);
            } else if (fragments.get(position) instanceof raceNewsFragment) {
                title = getString(R.string.race_news);
            }
            return title;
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


}
