/*
 * Shows a teaching-video screen: a player on top, a pull-to-refresh list of the series' episodes
 * under a header with the current episode's details, likes and viewers, and a comments fragment.
 * initData2 picks one of two entry modes from the intent, single episode id or series id, and
 * initViews starts the matching request. Each successful response sets currentAlbum and posts
 * message 100 to messageHandler, which starts playback, fills the header and points the comments
 * fragment at that episode. The fields currentAlbum, videoId, teachingId, page and albums are
 * shared by the network callbacks, the list click handler and the like flow. initViews needs
 * findViews to have run first, since it uses viewersView and playerContainer.
 */
package com.ralreren.albatross.activity.learning;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ralreren.airjordanplayer.ui.data.AlbumsItem;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.adapter.learn.TeachingNewsAdapter;
import com.ralreren.albatross.adapter.learn.ViewersAdapter;
import com.ralreren.albatross.custom.view.SpacingItemDecoration;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.StatsModel;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.entity.user.UserEntity;
import com.ralreren.albatross.entity.user.ViewerEntity;
import com.ralreren.albatross.news.CommentsFragment;
import com.ralreren.albatross.share.ShareConstants;
import com.ralreren.albatross.share.ShareHelper;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.user.UserUtils;
import com.ralreren.albatross.utils.user.PlaybackPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * All network callbacks update views and fields directly, with no thread switching shown, and the
 * play step goes through messageHandler.
 */
public class LearningActivity extends BaseActivity {
    private String tag = "LearningActivity";
    /**
     * Id of the episode being played; the like request uses it, and it changes on list clicks and
     * on the first episode page in series mode.
     */
    public String videoId;
    /**
     * Series id used to build the episodes URL; taken from the intent, then overwritten from the
     * loaded episode's own series id.
     */
    public String teachingId;
    /**
     * Stays null until the first episode page arrives; on pull-up pages it is swapped for a new,
     * longer list.
     */
    private List<TeachingAlbumEntity> albums;
    private PullToRefreshListView newsListView;
    private TeachingNewsAdapter newsAdapter;
    private RelativeLayout playerContainer;
    private ViewGroup coverView;
    private PlayerViewController playerController;
    private TeachingAlbumEntity currentAlbum;
    private TextView titleView;
    private TextView timeView;
    private TextView viewedCountView;
    private TextView viewedCountHintView;
    private TextView likeCountView;
    private TextView contentView;
    private TextView relatedTitleView;
    private ImageView likeButton;
    private ImageView shareButton;
    private RecyclerView viewersView;
    private SpacingItemDecoration itemDecoration;
    private ViewersAdapter viewersAdapter;
    /**
     * Zero-based page sent with the episodes request; only page 0 leads to a play message.
     */
    private int page = 0;
    /**
     * Number of liked users in the last viewer response; a successful like shows this plus one
     * without storing it.
     */
    private int likeCount;
    private boolean liked = false;
    /**
     * True when the intent had no video id, so the screen starts from the series' first episode.
     */
    private boolean usingTeachingId = false;
    /**
     * Filled only by ensureLoggedIn, so it stays null until a like is tried while logged in.
     */
    private String userId;
    private String viewerTag;
    private boolean pendingFlag = false;
    private Drawable likedDrawable = null;
    private Drawable unlikedDrawable = null;
    private VideoStreamItem.VideoStreamItemType videoType = VideoStreamItem.VideoStreamItemType.VOD;
    /**
     * Passed unchanged to both share paths, the header button and the player's share button.
     */
    private String shareType = "2";
    private int shareScene = ShareConstants.SHARE_SCENE;

