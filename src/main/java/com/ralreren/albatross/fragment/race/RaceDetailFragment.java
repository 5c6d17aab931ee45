/*
 * Shows one race's details and lets the user play it, share it and like it. The race id comes from
 * the fragment arguments or from EpisodeRecorder; the detail is fetched, parsed into raceDetail,
 * and its match status sets which sections show and the values of videoType, matchType and
 * shareMode. Only for a VOD race is a second request made, for the liked and viewed users. Clicks
 * on streams or playback tabs are sent as Messages to the host RaceDetailActivity's playHandler.
 * The host activity must be a RaceDetailActivity, and bindViews must run before initData, because
 * the load callbacks write to the bound views.
 */
package com.ralreren.albatross.fragment.race;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.activity.race.RaceDetailActivity;
import com.ralreren.albatross.adapter.learn.ViewersAdapter;
import com.ralreren.albatross.custom.view.GridViewForInner;
import com.ralreren.albatross.custom.view.SpacingItemDecoration;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.StatsModel;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.entity.user.UserEntity;
import com.ralreren.albatross.entity.user.ViewerEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.share.ShareConstants;
import com.ralreren.albatross.share.ShareHelper;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.user.EpisodeRecorder;
import com.ralreren.albatross.utils.user.UserUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * description：比赛详情
 */
