/*
 * Shows one teaching video episode: it plays the video, fills a scrolling header with title, date,
 * description, viewer and like stats, lists the other episodes of the same teaching, and hosts a
 * comments fragment. Start-up takes one of two paths, chosen by whether an album id came in the
 * intent. With an album id, loadAlbum fetches that episode, then loadEpisodes fetches its
 * siblings. Without one, loadEpisodes runs by teaching id and the first episode becomes current.
 * Playback, header refresh and comments all go through sendPlayMessage and the handler, which read
 * the shared currentAlbum. The like button and the stats requests share liked, likesCount and
 * albumId.
 */
package com.ralreren.albatross.activity.teaching;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.match.VisitorsQuickAdapter;
import com.ralreren.albatross.adapter.teaching.TeachingAlbumAdapter;
import com.ralreren.albatross.custom.view.SpaceItemDecoration2;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.StatsModel;
import com.ralreren.albatross.entity.teaching.TeachingAlbumEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.entity.user.VisitorBean;
import com.ralreren.albatross.fragment.CommentsFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.services.TaskAchievementService;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.letv.loginsdk.utils.UITools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The overridden set-up hooks depend on each other. initData2 needs the views found in initViews,
 * and initListeners needs the playerController built in initData2.
 */
public class TeachingDetailActivity extends BaseActivity {
    private final String TAG = "TeachingDetailActivity";
    /**
     * Sent as the size parameter together with page 0. Only this first page of episodes is ever
     * requested, because pulling is disabled on the list.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Caps the viewer avatars. For example, 10 viewers give 6 avatars plus one "more" entry, which
     * is 7 items and exactly fills the 7-column grid set in initData2.
     */
    private final int MAX_VISIBLE_VISITORS = 6;

    private String teachingId;
    private String albumId;
    /**
     * Whether the signed-in user has liked the current episode. showAlbumInfo resets it to false.
     * updateLikes or a successful like sets it to true, and like() does nothing while it is true.
     */
    private boolean liked;
    /**
     * The like total from the latest stats response. handleLikeResult displays this value plus one
     * but never stores the new total.
     */
    private int likesCount;
    private Drawable likedIcon = null;
    private Drawable unlikedIcon = null;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private ImageView shareView;
    private ImageView likeView;

    private RecyclerView visitorsRecycler;
    private VisitorsQuickAdapter visitorAdapter;
    private PullToRefreshListView listView;
    private LinearLayout visitorLayout;
    private RelativeLayout videoPlayerContainer;
    /**
     * Computed once from the intent. When true, only a teaching id is known, and handleEpisodes
     * picks the first episode as the current one.
     */
    private boolean idMissing;
    private ViewGroup coverView;
    private PlayerViewController playerController;
    private LinearLayout rootLayout;
    private List<TeachingAlbumEntity> teachingAlbums;
    private TeachingAlbumAdapter teachingAdapter;
    private TextView visitorsCountView;
    private TextView likesCountView;
    private TextView relativeTitleView;
    private TeachingAlbumEntity currentAlbum;
    private SpaceItemDecoration2 spaceDecoration;
    /**
     * Passed into every PlayRequest the handler builds.
     */
    private VideoStreamItem.VideoStreamItemType videoType = VideoStreamItem.VideoStreamItemType.VOD;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        // The loading overlay is shown before any request; it is dismissed in the onFinished
        // callbacks of loadAlbum and loadEpisodes.
        showLoading();
        setUseTitleBar(false);
        disableFitsSystemWindows();

        // The "id" extra is the episode id and "teachingId" is its parent. Either may be absent,
        // and idMissing decides which request starts in initData2.
        albumId = this.getIntent().getStringExtra("id");
        teachingId = this.getIntent().getStringExtra("teachingId");
        idMissing = StringUtil.isEmpty(albumId);