    @Override
    public void initData2(Bundle savedInstanceState) {
        setHeaderBarEnabled(false);
        videoId = getIntent().getStringExtra("id");
        teachingId = getIntent().getStringExtra("teachingId");
        // A missing or empty "id" extra switches to series mode; each branch stores its mode and
        // id in PlaybackPreferences.
        if (videoId == null || videoId.isEmpty()) {
            usingTeachingId = true;
            PlaybackPreferences.setFromTeaching(LearningActivity.this, true);
            PlaybackPreferences.setTeachingId(LearningActivity.this, teachingId);
        } else {
            usingTeachingId = false;
            PlaybackPreferences.setVideoId(LearningActivity.this, videoId);
            PlaybackPreferences.setFromTeaching(LearningActivity.this, false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_learning2;
    }

    @Override
    public void findViews() {
        newsListView = (PullToRefreshListView) findViewById(R.id.match_related_news_listview);
        // albums is still null here, so the adapter starts empty and gets rows later through
        // setData.
        newsAdapter = new TeachingNewsAdapter(this, albums);
        newsListView.setAdapter(newsAdapter);
        newsListView.setShowIndicator(false);
        newsListView.setPullToRefreshOverScrollEnabled(false);
        ShareEnvUtils.setupRefreshView(newsListView);
        // Shows the refresh indicator at once, before any request has been made.
        newsListView.setRefreshing(true);
        // The header is inflated with no parent and added to the inner ListView, so it scrolls
        // with the episodes and takes the first row.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_learning2_header, null);
        titleView = (TextView) headView.findViewById(R.id.name);
        timeView = (TextView) headView.findViewById(R.id.time);
        shareButton = (ImageView) headView.findViewById(R.id.share);
        likeButton = (ImageView) headView.findViewById(R.id.like);
        viewedCountView = (TextView) headView.findViewById(R.id.viewed_count);
        viewedCountHintView = (TextView) headView.findViewById(R.id.viewed_count_hint);
        viewersView = (RecyclerView) headView.findViewById(R.id.viewers);
        contentView = (TextView) headView.findViewById(R.id.content);
        ListView lv = newsListView.getRefreshableView();
        lv.addHeaderView(headView);

        // These views come from the activity layout itself, not from the list header.
        playerContainer = (RelativeLayout) findViewById(R.id.videoplayer_container);
        coverView = (ViewGroup) findViewById(R.id.cover_view);
        likeCountView = (TextView) findViewById(R.id.like_count);
        relatedTitleView = (TextView) findViewById(R.id.ralate_title);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        VideoPlayerSetting playerSetting = new VideoPlayerSetting(this);
        likedDrawable = ContextCompat.getDrawable(this, R.mipmap.community_ic_like_pre);
        unlikedDrawable = ContextCompat.getDrawable(this, R.mipmap.community_ic_like_nor);
        playerController = new PlayerViewController(playerContainer, this, playerSetting);
        // Spacing around each viewer avatar in the grid below.
        itemDecoration = new SpacingItemDecoration(18, 0, 18, 0);
        // Seven vertical columns, which fits the six viewer avatars plus the extra last cell built
        // in updateViewedUsers.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL);
        viewersView.setLayoutManager(staggeredGridLayoutManager);
        // Removing before adding keeps a repeated call from stacking a second copy of the same
        // spacing.
        viewersView.removeItemDecoration(itemDecoration);
        viewersView.addItemDecoration(itemDecoration);
        // Series mode loads the episode list straight away; episode mode loads the single episode
        // first, and its handler then loads the list.
        if (usingTeachingId) {
            loadAlbums(teachingId);
        } else {
            loadAlbum(videoId);
        }
        try {
            // A null id sets the list's bottom margin to 0, so no room is kept for the comment bar
            // until an episode is known; any exception is swallowed.
            updateComments(null);
        } catch (Exception e) {

        }
    }

    @Override
    public void setListeners() {
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Test", "position=" + position + ";id=" + id);
                // The id, not the position, selects the row; the ListView's header wrapping
                // reports a negative id for the header row, so tapping the header does nothing.
                if (id >= 0) {
                    // The id is cast to int and used as the index into the episode adapter.
                    currentAlbum = (TeachingAlbumEntity) newsAdapter.getItem((int) id);
                    videoId = String.valueOf(currentAlbum.getId());
                    Log.i("test", "teachingAlbumEntity.getId" + currentAlbum.getId());
                    StatisticsUtils.trackEvent("app::learning::details::other");
                    // Playback, header and comments all change through the same handler message
                    // used after loading.
                    sendPlayMessage();
                }
            }
        });
        // Both header buttons land in onClick below, which switches on the view id.
        shareButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        coverView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On each press on the cover view, any open comment editor is hidden.
                        final CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
                        if (null != commentsFragment) {
                            commentsFragment.hideEditor();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the cover view and its children
                // still get the rest of the gesture.
                return false;
            }
        });
        playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
            @Override
            public void onShareClick(VideoStreamItem.VideoStreamItemType type, String id, RelativeLayout view) {
                if (!ShareEnvUtils.shouldSkipShare(LearningActivity.this)) {
                    // Uses currentAlbum without a null check, unlike share() below.
                    ShareHelper.shareFromPlayer(LearningActivity.this, String.valueOf(currentAlbum.getId()), shareType, shareScene);
                }
            }

            @Override
            public void onBackClick() {
                // Playback is stopped before the activity finishes.
                playerController.stop();
                finish();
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
        });
        playerController.setOnAlbumsItemStateChangedListener(new PlayerViewController.OnAlbumItemStateChangedListener() {
            @Override
            public void onAlbumsItemStateChanged(AlbumsItem curr, PlayerViewController.AlbumItemState state) {

            }
        });
        playerController.setOnPlayStateChangedListener(new PlayerViewController.OnPlayStateChangedListener() {
            @Override
            public void onVideoPlayComplete(String videoId) {

            }
        });

        // Pull-down does nothing; only pull-up loads more.
        newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request, so the first pull-up asks for page 1 of the
                // current teachingId.
                page++;
                try {
                    loadAlbums(teachingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                if (!ShareEnvUtils.shouldSkipShare(this)) {
                    share();
                }
                break;
            case R.id.like:
                likeVideo();
                break;

        }
    }

    private void share() {
        // With no episode loaded, or one without an id, a toast is shown and nothing is shared.
        if (currentAlbum == null || currentAlbum.getId() == null) {
            Toast.makeText(this, "无法进行分享", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareHelper.share(this, String.valueOf(currentAlbum.getId()), shareType, shareScene);
    }

    private void loadAlbums(String teachingId) {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        // Pages hold 20 episodes; for example, the second pull-up sends page=2, size=20.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(20));

        // The URL is TEACHING_URL, then "/", the series id, and "/episodes".
        HttpUtils.get(ApiUrls.TEACHING_URL + "/" + teachingId + "/episodes", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handleAlbumsResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only the progress is dismissed; albums and page stay as they were, so
                // page keeps its raised value.
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs when the request ends, whatever the outcome.
                newsListView.j();
            }
        });
    }

    private void handleAlbumsResponse(String result) {
        // An empty body is treated as the end of the list: a toast, then the progress is
        // dismissed.
        if (StringUtils.isEmpty(result)) {
            Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return;
        }
        try {
            final JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            // Any code other than 1 returns early; the finally block below still dismisses the
            // progress.
            if (code != 1) {
                return;
            }
            // The anonymous TypeToken subclass keeps the nested generic type, so the parser can
            // build the paged wrapper of episodes.
            Type type = new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>>() {
            }.getType();
            HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>> httpEntity =
                    (HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>) JsonParser.fromJson(result, type);
            if (httpEntity == null || httpEntity.getData() == null) {
                return;
            }
            // Pull-up pages are appended to the episodes already listed.
            List<TeachingAlbumEntity> content = httpEntity.getData().getContent();
            // The older list is copied before appending, so the list already given to the adapter
            // is not changed in place; 20 listed plus a 20-item page gives 40. If an earlier page
            // never loaded, albums is null and the new page simply replaces it.
            if (page > 0 && albums != null && content != null) {
                albums = new ArrayList<>(albums);
                albums.addAll(content);
            } else {
                albums = content;
            }
            // In series mode the first episode of page 0 becomes current; an empty page throws
            // here, the catch below logs it, and nothing plays.
            if (usingTeachingId && page == 0) {
                currentAlbum = albums.get(0);
                videoId = String.valueOf(currentAlbum.getId());
                // teachingId is reset from the episode itself, so later pull-ups use the series id
                // the server reports.
                teachingId = String.valueOf(currentAlbum.getTeachingId());
            }
            newsAdapter.setData(albums);
            // Only the first page posts a play message; pull-up pages keep the current episode
            // playing.
            if (page == 0) {
                // The play message reads currentAlbum when it is handled, not when it is posted.
                sendPlayMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissProgress();
        }
    }

    private void showCurrentAlbum() {
        // Does nothing while no episode is loaded.
        if (currentAlbum != null) {
            relatedTitleView.setVisibility(View.VISIBLE);
            titleView.setText(currentAlbum.getTitle());
            timeView.setText(DateUtils2.formatDate(currentAlbum.getCreateDate()));
            contentView.setText(currentAlbum.getDescription());
            contentView.setVisibility(View.VISIBLE);
            viewedCountHintView.setText(getString(R.string.viewed_count_viewed));
            // These locals shadow the fields of the same names; the viewer request is keyed by the
            // episode's own id.
            String videoId = String.valueOf(currentAlbum.getId());
            String videoType = "VOD";
            loadViewerInfo(videoId, videoType);
        }
    }

    private void updateComments(String id) {
        // The cast expects newsListView to sit inside a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) newsListView.getLayoutParams();
        // A non-empty id reserves bottom space the height of the comment bar so it does not cover
        // the list; a null or empty id removes it.
        if (id != null && id.length() > 0) {
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.commet_bar_height);
            CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            // The fragment is created once, found by its "comments" tag; later episodes only
            // change its comment id, which is "news_" plus the episode id in both branches.
            if (null == commentsFragment) {
                commentsFragment = new CommentsFragment();
                Bundle args = new Bundle();
                args.putString("extra_comment_id", "news_" + currentAlbum.getId());
                Log.i("test", "teachingAlbumEntity.getId" + currentAlbum.getId());
                args.putBoolean("extra_has_commment_count", true);
                args.putBoolean("extra_hide_commment", true);
                commentsFragment.setArguments(args);
                // commitAllowingStateLoss lets the commit run even after the activity's state has
                // been saved, when a plain commit would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, commentsFragment, "comments").commitAllowingStateLoss();
                // Playback pauses while the comments are shown and resumes when they are hidden,
                // but only when the player container is visible.
                commentsFragment.setVisibilityListener(new CommentsFragment.VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(int visibility) {
                        if (visibility == View.VISIBLE) {
                            if (playerController != null && playerContainer.getVisibility() == View.VISIBLE) {
                                playerController.pause();
                            }
                        } else {
                            if (playerController != null && playerContainer.getVisibility() == View.VISIBLE) {
                                playerController.resume();
                            }
                        }
                    }
                });
            } else {
                commentsFragment.setCommentId("news_" + currentAlbum.getId());
            }
        } else {
            lp.bottomMargin = 0;
        }
    }

    private void loadViewerInfo(String videoId, String videoType) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The query always sends video_type=VOD, whatever type string was passed in.
        map.put("video_type", "VOD");
        // The stats URL is VIDEO_STATS_URL with the video id appended; failures are ignored, so
        // the header keeps its last likes and viewers.
        HttpUtils.get(ApiUrls.VIDEO_STATS_URL + videoId, map, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handleViewerResponse(result);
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
        });
    }


    private void handleViewerResponse(String result) {
        if (StringUtils.isEmpty(result)) {
            return;
        }
        try {
            final JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            if (code != 1) {
                return;
            }
            Type type = new TypeToken<HttpRespObjectEntity<ViewerEntity>>() {
            }.getType();
            HttpRespObjectEntity<ViewerEntity> httpEntity =
                    (HttpRespObjectEntity<ViewerEntity>) JsonParser.fromJson(result, type);
            // A response the parser cannot map gives a null httpEntity; the exception that follows
            // is caught and logged below.
            ViewerEntity newsentity = httpEntity.getData();
            if (newsentity != null) {
                List<UserEntity> likedUsers = newsentity.getLikedUsers();
                // Likes and viewers are both taken from the same response.
                updateLikedUsers(likedUsers);
                updateViewedUsers(newsentity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The like count is the size of the liked-users list. liked is reset here and set to true on
     * a match with the logged-in user.
     */
    private void updateLikedUsers(List<UserEntity> users) {
        // Example: three liked users, one of them the logged-in user, gives a count of 3, the
        // liked icon and liked set to true.
        likeCount = users == null ? 0 : users.size();
        liked = false;
        likeButton.setImageDrawable(unlikedDrawable);
        likeCountView.setText(String.valueOf(likeCount));
        //用于判断用户是否点过赞
        if (UserUtils.isLoggedIn(this) && null != UserUtils.getUserId(this) && null != users) {
            for (UserEntity user : users) {
                if (UserUtils.getUserId(this).equals(user.getUserId())) {
                    likeButton.setImageDrawable(likedDrawable);
                    liked = true;
                    break;
                }
            }
        }
    }

    private void updateViewedUsers(ViewerEntity entity) {
        if (entity == null) {
            return;
        }
        List<UserEntity> viewedUsers = entity.getViewedUsers();

        if (viewedUsers != null) {
            // The count shown is the server's view total, which can be larger than the avatar
            // list.
            viewedCountView.setText(String.valueOf(entity.getViews()));
            viewersView.setVisibility(View.VISIBLE);
            // At most six avatars are kept; subList returns a view, so the add below writes
            // through to the response's list.
            if (viewedUsers.size() > 6) {
                viewedUsers = viewedUsers.subList(0, 6);
            }
            Log.i(tag, "userEntities:size:" + viewedUsers.size());
            // An extra entry with the avatar URI "moreimage" is appended as the last cell after
            // the real viewers.
            UserEntity pendingUser = new UserEntity();
            pendingUser.setAvatarUri("moreimage");
            viewedUsers.add(pendingUser);
            // The adapter is rebuilt for each response, so it shows the current episode's viewers.
            viewersAdapter = new ViewersAdapter(LearningActivity.this, viewedUsers,
                    ViewersAdapter.DisplayMode.NO_NAME, String.valueOf(currentAlbum.getId()), viewerTag);
            viewersView.setAdapter(viewersAdapter);
            // setHasFixedSize tells the RecyclerView that adapter changes will not resize it.
            viewersView.setHasFixedSize(true);
        }
    }

    private void loadAlbum(String id) {
        showProgress();
        // Requests a single episode at EPISODE_URL, then "/", then the id.
        HttpUtils.getUrl(ApiUrls.EPISODE_URL + "/" + id, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handleAlbumResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only errors dismiss the progress here; success leaves that to
                // handleAlbumResponse.
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void handleAlbumResponse(String result) {
        // An empty body dismisses the progress and leaves the screen without an episode.
        if (StringUtils.isEmpty(result)) {
            dismissProgress();
            return;
        }
        try {
            final JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            if (code != 1) {
                // Codes other than 1 return early; the finally block still dismisses the progress.
                return;
            }
            Type type = new TypeToken<HttpRespObjectEntity<TeachingAlbumEntity>>() {
            }.getType();
            HttpRespObjectEntity<TeachingAlbumEntity> httpEntity =
                    (HttpRespObjectEntity<TeachingAlbumEntity>) JsonParser.fromJson(result, type);
            if (httpEntity == null || httpEntity.getData() == null) {
                return;
            }
            // Stores the episode, keeps its series id in PlaybackPreferences, and then requests
            // that series' list, which posts the play message when page 0 arrives.
            currentAlbum = httpEntity.getData();
            teachingId = String.valueOf(currentAlbum.getTeachingId());
            PlaybackPreferences.setTeachingId(LearningActivity.this, teachingId);
            loadAlbums(teachingId);
            // The header is filled at once from the single episode, before the episode list comes
            // back.
            showCurrentAlbum();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissProgress();
        }
    }

    private void sendPlayMessage() {
        // Message.obtain reuses a pooled message; what=100 is the only case messageHandler
        // handles.
        Message msg = Message.obtain();
        msg.what = 100;
        messageHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor during field setup, so it is bound to the
     * looper of the thread that creates the activity.
     */
    public Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The request carries the episode id, its title, an empty string and
                    // videoType, which is always VOD here.
                    PlayRequest request = new PlayRequest(String.valueOf(currentAlbum.getId()), currentAlbum.getTitle(), "", videoType);
                    if (playerController != null) {
                        playerController.startToPlay(request);
                    }
                    // The header and the viewer request are refreshed for the episode that just
                    // started.
                    showCurrentAlbum();
                    try {
                        // The comments fragment is created or switched to this episode; any
                        // exception is swallowed so playback is not affected.
                        updateComments(String.valueOf(currentAlbum.getId()));
                    } catch (Exception e) {
                    }
                    break;
            }
        }

    };

    private void likeVideo() {
        // The boolean result is not checked; the guard below works only through userId, which this
        // call fills for a logged-in user.
        ensureLoggedIn();
        // A like is sent only with a user, an episode id, and no like already recorded; otherwise
        // tapping does nothing.
        if (null != userId && null != videoId && !liked) {
            // The icon changes before the request, and onError or a non-1 code turns it back.
            likeButton.setImageDrawable(likedDrawable);

            StatsModel statsModel = new StatsModel();
            statsModel.setUser_id(userId);
            statsModel.setStats_type("LIKE");
            statsModel.setVideo_type("VOD");
            statsModel.setVideo_id(videoId);

            // POSTs the stats model as JSON to the same stats URL used to read likes.
            HttpUtils.post(ApiUrls.VIDEO_STATS_URL + videoId, null,
                    JsonParser.toJson(statsModel), new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            handleLikeResponse(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            likeButton.setImageDrawable(unlikedDrawable);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    private void handleLikeResponse(String result) {
        if (!StringUtils.isEmpty(result)) {
            try {
                final JSONObject object = new JSONObject(result);
                if (object.getInt("code") == 1) {
                    // Flips liked; since likeVideo posts only while liked is false, this sets it
                    // to true.
                    liked = liked ? false : true;
                    // Shows one more than the loaded count without changing likeCount, so 4 likes
                    // shows 5.
                    likeCountView.setText(String.valueOf(likeCount + 1));
                    likeButton.setImageDrawable(likedDrawable);
                    Toast.makeText(this, getString(R.string.favor_str), Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code puts back the unliked icon; an empty body leaves the icon as
                    // it is.
                    likeButton.setImageDrawable(unlikedDrawable);
                }
            } catch (JSONException e) {
                likeButton.setImageDrawable(unlikedDrawable);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the current user id when logged in, otherwise opens the login screen.
     */
    private boolean ensureLoggedIn() {
        boolean logged = false;
        if (UserUtils.isLoggedIn(this)) {
            logged = true;
            userId = UserUtils.getUserId(this);
        } else {
            // When logged out, the login screen is opened and false is returned; userId keeps
            // whatever value it had.
            startActivity(new Intent(this, LoginActivity.class));
        }
        return logged;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Player pause and resume follow the activity lifecycle.
        playerController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerController.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released after the base class has handled destruction.
        playerController.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Each configuration change is tracked as a full-screen event before it is passed to the
        // player.
        StatisticsUtils.trackEvent("app::learning::details::full");
        super.onConfigurationChanged(configuration);
        playerController.onConfigurationChanged(configuration);
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; when it does not handle it, the default back runs,
        // playback stops and the activity finishes.
        if (!playerController.onBackPressed()) {
            super.onBackPressed();
            playerController.stop();
            finish();
        }
    }
}
