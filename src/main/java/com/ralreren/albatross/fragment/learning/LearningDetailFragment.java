/*
 * Shows the detail panel of a teaching video inside LearningDetailActivity: title, publish date,
 * description, viewer avatars and a like button. initData picks the data source from a flag in
 * PlaybackPreferences. When that flag is set, it fetches the episode list of the stored teaching
 * id and makes the first entry current; otherwise it fetches the single album for the stored video
 * id. Both paths end in refreshUI, which fills the views and requests viewer stats. They also end
 * in sendPlayMessage, which hands the video id and title to the activity's messageHandler.
 * currentAlbum, videoId and liked are shared between these network callbacks and the like flow.
 */
package com.ralreren.albatross.fragment.learning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.learning.LearningDetailActivity;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.adapter.learn.ViewersAdapter;
import com.ralreren.albatross.custom.view.SpacingItemDecoration;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.StatsModel;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.entity.user.EventBusEntity;
import com.ralreren.albatross.entity.user.UserEntity;
import com.ralreren.albatross.entity.user.ViewerEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.share.ShareUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.user.PlaybackPreferences;
import com.ralreren.albatross.utils.user.UserUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@Deprecated
public class LearningDetailFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout recordLayout;
    private TextView titleText;
    private TextView timeText;
    private ImageView shareImage;
    private ImageView likeImage;
    private ImageView highLightImage;
    private ImageView recordPlayImage;
    private GridView liveStreamsGrid;
    private TextView viewedCountText;
    private TextView viewedCountHintText;
    private LinearLayout liveStreamsLayout;
    private TextView highLightText;
    private TextView recordPlayText;
    private LinearLayout highLightLayout;
    private LinearLayout recordPlayLayout;
    private RecyclerView viewersList;
    private TextView contentText;

    private ViewersAdapter viewersAdapter;
    /**
     * Episode page from the last parseEpisodes call; only its first entry is made current, and
     * only on the logged-in path.
     */
    private List<TeachingAlbumEntity> albums;
    /**
     * The album on screen. It is set from the host activity in onResume, from the first episode in
     * parseEpisodes or from parseAlbumDetail; refreshUI and showViewers read its id.
     */
    private TeachingAlbumEntity currentAlbum;
    private ViewerEntity viewer;

    private boolean viewersLoaded = false;
    /**
     * Set when checkLiked finds the current user among the liked users, or when a like request
     * returns code 1; while it is true, likeVideo sends nothing.
     */
    private boolean liked = false;
    /**
     * Read once in initData from PlaybackPreferences; it chooses the loading path and, in
     * parseEpisodes, whether the first episode is sent to the player.
     */
    private boolean loggedIn = false;
    /**
     * Together with pageSize it forms the paging parameters of the episode request; nothing here
     * changes either value, so that request asks for page 0 with 20 items.
     */
    private int page = 0;
    private int pageSize = 20;
    private String teachingId;
    private String userId;
    /**
     * String form of currentAlbum's id, written by refreshUI; share and the stats request use it,
     * so both see null until an album has been drawn.
     */
    private String albumId;
    private String videoType;
    /**
     * Id sent to the player and used as the target of a like; on the logged-out path it starts as
     * the stored video id and is then replaced by the loaded album's id.
     */
    private String videoId;

    private String tag = this.getClass().getName();
    /**
     * Kept in a field so setupList can remove this exact instance before adding it again.
     */
    private SpacingItemDecoration spaceDecoration;
    /**
     * Upper bound on the avatars drawn; the grid gets one more span than this so the trailing
     * extra cell fits the same row, e.g. 6 avatars plus 1 gives 7 columns.
     */
    private int maxViewers = 6;
    /**
     * Message code that handler answers by loading an album; the play message this fragment sends
     * to the activity uses 100 instead.
     */
    private final int loadVideoMessage = 102;
    private LearningDetailActivity hostActivity;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_race_detail, null);
    }

    @Override
    public void findViews(View view) {
        titleText = (TextView) view.findViewById(R.id.name);
        timeText = (TextView) view.findViewById(R.id.time);
        shareImage = (ImageView) view.findViewById(R.id.share);
        likeImage = (ImageView) view.findViewById(R.id.like);
        liveStreamsGrid = (GridView) view.findViewById(R.id.live_streams);
        viewedCountText = (TextView) view.findViewById(R.id.viewed_count);
        viewedCountHintText = (TextView) view.findViewById(R.id.viewed_count_hint);
        liveStreamsLayout = (LinearLayout) view.findViewById(R.id.live_streams_layout);
        highLightLayout = (LinearLayout) view.findViewById(R.id.high_light);
        recordPlayLayout = (LinearLayout) view.findViewById(R.id.record_play);
        recordLayout = (LinearLayout) view.findViewById(R.id.record_layout);
        highLightText = (TextView) view.findViewById(R.id.high_light_text);
        recordPlayText = (TextView) view.findViewById(R.id.record_play_text);
        highLightImage = (ImageView) view.findViewById(R.id.high_light_image);
        recordPlayImage = (ImageView) view.findViewById(R.id.record_play_image);
        viewersList = (RecyclerView) view.findViewById(R.id.viewers);
        contentText = (TextView) view.findViewById(R.id.content);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        spaceDecoration = new SpacingItemDecoration(18, 0, 18, 0);
        loggedIn = PlaybackPreferences.isLoggedIn(getActivity());
        // Both branches show a progress indicator and dismiss it once the request fails or its
        // response has been parsed.
        if (loggedIn) {
            teachingId = PlaybackPreferences.getTeachingId(getActivity());
            loadEpisodes(teachingId);
        } else {
            videoId = PlaybackPreferences.getVideoId(getActivity());
            loadAlbumDetail(videoId);
        }
    }

    @Override
    public void setupList(LayoutInflater inflater) {
        // With maxViewers at 6 this makes 7 vertical spans: six avatars and the extra cell on one
        // row.
        viewersList.setLayoutManager(new StaggeredGridLayoutManager(maxViewers + 1, StaggeredGridLayoutManager.VERTICAL));
        // Removing first keeps a repeated call from stacking a second spacing on every item, since
        // RecyclerView keeps each decoration it is given.
        viewersList.removeItemDecoration(spaceDecoration);
        viewersList.addItemDecoration(spaceDecoration);
    }

    @Override
    public void setListeners() {
        shareImage.setOnClickListener(this);
        likeImage.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other activity; the host must be
        // LearningDetailActivity, whose album and messageHandler fields this fragment reads.
        hostActivity = (LearningDetailActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An album already held by the host activity takes over the screen on each resume, and
        // refreshUI then requests the viewer stats again.
        if (hostActivity != null) {
            if (hostActivity.album != null) {
                currentAlbum = hostActivity.album;
                refreshUI();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusEntity event) {
        if (event != null && event.isfinished()) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like:
                likeVideo();
                break;
            case R.id.share:
                share();
                break;
        }
    }

    private void share() {
        // albumId is filled by refreshUI, so sharing before any album has been drawn passes null.
        ShareUtils.share(getActivity(), albumId, "0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshUI() {
        Log.i(tag, "refreshUI--执行刷新UI");
        if (currentAlbum != null) {
            titleText.setText(currentAlbum.getTitle());
            timeText.setText(currentAlbum.getPublishDate());
            // Deriving albumId here ties share and the stats request to the album that was last
            // drawn.
            albumId = String.valueOf(currentAlbum.getId());
            contentText.setText(currentAlbum.getDescription());
            contentText.setVisibility(View.VISIBLE);
            viewedCountHintText.setText(getString(R.string.viewed_count_viewed));
            // Each refresh fetches the stats afresh; the like state and the avatar row are both
            // taken from that response.
            loadViewerStats(albumId, "VOD");
        }
    }

    private void loadViewerStats(String videoId, String videoType) {
        HashMap<String, String> requestParams = new HashMap<>();
        // The id is appended to STATS_URL and the query holds a fixed video_type of VOD.
        requestParams.put("video_type", "VOD");
        HttpUtils.get(ApiUrls.STATS_URL + videoId, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(tag, getString(R.string.base_request_success_log));
                // Parsing happens only on success; errors and cancels are just logged, leaving the
                // earlier like state and avatars on screen.
                parseViewerResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(tag, ex.toString());
                Log.i(tag, String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.i(tag, getString(R.string.base_request_cancel_log));
            }

            @Override
            public void onFinished() {
                Log.i(tag, getString(R.string.base_request_finish_log));
            }
        });
    }

    private void showViewers(List<UserEntity> users) {
        // A null or empty list leaves the count and the avatars as they were.
        if (users != null && users.size() > 0) {
            // The count shows every viewer even when fewer avatars are drawn: with 10 users it
            // reads 10, and the grid gets the first 6 plus the extra cell; with 4 users, all 4
            // plus the extra cell.
            viewedCountText.setText(String.valueOf(users.size()));
            List<UserEntity> viewers = null;
            if (users.size() > maxViewers) {
                viewers = users.subList(0, maxViewers);
            } else {
                viewers = users;
            }
            // An entry whose avatar URI is the marker "moreimage" becomes the last cell after the
            // real viewers.
            UserEntity moreUser = new UserEntity();
            moreUser.setAvatarUri("moreimage");
            viewers.add(moreUser);
            // The adapter is built once, with the first list and album id it receives; later calls
            // reattach that same adapter.
            if (viewersAdapter == null) {
                viewersAdapter = new ViewersAdapter(getActivity(), viewers, ViewersAdapter.DisplayMode.NO_NAME, String.valueOf(currentAlbum.getId()), null);
            }
            viewersList.setAdapter(viewersAdapter);
            viewersList.setHasFixedSize(true);
        }
    }

    private void checkLiked(List<UserEntity> users) {
        // Runs only when UserUtils reports a login with a user id. This is a separate check from
        // the PlaybackPreferences flag that chose the loading path.
        if (UserUtils.isLoggedIn(getActivity()) && UserUtils.getUserId(getActivity()) != null && users != null) {
            Log.i(tag, "登录了，正在验证点赞情况");
            for (UserEntity user : users) {
                // The first match ends the scan; since the comparison starts from the stored id, a
                // viewer with a null user id is simply not matched.
                if (UserUtils.getUserId(getActivity()).equals(user.getUserId())) {
                    // The icon and flag are set to liked here; with no match both keep their
                    // current state.
                    likeImage.setImageDrawable(getResources().getDrawable(R.mipmap.game_details_ic_like_pre));
                    liked = true;
                    break;
                }
            }
        }
    }

    private void parseViewerResponse(String data) {
        // Empty data, a code other than 1 or any parse error leave the views unchanged, because
        // every exception is caught and printed.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getInt("code") == 1) {
                HttpRespObjectEntity<ViewerEntity> oe = JsonParser.fromJson(data, new TypeToken<HttpRespObjectEntity<ViewerEntity>>() {
                }.getType());
                viewer = oe.getData();
                if (viewer != null) {
                    // The like state is settled before the avatars are drawn from the viewed
                    // users.
                    checkLiked(viewer.getLikedUsers());
                    showViewers(viewer.getViewedUsers());
                    Log.i(tag, " 观看人数解析成功");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEpisodes(String albumId) {
        // onSuccess leaves dismissing to parseEpisodes, whose finally block runs it; onError
        // dismisses directly.
        showProgress();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("page", String.valueOf(page));
        requestParams.put("size", String.valueOf(pageSize));
        // The path is TEACHING_URL, then the id, then /episodes; page 0 and size 20 go in as
        // parameters.
        HttpUtils.get(ApiUrls.TEACHING_URL + "/" + albumId + "/episodes", requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseEpisodes(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgress();
                Log.i(tag, String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 解析回看返回的集合
    private void parseEpisodes(String data) {
        // Empty body: dismiss here, because the try block whose finally would do it is never
        // entered.
        if (StringUtils.isEmpty(data)) {
            dismissProgress();
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(data);
            // Any code other than 1 skips the update, but the finally block still dismisses the
            // progress.
            if (json.getInt("code") == 1) {
                HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>> oe = JsonParser.fromJson(data, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>>() {
                }.getType());
                Log.i(tag, "success" + oe.getData());
                if (oe != null) {
                    if (oe.getData() != null) {
                        albums = oe.getData().getContent();
                        if (loggedIn) {
                            // A null or empty content list makes this throw; the catch prints it
                            // and the finally block still dismisses the progress.
                            currentAlbum = albums.get(0);
                            videoId = String.valueOf(currentAlbum.getId());
                            sendPlayMessage(videoId, currentAlbum.getTitle());
                        }
                        // Off the logged-in branch, currentAlbum is whatever onResume set, and
                        // refreshUI does nothing while it is null.
                        refreshUI();
                        Log.i(tag, " 观看人数解析成功");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissProgress();
        }
    }

    private void loadAlbumDetail(String albumId) {
        showProgress();
        // Calls the xUtils client directly, with the album id appended to EPISODE_URL and no query
        // parameters.
        RequestParams params = new RequestParams(ApiUrls.EPISODE_URL + "/" + albumId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(tag, String.valueOf(ex.getMessage()));
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // As in loadEpisodes, the finally block in the parser dismisses the progress on
                // success.
                parseAlbumDetail(result);
            }

        });
    }

    private void parseAlbumDetail(String data) {
        if (StringUtils.isEmpty(data)) {
            dismissProgress();
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(data);
            if (json.getInt("code") == 1) {
                HttpRespObjectEntity<TeachingAlbumEntity> oe = JsonParser.fromJson(data, new TypeToken<HttpRespObjectEntity<TeachingAlbumEntity>>() {
                }.getType());
                Log.i(tag, "bsuccess" + oe.getData());
                if (oe != null) {
                    if (oe.getData() != null) {
                        currentAlbum = oe.getData();
                        // Stores the album's teaching id, so a later
                        // PlaybackPreferences.getTeachingId read, such as the one in
                        // LearningNewsFragment.initData, sees this album's series.
                        PlaybackPreferences.setTeachingId(getActivity(), String.valueOf(currentAlbum.getTeachingId()));
                        refreshUI();
                        // refreshUI runs first, so the details are on screen before the player is
                        // told which video to load. videoId follows it, so a like goes to this one.
                        videoId = String.valueOf(currentAlbum.getId());
                        sendPlayMessage(videoId, currentAlbum.getTitle());
                        Log.i(tag, " 观看人数解析成功");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissProgress();
        }
    }

    /*
     * 点赞
     */
    private void likeVideo() {
        // When a user is logged in, ensureLoggedIn fills userId; otherwise it opens the login
        // screen. The userId check below is what stops the request when it was never filled.
        ensureLoggedIn();
        // Worked case: logged in, video loaded and liked false. The icon turns pressed and the
        // POST goes out; a code 1 reply sets liked to true, so later taps send nothing.
        if (userId != null && videoId != null && !liked) {
            // The icon changes before the reply arrives; an error, a non-1 code or an unreadable
            // reply switch it back.
            likeImage.setImageResource(R.mipmap.game_details_ic_like_pre);
            Log.i(tag, "userid=" + userId + ";stats_type=like;video_id=" + videoId + ";video_type=" + videoType);
            StatsModel postModel = new StatsModel();
            postModel.setUser_id(userId);
            postModel.setStats_type("LIKE");
            postModel.setVideo_type("VOD");
            postModel.setVideo_id(videoId);
            // The body is the StatsModel as JSON, posted to STATS_URL plus the video id with no
            // query parameters.
            HttpUtils.post(ApiUrls.STATS_URL + videoId, null, JsonParser.toJson(postModel), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    parseLikeResponse(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    likeImage.setImageResource(R.mipmap.game_details_ic_like_nor);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Log.i(tag, "点赞" + getString(R.string.base_request_cancel_log));
                }

                @Override
                public void onFinished() {
                    Log.i(tag, "点赞" + getString(R.string.base_request_finish_log));
                }
            });
        }
    }

    private void parseLikeResponse(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                // likeVideo posts only while liked is false, so this flip sets it to true.
                liked = !liked;
                likeImage.setImageResource(R.mipmap.game_details_ic_like_pre);
                Toast.makeText(getContext(), getString(R.string.favor_str), Toast.LENGTH_SHORT).show();
            } else {
                likeImage.setImageResource(R.mipmap.game_details_ic_like_nor);
            }
        } catch (JSONException e) {
            likeImage.setImageResource(R.mipmap.game_details_ic_like_nor);
            e.printStackTrace();
        }
    }

    /**
     * Returns whether a user is logged in. If one is, userId is refreshed from UserUtils; if not,
     * LoginActivity is started and userId keeps its earlier value.
     */
    private boolean ensureLoggedIn() {
        boolean result;
        if (UserUtils.isLoggedIn(getActivity())) {
            userId = UserUtils.getUserId(getActivity());
            result = true;
        } else {
            result = false;
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        return result;
    }

    private void sendPlayMessage(String videoId, String videoTitle) {
        // The host is looked up again here; when the fragment is detached, or the activity's
        // messageHandler is still null, the play request is dropped without notice.
        hostActivity = (LearningDetailActivity) getActivity();
        if (hostActivity != null) {
            if (hostActivity.messageHandler != null) {
                Log.i(tag, "activity!=NULL && video_id=" + videoId);
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("resourceName", videoTitle);
                Message message = Message.obtain();
                // The host handler receives code 100, with videoId and resourceName in the data;
                // LearningNewsFragment sends the same keys under 101.
                message.what = 100;
                message.setData(bundle);
                hostActivity.messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Only loadVideoMessage is handled: it reads the videoId key and
     * loads that album, which then sends a play message; other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case loadVideoMessage:
                    loadAlbumDetail(msg.getData().getString("videoId"));
                    break;
            }
        }
    };
}