        // Both like icons are loaded once, swapped on likeView as the like state changes, and
        // released in onDestroy.
        likedIcon = ContextCompat.getDrawable(this,R.mipmap.community_ic_like_pre);
        unlikedIcon = ContextCompat.getDrawable(this,R.mipmap.community_ic_like_nor);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_teaching_detail;
    }

    @Override
    public void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.layout_main_list_view);

        // teachingAlbums is still null at this point; rows only arrive later through addItems in
        // handleEpisodes.
        teachingAdapter = new TeachingAlbumAdapter(this, teachingAlbums);
        listView.setAdapter(teachingAdapter);

        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        // The refresh spinner stays until loadEpisodes' onFinished calls onRefreshComplete.
        // DISABLED mode stops the user from pulling to reload.
        listView.setRefreshing(true);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The header is added to the list, so the episode details scroll together with the episode
        // rows. It also shifts item positions, which is why the click handler indexes by id.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_teaching_detail_header, null);
        titleView = (TextView) headerView.findViewById(R.id.name);
        timeView = (TextView) headerView.findViewById(R.id.time);
        shareView = (ImageView) headerView.findViewById(R.id.share);
        likeView = (ImageView) headerView.findViewById(R.id.like);
        visitorsCountView = (TextView) headerView.findViewById(R.id.visitors_count);
        visitorsRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_view_visitors);
        contentView = (TextView) headerView.findViewById(R.id.content);

        listView.getRefreshableView().addHeaderView(headerView);
        visitorLayout = (LinearLayout) headerView.findViewById(R.id.layout_visitor);

        // The player container and the cover belong to the activity layout, not to the scrolling
        // header.
        videoPlayerContainer = (RelativeLayout) findViewById(R.id.videoplayer_container);
        coverView = (ViewGroup) findViewById(R.id.cover_view);

        likesCountView = (TextView) findViewById(R.id.likes_count);
        relativeTitleView = (TextView) findViewById(R.id.relative_teaching_title);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);

    }

    @Override
    public void initData2(LayoutInflater inflater) {

        VideoPlayerSetting videoPlayerSetting = new VideoPlayerSetting(this);
        // The controller is bound to the container here. It must exist before initListeners sets
        // its button listener and before the handler asks it to play.
        playerController = new PlayerViewController(videoPlayerContainer, this, videoPlayerSetting);

        DeviceUtils.getScreenWidth(this);
        spaceDecoration = new SpaceItemDecoration2(18, 0, 18, 0);
        // Seven columns hold up to six avatars plus the "more" placeholder added in updateViewers.
        visitorsRecycler.setLayoutManager(new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL));
        visitorsRecycler.removeItemDecoration(spaceDecoration);
        visitorsRecycler.addItemDecoration(spaceDecoration);

        // With no album id, episodes are fetched by teaching id. Otherwise the album is fetched
        // first, and it fetches the episodes itself.
        if (idMissing) {
            loadEpisodes(teachingId);
        } else {
            loadAlbum(albumId);
        }

        try {
            // With a null id this only zeroes the list's bottom margin, so no space is reserved
            // for a comment bar until an episode plays. The fragment is created later from the
            // handler.
            showComments(null);
        } catch (Exception e) {
            LogOut.i(TAG, "viewInit::initComment" + "::Exception::" + e.getMessage());
        }
    }

    @Override
    public void initListeners() {
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        try {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts the header rows, so the adapter row is taken from id.
                    // Negative ids, as header rows report, and ids past the adapter's count are
                    // ignored.
                    if (id < 0 || teachingAdapter.getCount() <= id) {
                        return;
                    }

                    // currentAlbum and albumId are updated before the play message is queued,
                    // because the handler reads currentAlbum and like() and onStop read albumId.
                    currentAlbum = teachingAdapter.getItem((int) id);
                    setAlbumId(currentAlbum.getId());
                    teachingAdapter.setSelectedPosition((int) id);
                    sendPlayMessage();

                    AnalyticsUtil.trackEvent("app::teaching_detail::select_course");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A press on the video cover closes the comment posting window if the fragment exists.
        // Returning false leaves the touch unconsumed.
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        CommentsFragment fragment = (CommentsFragment)
                                getSupportFragmentManager().findFragmentByTag("comments");
                        if (fragment != null) {
                            fragment.hidePostWindow();
                        }
                        break;
                    }
                }
                return false;
            }
        });

        playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
            @Override
            public void onBackClick() {
                // The player is stopped before the screen closes.
                playerController.stop();
                TeachingDetailActivity.this.finish();
            }

            @Override
            public void onUserLoginClick(Boolean isLandspace, String title, String vid) {

            }

            @Override
            public void onBecomeVipUserClick(Boolean isLandspace, String title, String vid) {

            }

            @Override
            public void onDanmakuEditClick() {
            }

            @Override
            public void onShareClick(VideoStreamItem.VideoStreamItemType type, String title, RelativeLayout videoplayerContainery) {
                // Rapid repeated taps are dropped before sharing the current episode from the
                // player.
                if (!NetworkUtils2.isFastDoubleClick(TeachingDetailActivity.this)) {
                    ShareLauncher.sharePlayerFromServer(TeachingDetailActivity.this, currentAlbum.getId(), "2", 15);
                }
            }
        });
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    @Override
    public void onClick(final View view) {
        // Rapid repeated taps are dropped before they reach share or like.
        if (NetworkUtils2.isFastDoubleClick(this)) {
            return;
        }

        switch (view.getId()) {
            case R.id.share:
                share();
                AnalyticsUtil.trackEvent("app::teaching_detail::share");
                break;

            case R.id.like:
                like();
                AnalyticsUtil.trackEvent("app::teaching::details::dolike");
                break;

            default:
                break;
        }
    }

    private void share() {
        // Sharing needs a loaded episode with a non-empty id. Otherwise a toast tells the user
        // that sharing is unavailable for now and to try later.
        if (currentAlbum != null && StringUtil.isNotEmpty(currentAlbum.getId())) {
            ShareLauncher.shareFromServer(this, currentAlbum.getId(), "2", 15);
        } else {
            ToastUtils.show(this, "暂时无法分享，稍后重试");
        }
    }


    /**
     * Requests the episodes of a teaching from teachingsUrl/{id}/episodes with page 0 and size 20.
     * The result goes to handleEpisodes; errors only trigger a network check, leaving the list as
     * it was.
     */
    private void loadEpisodes(final String id) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("page", "0");
        params.put("size", String.valueOf(PAGE_SIZE));
        String url = ApiUrls.teachingsUrl + "/" + id + "/episodes";
        HttpUtils.get(url, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // An empty body is ignored, but onFinished still ends the spinner and the overlay.
                if (StringUtil.isNotEmpty(result)) {
                    handleEpisodes(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(TeachingDetailActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after either success or error, so the spinner and the overlay
                // always stop.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
    }

    /**
     * Parses the episode page, where code 1 means success. Only on the teaching-id path does the
     * first episode become current. On the album path, currentAlbum was already set by
     * handleAlbum, so the play message plays that episode. If the teaching-id path returns no
     * episodes, currentAlbum stays null and nothing plays.
     */
    private void handleEpisodes(String result) {
        HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>> object = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>>() {
        }.getType());
        if (object != null && object.getCode() == 1) {
            CommonEntity<TeachingAlbumEntity> entity = object.getData();
            teachingAlbums = entity.getContent();

            if (idMissing && teachingAlbums.size() > 0) {
                currentAlbum = teachingAlbums.get(0);
                albumId = currentAlbum.getId();
                teachingId = currentAlbum.getTeachingId();
            }

            // Appends the rows. loadEpisodes runs once per screen on either path.
            teachingAdapter.addItems(teachingAlbums);
            if (currentAlbum != null) {
                sendPlayMessage();
            }
        }
    }

    /**
     * Resets the like state and the viewer count to zero, fills the header text, and then starts
     * loadVisitors, which may mark the episode liked and set real counts. On the album path it
     * runs from handleAlbum and again from the handler, and each run restarts the stats request.
     */
    private void showAlbumInfo() {
        if (currentAlbum != null) {
            liked = false;
            // A count of "0" hides the visitor row until stats arrive.
            setViewerCount("0");

            rootLayout.setVisibility(View.VISIBLE);
            relativeTitleView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            titleView.setText(currentAlbum.getTitle());
            timeView.setText(DateUtils2.formatDate(currentAlbum.getCreateDate()));
            contentView.setText(currentAlbum.getDescription());

            likeView.setImageDrawable(unlikedIcon);
            loadVisitors(currentAlbum.getId());

        }
    }

    /**
     * An empty id only clears the bottom margin and returns. Otherwise the list is lifted by the
     * comment bar height so the bar does not cover it. The fragment is created once under the tag
     * "comments", which the cover touch listener also looks up; if it already exists, it is
     * pointed at the new key. The key is built from currentAlbum, for example id "123" gives
     * "video_123".
     */
    private void showComments(String albumId) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.listView.getLayoutParams();

        if (StringUtil.isEmpty(albumId)) {
            lp.bottomMargin = 0;
            return;
        } else {
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.commet_bar_height);
        }

        CommentsFragment fragment = (CommentsFragment)
                getSupportFragmentManager().findFragmentByTag("comments");
        if (fragment == null) {
            fragment = new CommentsFragment();
            Bundle args = new Bundle();
            args.putString("extra_comment_id", "video_" + currentAlbum.getId());
            args.putBoolean("extra_has_commment_count", true);
            args.putBoolean("extra_hide_commment", true);
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the transaction go through even if the play message
            // arrives after the activity's state was saved; such a commit can be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment, "comments")
                    .commitAllowingStateLoss();
        } else {
            fragment.setCommentId("video_" + currentAlbum.getId());
        }

    }

    /**
     * Fetches view and like stats for an episode from videoStatsUrlPrefix plus its id, with
     * video_type VOD. Success is handled by handleVisitors; an error hides the visitor row.
     */
    private void loadVisitors(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("video_type", "VOD");
        HttpUtils.get(ApiUrls.videoStatsUrlPrefix + id, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogOut.debug("观看视频人数result:" + result);
                handleVisitors(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(TeachingDetailActivity.this);
                hideVisitors();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Hides the visitors unless the body is non-empty and parses to an object with data. The
     * response code is not checked here.
     */
    private void handleVisitors(String result) {
        boolean needHideVisitors = true;
        if (StringUtil.isNotEmpty(result)) {
            HttpRespObjectEntity<VisitorBean> object = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<VisitorBean>>() {
            }.getType());

            if (object != null && object.getData() != null) {

                updateLikes(object.getData());
                updateViewers(object.getData());
                needHideVisitors = false;
            }
        }

        if (needHideVisitors) {
            hideVisitors();
        }
    }

    /**
     * Setting the count to "0" hides visitorLayout through setViewerCount; the avatar grid is
     * hidden as well.
     */
    private void hideVisitors() {
        setViewerCount("0");
        visitorsRecycler.setVisibility(View.GONE);
    }

    /**
     * Shows the like total. If a user is signed in, it scans the liked users for that id; a match
     * sets the liked icon and flag, and the return ends the scan. With no user or no match, the
     * icon stays as showAlbumInfo left it.
     */
    private void updateLikes(VisitorBean data) {
        likesCount = data.getLikes();
        likesCountView.setText(NetworkUtils2.formatCount(likesCount));
        if (StringUtil.isNotEmpty(UserCenterPrefs.getInstance(this).getUserId())) {
            for (UserBean userBean : data.getLikedUsers()) {
                if (UserCenterPrefs.getInstance(this).getUserId().equals(userBean.getUserId())) {
                    likeView.setImageDrawable(likedIcon);
                    liked = true;
                    return;
                }

            }
        }
    }

    private void updateViewers(VisitorBean data) {
        setViewerCount(String.valueOf(data.getViews()));
        List<UserBean> userEntities = data.getViewedUsers();

        // A negative view count is shown as "0", which also hides the visitor row.
        if (data.getViews() >= 0) {
            //小于0状态不是常规
            setViewerCount(String.valueOf(data.getViews()));
        } else {
            setViewerCount("0");
        }

        if (userEntities != null && userEntities.size() > 0) {
            visitorsRecycler.setVisibility(View.VISIBLE);
            // For example, 9 viewers are cut to the first 6 and followed by a placeholder whose
            // avatar uri is "moreimage", giving 7 items.
            if (userEntities.size() > MAX_VISIBLE_VISITORS) {
                userEntities = userEntities.subList(0, MAX_VISIBLE_VISITORS);
            /* add a "more image" button. */
                UserBean enough = new UserBean();
                enough.setAvatarUri("moreimage");
                userEntities.add(enough);
            }


            LogOut.i(TAG, "userEntities:size:" + userEntities.size());
            // The adapter is created and attached on the first non-empty result, then reused;
            // setSourceData replaces its data each time.
            if (visitorAdapter == null) {
                visitorAdapter = new VisitorsQuickAdapter(userEntities, 2);
                visitorsRecycler.setAdapter(visitorAdapter);
                visitorsRecycler.setHasFixedSize(true);
            }
            visitorAdapter.setSourceData(userEntities, "VOD", 1, currentAlbum.getId());
        } else {
            visitorsRecycler.setVisibility(View.GONE);
            if (visitorAdapter == null) {
                visitorAdapter = new VisitorsQuickAdapter(null, 2);
            }

        }
    }

    /**
     * Builds "共" followed by the count and a string resource, and colours and enlarges only the
     * count digits, which start at index 1 after the single leading character. For example, "128"
     * gets both spans over characters 1 to 4 at 17sp.
     */
    private void setViewerCount(String count) {
        SpannableStringBuilder spanner = new SpannableStringBuilder();
        int color = getResources().getColor(R.color.learning_detail_viewer_count);
        ForegroundColorSpan countColorSpan = new ForegroundColorSpan(color);
        AbsoluteSizeSpan countSizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(this, 17f));
        spanner.append("共");
        spanner.append(String.valueOf(count));
        spanner.append(getString(R.string.viewed_count_learning));
        spanner.setSpan(countColorSpan, 1, 1 + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanner.setSpan(countSizeSpan, 1, 1 + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        visitorsCountView.setText(spanner);

        // A count of 0 or less hides the row and zeroes its margins; a positive count shows it
        // with 10dp margins above and below. A count that is not a number leaves visibility and
        // margins unchanged, because the parse error is caught.
        try {
            int viewers = Integer.parseInt(count);
            visitorLayout.setVisibility(viewers <= 0 ? View.GONE : View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) visitorLayout.getLayoutParams();
            if (viewers <= 0) {
                lp.topMargin = 0;
                lp.bottomMargin = 0;
            } else {
                lp.topMargin = DensityUtils.dip2px(this,10f);
                lp.bottomMargin = DensityUtils.dip2px(this,10f);
            }
            visitorLayout.setLayoutParams(lp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a single episode from teachingEpisodeUrlPrefix plus its id and passes the body to
     * handleAlbum. loadEpisodes, started from there, shows its own loading state.
     */
    private void loadAlbum(String albumId) {
        showLoading();
        HttpUtils.get(ApiUrls.teachingEpisodeUrlPrefix + albumId, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    handleAlbum(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(TeachingDetailActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    /**
     * On code 1, the episode becomes current and its parent teaching id is taken from it. Its
     * header is then shown and the sibling episodes are fetched. Because currentAlbum is then
     * non-null, handleEpisodes queues the play message.
     */
    private void handleAlbum(final String result) {
        HttpRespObjectEntity<TeachingAlbumEntity> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<TeachingAlbumEntity>>() {
        }.getType());

        if (entity != null && entity.getCode() == 1) {
            currentAlbum = entity.getData();
            teachingId = currentAlbum.getTeachingId();
            showAlbumInfo();
            loadEpisodes(teachingId);
        }
    }

    /**
     * Message code 1 is the only case handled. It builds a PlayRequest from currentAlbum, with an
     * empty third argument and the VOD type, starts playback, refreshes the header and stats, and
     * attaches comments for that episode.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    PlayRequest playRequest = new PlayRequest(currentAlbum.getId(), currentAlbum.getTitle(), "", videoType);
                    if (playerController != null) {
                        playerController.startToPlay(playRequest);
                    }

                    showAlbumInfo();

                    // Comment set-up errors are only logged, so playback and the header are not
                    // interrupted.
                    try {
                        showComments(currentAlbum.getId());
                    } catch (Exception e) {
                        LogOut.i(TAG, "handler::Exception::" + e.getMessage());
                    }

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Queues message code 1 instead of playing directly. After onDestroy nulls the handler, late
     * network callbacks that reach here do nothing.
     */
    public void sendPlayMessage() {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }


    /**
     * Requires sign-in, prompting the user if needed, and does nothing if the episode is already
     * liked. The icon switches to liked before the request is sent. An error switches it back and
     * shows a toast saying the like failed, but only when checkNetwork returns true.
     */
    private void like() {
        if (!UserUtils.isLoginOrPrompt(TeachingDetailActivity.this, true)) {
            return;
        }

        if (liked) {
            return;
        }

        likeView.setImageDrawable(likedIcon);

        StatsModel statsModel = new StatsModel();
        statsModel.setUser_id(UserCenterPrefs.getInstance(this).getUserId());
        statsModel.setStats_type("LIKE");
        statsModel.setVideo_type("VOD");
        // albumId is kept in step with currentAlbum by handleEpisodes, handleAlbum's caller path
        // and the episode click handler.
        statsModel.setVideo_id(albumId);

        HttpUtils.postJson(ApiUrls.videoStatsUrlPrefix + albumId, null, GsonUtils.toJson2(statsModel), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    handleLikeResult(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                likeView.setImageDrawable(unlikedIcon);
                if (NetworkUtils3.checkNetwork(TeachingDetailActivity.this)) {
                    UITools.showToast(TeachingDetailActivity.this, "点赞失败");
                }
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
     * On code 1, the like is recorded and likesCount plus one is displayed, for example 41 becomes
     * 42. The stored likesCount stays 41. A missing code or malformed JSON throws JSONException,
     * which is caught. The finally block always sets the icon from liked, so any failure here
     * undoes the early switch made in like().
     */
    private void handleLikeResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("code") == 1) {
                liked = true;
                likesCountView.setText(NetworkUtils2.formatCount(likesCount + 1));

                Toast.makeText(TeachingDetailActivity.this, getString(R.string.favor_str), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            likeView.setImageDrawable(liked ? likedIcon : unlikedIcon);
        }
    }

    /**
     * Playback pauses with the activity and resumes in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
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

        //任务成就 start
        TaskAchievementService.setLastCheckTime(System.currentTimeMillis());
        //任务成就 end
    }

    @Override
    protected void onStop() {
        super.onStop();

        //任务成就 start
        if (TaskAchievementService.isCheckExpired()) {
            // When the check period has expired, a watch is reported for the episode currently
            // held in albumId.
            TaskAchievementService.reportWatchVideo(this, albumId);
        }
        //任务成就 end
        if (playerController != null) {
            playerController.stop();
        }
    }

    /**
     * Queued messages are removed and the handler is nulled, so a pending play message never runs
     * against a destroyed player and sendPlayMessage becomes a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerController != null) {
            playerController.destroy();
        }
        unlikedIcon = null;
        likedIcon = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The full-screen event is tracked on every configuration change, which is then forwarded
        // to the player.
        AnalyticsUtil.trackEvent("app::teaching::details::full");
        super.onConfigurationChanged(newConfig);
        playerController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; if it returns true, it consumed it. Otherwise the
        // default back handling runs, the player stops, and the screen finishes.
        if (playerController != null && playerController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
        playerController.stop();
        TeachingDetailActivity.this.finish();
    }
}