public class RaceDetailFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "RaceDetailFragment";
    private LinearLayout highlightLayout;
    private LinearLayout recordPlayLayout;
    private LinearLayout recordLayout;
    private LinearLayout liveStreamsLayout;
    private LinearLayout viewersLayout;
    private TextView highlightText;
    private TextView recordPlayText;
    private ImageView highlightImage;
    private ImageView recordPlayImage;
    private TextView nameText;
    private TextView timeText;
    private TextView viewedCountText;
    private TextView likeCountText;
    private GridViewForInner liveStreamsGrid;
    private RecyclerView viewersList;
    private ImageView shareButton;
    private ImageView likeButton;

    /**
     * Created only in showRaceDetail's live branch, when the race has at least one live stream;
     * the grid item listener relies on it.
     */
    private com.ralreren.albatross.adapter.compertition.LiveStreamAdapter liveStreamAdapter;//直播源
    private ViewersAdapter viewersAdapter;

    private RaceDetailActivity raceActivity;

    private String raceId;
    private String userId;
    private String recordedId;

    /**
     * Set by showRaceDetail. parseRaceDetail reads it to decide whether to load viewers, and it is
     * handed to ViewersAdapter.
     */
    private String videoType;// VOD LIVE UNKNOWN
    /**
     * Passed with matchType to ShareHelper.share. The VOD branch of showRaceDetail does not assign
     * it, so it keeps its earlier value there.
     */
    private String shareMode;
    private int matchType;
    private TextView viewedCountHint;
    private LinearLayout raceDetailLayout;
    /**
     * These three codes are compared against RaceDetailEntity.getMatchStatus(). They work as
     * switch case labels because they are final primitives with constant initializers.
     */
    private final int statusUpcoming = 0;
    private final int statusLive = 1;
    private final int statusVod = 2;
    /**
     * Both drawables are loaded in initData and swapped on likeButton as the like state changes.
     */
    private Drawable likedDrawable = null;
    private Drawable unlikedDrawable = null;
    private SpacingItemDecoration itemDecoration;
    private RaceDetailEntity raceDetail;
    private ViewerEntity viewerInfo;
    private boolean hasHighlights = false;
    /**
     * Set true when the current user is in the liked list or when a like request succeeds. While
     * it is true, likeRace sends nothing.
     */
    private boolean liked = false;

    /**
     * Caps the avatars shown. The viewer grid has one more span than this, for the trailing
     * placeholder entry.
     */
    private int maxShownViewers = 6;
    /**
     * Taken from the size of the liked-users list. After a successful like, the text shows this
     * value plus one.
     */
    private int likeCount = 0;

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root layout params are not resolved against any
        // container.
        return inflater.inflate(R.layout.fragment_race_detail, null);
    }

    @Override
    public void bindViews(View view) {
        nameText = (TextView) view.findViewById(R.id.name);
        timeText = (TextView) view.findViewById(R.id.time);
        shareButton = (ImageView) view.findViewById(R.id.share);
        likeButton = (ImageView) view.findViewById(R.id.like);
        liveStreamsGrid = (GridViewForInner) view.findViewById(R.id.live_streams);
        viewedCountText = (TextView) view.findViewById(R.id.viewed_count);
        viewedCountHint = (TextView) view.findViewById(R.id.viewed_count_hint);
        liveStreamsLayout = (LinearLayout) view.findViewById(R.id.live_streams_layout);
        highlightLayout = (LinearLayout) view.findViewById(R.id.high_light);
        recordPlayLayout = (LinearLayout) view.findViewById(R.id.record_play);
        recordLayout = (LinearLayout) view.findViewById(R.id.record_layout);
        highlightText = (TextView) view.findViewById(R.id.high_light_text);
        recordPlayText = (TextView) view.findViewById(R.id.record_play_text);
        highlightImage = (ImageView) view.findViewById(R.id.high_light_image);
        recordPlayImage = (ImageView) view.findViewById(R.id.record_play_image);
        viewersList = (RecyclerView) view.findViewById(R.id.viewers);
        viewersLayout = (LinearLayout) view.findViewById(R.id.viewers_layout);
        likeCountText = (TextView) view.findViewById(R.id.like_count);
        raceDetailLayout = (LinearLayout) view.findViewById(R.id.race_detail_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        likedDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.community_ic_like_pre);
        unlikedDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.community_ic_like_nor);
        // Arguments win when present, even if they hold no race id. EpisodeRecorder is consulted
        // only when no arguments were supplied.
        if (getArguments() != null) {
            raceId = getArguments().getString("extra_race_id");
        } else {
            raceId = EpisodeRecorder.getRaceId(getActivity());
        }
        // With a null or empty id nothing is requested, and the detail layout keeps its inflated
        // state.
        if (raceId != null && !raceId.isEmpty()) {
            loadRaceDetail(raceId);
        }
    }

    @Override
    public void setupViewersList(LayoutInflater inflater) {
        itemDecoration = new SpacingItemDecoration(18, 0, 18, 0);
        // With maxShownViewers at 6, this gives 7 vertical spans, so six avatars plus the
        // placeholder fit in one row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(maxShownViewers + 1, StaggeredGridLayoutManager.VERTICAL);
        viewersList.setLayoutManager(layoutManager);
        // Removes this decoration before adding it, so the same instance is never added twice.
        viewersList.removeItemDecoration(itemDecoration);
        viewersList.addItemDecoration(itemDecoration);
    }

    @Override
    public void bindListeners() {
        shareButton.setOnClickListener(this);
        highlightLayout.setOnClickListener(this);
        recordPlayLayout.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        liveStreamsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated before the checks, so the highlight changes even when
                // no player message is sent.
                liveStreamAdapter.setSelectedPosition(position);
                // The row id is cast to int and used as the index into raceDetail's live streams.
                // The checks skip playback when the detail, the list or that entry is null.
                if(raceDetail!=null&&raceDetail.getLiveStreams()!=null&&raceDetail.getLiveStreams().get((int) id)!=null) {
                    openPlayer(String.valueOf(raceDetail.getLiveStreams().get((int) id).getLiveId()), raceDetail.getName(), "LIVE");
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is any other activity.
        raceActivity= (RaceDetailActivity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                // Sharing happens only when ShareEnvUtils reports the share environment is not
                // blocked. Otherwise the click does nothing.
                if(!ShareEnvUtils.isShareBlocked(getActivity())){
                    shareRace();
                }
                break;
            case R.id.high_light:
                playHighlights();
                break;
            case R.id.record_play:
                playRecorded();
                break;
            case R.id.like:
                likeRace();
                break;
            default:
                break;
        }
    }

    private void shareRace() {
        // Until the detail has loaded with an id, sharing only shows a toast.
        if (raceDetail != null && raceDetail.getId() != null) {
            ShareHelper.share(getActivity(), String.valueOf(raceDetail.getId()), shareMode, matchType);
        } else {
            Toast.makeText(getActivity(), "无法进行分享", Toast.LENGTH_SHORT).show();
        }
    }

    private void playHighlights() {
        // Highlights and full replay log the same statistics event. The selected tab is restyled
        // before the play request goes out.
        StatisticsUtils.onEvent("app::race::details::playback");
        setPlaybackTabs(true);
        openPlayer(raceDetail.getHighlightsId(), raceDetail.getName(), "VOD");
    }

    private void playRecorded() {
        StatisticsUtils.onEvent("app::race::details::playback");
        setPlaybackTabs(false);
        openPlayer(raceDetail.getRecordedId(), raceDetail.getName(), "VOD");
    }

    /**
     * Swaps the selected and unselected styles (background, text colour, icon) between the
     * highlights and replay tabs. true selects highlights.
     */
    private void setPlaybackTabs(boolean selectHighlights) {
        if (selectHighlights) {
            highlightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.comp_detail_record_pre));
            recordPlayLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.comp_detail_record_nor));
            highlightText.setTextColor(getResources().getColor(R.color.white));
            recordPlayText.setTextColor(getResources().getColor(R.color.letv_color_ff999999));
            highlightImage.setImageDrawable(getResources().getDrawable(R.mipmap.game_details_ic_collection_pre));
            recordPlayImage.setImageDrawable(getResources().getDrawable(R.mipmap.game_details_ic_play_back_nor));
        } else {
            highlightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.comp_detail_record_nor));
            recordPlayLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.comp_detail_record_pre));
            highlightText.setTextColor(getResources().getColor(R.color.letv_color_ff999999));
            recordPlayText.setTextColor(getResources().getColor(R.color.white));
            highlightImage.setImageDrawable(getResources().getDrawable(R.mipmap.game_details_ic_collection_nor));
            recordPlayImage.setImageDrawable(getResources().getDrawable(R.mipmap.game_details_ic_play_back_pre));
        }
    }

    private void loadRaceDetail(String id) {
        // The progress indicator is dismissed by onError, by the empty-response branch of
        // parseRaceDetail, or by its finally block.
        showProgress();
        HttpUtils.request(ApiUrls.RACE_DETAIL + id, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String resp) {
                Log.i(TAG, getString(R.string.base_request_success_log));
                parseRaceDetail(resp);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgress();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.i(TAG, getString(R.string.base_request_cancel_log));
            }

            @Override
            public void onFinished() {
                Log.i(TAG, getString(R.string.base_request_finish_log));
            }
        });
    }

    private void parseRaceDetail(String resp) {
        // An empty body ends the load here, with no detail shown.
        if (StringUtils.isEmpty(resp)) {
            dismissProgress();
            return;
        }
        try {
            // The anonymous TypeToken subclass keeps the full generic type, so the parser can
            // build HttpRespObjectEntity<RaceDetailEntity> rather than a raw map.
            java.lang.reflect.Type type = new TypeToken<HttpRespObjectEntity<RaceDetailEntity>>() {
            }.getType();
            HttpRespObjectEntity<RaceDetailEntity> respBody = (HttpRespObjectEntity<RaceDetailEntity>) JsonParser.fromJson(resp, type);
            LogOut.d(TAG, respBody + "");
            // Returning here still runs the finally block, so the progress indicator is dismissed.
            if (respBody == null || respBody.getData() == null) {
                return;
            }
            raceDetail = respBody.getData();
            showRaceDetail(raceDetail);
            // Must follow showRaceDetail, which sets videoType from the match status. Only status
            // 2 yields "VOD" and triggers the viewers request.
            if ("VOD".equals(videoType)) {
                loadViewers(raceDetail, videoType);
            }
        } catch (Exception e) {
            Log.i(TAG, "" + e);
            e.printStackTrace();
        } finally {
            dismissProgress();
        }
    }

    private void showRaceDetail(RaceDetailEntity race) {
        if (race != null) {
            raceDetailLayout.setVisibility(View.VISIBLE);
            nameText.setText(race.getName());
            timeText.setText(race.getStartTime());
            recordedId = race.getRecordedId();

            int matchStatus = race.getMatchStatus();
            // Status 0: viewers hidden, LIVE, not-started share type. Status 1: the same plus the
            // stream grid when streams exist. Status 2: viewers and replay section shown, VOD. Any
            // other value: UNKNOWN with the playback share type, and visibility left unchanged.
            switch (matchStatus) {
                case statusUpcoming:
                    viewersLayout.setVisibility(View.GONE);
                    videoType = "LIVE";
                    matchType = ShareConstants.TYPE_NOT_STARTED;
                    shareMode = "0";
                    break;
                case statusLive:
                    viewersLayout.setVisibility(View.GONE);
                    videoType = "LIVE";
                    matchType = ShareConstants.TYPE_LIVE;
                    shareMode = "0";
                    if (race.getLiveStreams() != null && race.getLiveStreams().size() > 0) {
                        liveStreamsLayout.setVisibility(View.VISIBLE);
                        liveStreamAdapter = new com.ralreren.albatross.adapter.compertition.LiveStreamAdapter(getActivity(), race.getLiveStreams());
                        liveStreamsGrid.setAdapter(liveStreamAdapter);
                    }
                    break;
                case statusVod:
                    viewersLayout.setVisibility(View.VISIBLE);
                    videoType = "VOD";
                    matchType = ShareConstants.TYPE_PLAYBACK;
                    recordLayout.setVisibility(View.VISIBLE);
                    // Highlights are offered only when the race is both recorded and has
                    // highlights. For example, with isRecorded true and isHighlights false, the
                    // highlights tab is hidden, the replay tab is made unclickable, and
                    // setPlaybackTabs(false) styles the replay tab as selected.
                    if (!race.getIsRecorded() || !race.getIsHighlights()) {
                        hasHighlights = false;
                        highlightLayout.setVisibility(View.GONE);
                        recordPlayLayout.setClickable(false);
                    } else {
                        hasHighlights = true;
                    }
                    setPlaybackTabs(hasHighlights);
                    break;
                default:
                    matchType = ShareConstants.TYPE_PLAYBACK;
                    shareMode = "0";
                    videoType = "UNKNOWN";
                    break;
            }
        }
    }

    private void loadViewers(RaceDetailEntity race, String videoType) {
        if (race != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            // The video type travels as a header named video_type, not as a query parameter.
            headers.put("video_type", videoType);
            HttpUtils.requestWithHeaders(ApiUrls.RACE_STATS + race.getId(), headers, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String resp) {
                    Log.i(TAG, getString(R.string.base_request_success_log));
                    parseViewersResponse(resp);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i(TAG, "" + ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Log.i(TAG, getString(R.string.base_request_cancel_log));
                }

                @Override
                public void onFinished() {
                    Log.i(TAG, getString(R.string.base_request_finish_log));
                }
            });
        }
    }

    private void parseViewersResponse(String resp) {
        if (StringUtils.isEmpty(resp)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(resp);
            // Only a response whose code field is 1 is parsed into a ViewerEntity. Any other code
            // is ignored silently, and a missing code throws into the catch block.
            if (json.getInt("code") == 1) {
                Type type = new TypeToken<HttpRespObjectEntity<ViewerEntity>>() {
                }.getType();
                HttpRespObjectEntity<ViewerEntity> respEntity = (HttpRespObjectEntity<ViewerEntity>) JsonParser.fromJson(resp, type);
                viewerInfo = respEntity.getData();
                if (viewerInfo != null) {
                    showLikedUsers(viewerInfo.getLikedUsers());
                    showViewedUsers(viewerInfo);
                    Log.i(TAG, " 观看人数解析成功");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLikedUsers(List<UserEntity> usersLiked) {
        // The displayed count is the length of the returned list, not a separate server total. A
        // null list shows 0.
        likeCount = usersLiked != null ? usersLiked.size() : 0;
        likeCountText.setText(String.valueOf(likeCount));
        // The like state is checked only for a logged-in user with a known id.
        if (UserUtils.isLoggedIn(getActivity())&&UserUtils.getUserId(getActivity())!=null) {
            if (usersLiked != null) {
                Log.i(TAG, "登录了，正在验证点赞情况");
                for (UserEntity user : usersLiked) {
                    // Stops at the first entry matching the current user id. A list without a
                    // match leaves liked and the icon unchanged.
                    if (!UserUtils.getUserId(getActivity()).equals(user.getUserId())) {
                        continue;
                    }
                    likeButton.setImageDrawable(likedDrawable);
                    liked = true;
                    break;
                }
            }
        }
    }

    private void showViewedUsers(ViewerEntity viewer) {
        List<UserEntity> usersViewed = viewer.getViewedUsers();
        // An empty or missing viewer list hides the whole viewers section, including the view
        // count.
        if (usersViewed == null || usersViewed.size() == 0) {
            viewersLayout.setVisibility(View.GONE);
        } else {
            // The count text comes from getViews(), which can differ from the list length shown as
            // avatars.
            viewedCountText.setText(String.valueOf(viewerInfo.getViews()));
            // For example, with 10 viewers the list is cut to its first 6, then the placeholder is
            // appended, giving 7 entries for the 7 spans.
            if (usersViewed.size() > maxShownViewers) {
                usersViewed = usersViewed.subList(0, maxShownViewers);
            }
            // A placeholder user whose avatar field holds a marker string is appended after the
            // cap, so it is always the last item.
            UserEntity user = new UserEntity();
            user.setAvatarUri("moreimage");
            usersViewed.add(user);
            // The adapter is built only once. Later calls re-set the existing adapter, which keeps
            // the list it was first given.
            if (viewersAdapter == null) {
                viewersAdapter = new ViewersAdapter(getActivity(), usersViewed, ViewersAdapter.DisplayMode.NO_NAME, String.valueOf(raceDetail.getId()), videoType);
            }
            viewersList.setAdapter(viewersAdapter);
            viewersList.setHasFixedSize(true);

        }
    }

    private void likeRace() {
        // When logged in, this stores userId; otherwise it opens LoginActivity. Its return value
        // is not used, and the userId null check below gates the request.
        ensureLoggedIn();
        if(userId!=null&&!liked){
            // The liked icon is set before the request. onError and a non-success response code
            // switch it back to the unliked icon.
            likeButton.setImageDrawable(likedDrawable);
            StatsModel stats = new StatsModel();
            stats.setUser_id(userId);
            stats.setStats_type("LIKE");
            // The like is always recorded as video type VOD, against raceId rather than
            // raceDetail's id.
            stats.setVideo_type("VOD");
            stats.setVideo_id(raceId);
            HttpUtils.requestWithBody(ApiUrls.RACE_STATS + raceId, null, JsonParser.toJson(stats), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String resp) {
                    Log.i(TAG, "点赞成功");
                    handleLikeResponse(resp);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    likeButton.setImageDrawable(unlikedDrawable);
                    Log.i(TAG, "" + ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Log.i(TAG, "点赞"+getString(R.string.base_request_cancel_log));
                }

                @Override
                public void onFinished() {
                    Log.i(TAG, "点赞"+getString(R.string.base_request_finish_log));
                }
            });
        }
    }
    /**
     * Returns true and caches userId when a user is logged in. Otherwise it opens the login screen
     * and returns false.
     */
    private boolean ensureLoggedIn() {
        if (UserUtils.isLoggedIn(getActivity())) {
            userId=UserUtils.getUserId(getActivity());
            return true;
        }else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return false;
        }
    }
    private void handleLikeResponse(String resp) {
        if (!StringUtils.isEmpty(resp)) {
            try {
                JSONObject json = new JSONObject(resp);
                if (json.getInt("code") == 1) {
                    // Requests are sent only while liked is false, so this toggle sets it to true.
                    liked = !liked;
                    // likeCount itself is not changed. For example, with 5 likes loaded, the text
                    // becomes "6".
                    likeCountText.setText(String.valueOf(likeCount+1));
                    likeButton.setImageDrawable(likedDrawable);
                    Toast.makeText(getContext(),getString(R.string.favor_str),Toast.LENGTH_SHORT).show();
                } else {
                    likeButton.setImageDrawable(unlikedDrawable);
                }
            } catch (JSONException e) {
                // A malformed response also reverts the icon. An empty response leaves the liked
                // icon in place.
                likeButton.setImageDrawable(unlikedDrawable);
                e.printStackTrace();
            }
        }
    }
    private void openPlayer(@NonNull String videoId, @NonNull String videoName,String videoType ) {
        // The activity is fetched again here. After detach, getActivity() returns null and nothing
        // is sent.
        raceActivity=(RaceDetailActivity)getActivity();
        if (raceActivity != null&&raceActivity.playHandler!=null) {
            Bundle bundle=new Bundle();
            bundle.putString("videoId",videoId);
            bundle.putString("resourceName",videoName);
            // Message.obtain takes a message from the global pool instead of allocating one.
            Message message=Message.obtain();
            // 101: live stream, 100: on-demand video
            if(videoType.equals("LIVE")){
                message.what=101;
            }else {
                message.what=100;
            }
            message.setData(bundle);
            // The activity's handler receives the video id and name in the bundle, and decides
            // playback by the what code.
            raceActivity.playHandler.sendMessage(message);
        }

    }
}
