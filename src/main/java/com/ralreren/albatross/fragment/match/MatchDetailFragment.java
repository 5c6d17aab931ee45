/*
 * Shows one match's title, start time, like and viewer stats and playback choices inside a
 * MatchDetailActivity, taking the match entity from that activity. initViews runs
 * updateMatchStatus before loadVisitorList, because the first sets matchState, videoType and
 * shareType and the second sends videoType as the video_type query parameter. The stats response
 * then fills the like count and the viewer avatars. Taps on a stream cell or on a highlight/record
 * radio button go through playVideo, which posts a Message to the activity's handler. A like shows
 * the new count at once, posts a LIKE stats record, and puts the old count back unless the server
 * answers with code 1.
 */
package com.ralreren.albatross.fragment.match;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.App;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.adapter.match.LiveStreamAdapter;
import com.ralreren.albatross.adapter.match.ViewersAdapter;
import com.ralreren.albatross.custom.view.GridViewForInner;
import com.ralreren.albatross.custom.view.SpaceItemDecoration2;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.StatsModel;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.entity.user.VisitorBean;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.UserUtils;
import com.letv.loginsdk.utils.UITools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Acts as its own click listener for the share and like icons; onClick sends each to its handler
 * by view id.
 */
public class MatchDetailFragment extends BaseFragment implements View.OnClickListener{
    private TextView nameText, timeText;
    private ImageView shareIcon, likeIcon;
    private TextView visitorsText;
    private TextView likesText;

    private String shareChannel;
    private int shareType;

    private LinearLayout visitorLayout;

    private LinearLayout liveLayout;
    private GridViewForInner liveStreamGrid;
    private LiveStreamAdapter liveStreamAdapter;
    private RecyclerView visitorsRecyclerView;
    private SpaceItemDecoration2 spaceDecoration;
    private ViewersAdapter visitorAdapter;
    private MatchDetailEntity matchDetail;
    private VisitorBean visitor;
    private String videoType;

    private LinearLayout rootLayout;

    private Drawable likedIcon = null;
    private Drawable unlikedIcon = null;

    private String matchId;
    private boolean isLoaded = false;
    private boolean isLiked = false;
    /**
     * Caps how many viewer avatars are shown; the grid uses visitorAvatarLimit + 1 columns so the
     * capped avatars plus one "more" cell fill a single row (6 + 1 = 7).
     */
    private int visitorAvatarLimit = 6;
    private int likeCount = 0;

    // 0: not started, 1: live, 4: recorded with highlights, 5: recorded only, 6: no replay
    private int matchState = -1;

    private RadioGroup radioGroup;
    private RadioButton highlightRadio, recordRadio;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_match_detail, null);
    }

    @Override
    public void bindViews(View contentView) {
        nameText = (TextView) contentView.findViewById(R.id.name);
        timeText = (TextView) contentView.findViewById(R.id.time);
        shareIcon = (ImageView) contentView.findViewById(R.id.share);
        likeIcon = (ImageView) contentView.findViewById(R.id.like);
        liveStreamGrid = (GridViewForInner) contentView.findViewById(R.id.live_streams);
        visitorsText = (TextView) contentView.findViewById(R.id.tv_visitors);
        liveLayout = (LinearLayout) contentView.findViewById(R.id.layout_live);
        visitorsRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view_visitors);
        likesText = (TextView) contentView.findViewById(R.id.tv_likes);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.layout_root);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        highlightRadio = (RadioButton) contentView.findViewById(R.id.radio_highlight);
        recordRadio = (RadioButton) contentView.findViewById(R.id.radio_record);
        visitorLayout=(LinearLayout) contentView.findViewById(R.id.layout_visitor);
    }

    @Override
    public void loadArguments(Bundle arguments) {
        // The progress indicator shown here is hidden at the end of updateMatchStatus, whether or
        // not an entity was found.
        showProgress();
        likedIcon = ContextCompat.getDrawable(getActivity(), R.mipmap.community_ic_like_pre);
        unlikedIcon = ContextCompat.getDrawable(getActivity(), R.mipmap.community_ic_like_nor);
        if (getArguments() != null) {
            // Used only as the target of the like request, while the stats GET uses
            // matchDetail.getId().
            matchId = getArguments().getString("extra_match_id");
        }
        // May still be null here; updateMatchStatus and loadVisitorList each ask the activity
        // again before giving up.
        matchDetail = ((MatchDetailActivity) getActivity()).getMatchEntity();
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        spaceDecoration=new SpaceItemDecoration2(18,0,18,0);
        // Vertical staggered grid with 7 spans, one per avatar slot plus the "more" cell.
        visitorsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(visitorAvatarLimit + 1, StaggeredGridLayoutManager.VERTICAL));
        visitorsRecyclerView.removeItemDecoration(spaceDecoration);
        visitorsRecyclerView.addItemDecoration(spaceDecoration);


        // Order matters: loadVisitorList reads videoType, which updateMatchStatus sets.
        updateMatchStatus();
        loadVisitorList();
    }

    @Override
    public void initAfterCreate() {
        shareIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        liveStreamGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The highlighted cell changes even if the entity check below fails and nothing
                // plays.
                liveStreamAdapter.setSelectedIndex(i);

                // The stream is looked up by the item id l cast to int, not by the position i.
                if (matchDetail != null && matchDetail.getLiveStreamEntities() != null &&
                        matchDetail.getLiveStreamEntities().get((int) l) != null) {
                    playVideo(String.valueOf(matchDetail.getLiveStreamEntities().get((int) l).getLiveId()),
                            matchDetail.getName(), "LIVE");
                }
            }
        });

        // Highlight maps to type 1 and full recording to type 2 in playVideoByRadio.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radio_highlight:
                        playVideoByRadio(1);
                        break;
                    case R.id.radio_record:
                        playVideoByRadio(2);
                        break;
                }
            }
        });
    }

    /**
     * Type 1 plays the highlights only when both highlights and a recording exist (state 4); type
     * 2 plays the recording in state 4 or 5; any other state does nothing. matchDetail is not
     * null-checked because states 4 and 5 are only set while it is non-null.
     */
    private void playVideoByRadio(int type) {
        switch (type) {
            case 1:
                if (matchState == 4) {
                    playVideo(matchDetail.getHighlightsId(), matchDetail.getName(), "VOD");
                    AnalyticsUtil.trackEvent("app::match::detail::playback");
                }
                break;
            case 2:
                if (matchState == 4 || matchState == 5) {
                    playVideo(matchDetail.getRecordedId(), matchDetail.getName(), "VOD");
                    AnalyticsUtil.trackEvent("app::match::detail::playback");
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever isClickBlocked returns true.
        if (!NetworkUtils2.isClickBlocked(getActivity())) {
            switch (v.getId()) {
                case R.id.share:
                    shareMatch();
                    AnalyticsUtil.trackEvent("app::match_detail::share");
                    break;
                case R.id.like:
                    likeMatch();
                    AnalyticsUtil.trackEvent("app::match_detail::like");
                    break;
            }
        }
    }

    private void shareMatch() {
        // Sharing needs a match id; shareChannel and shareType are set by updateMatchStatus, so
        // before it runs the channel is null and the type 0.
        if (matchDetail!=null&&!StringUtil.isEmpty(matchDetail.getId())) {
            ShareLauncher.shareFromServer(getActivity(), matchDetail.getId(), shareChannel, shareType);
            AnalyticsUtil.trackEvent("app::match::detail::share");
        }else{
            Toast.makeText(getActivity(),"无法进行分享",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the server status onto matchState, the video type used by stats and playback, and the
     * share type. For example, status 2 with a recording but no highlights gives state 5: the
     * radio group shows only the record button and checks it, which plays the recording if the
     * checked-change listener is already in place.
     */
    private void updateMatchStatus() {
        if (matchDetail == null) {
            matchDetail = ((MatchDetailActivity) getActivity()).getMatchEntity();
        }
        if (matchDetail != null) {
            rootLayout.setVisibility(View.VISIBLE);
            nameText.setText(matchDetail.getName());
            timeText.setText(DateUtils2.formatTimeAgo(matchDetail.getStartTime()));
            shareChannel = "0";
            switch (matchDetail.getMatchStatus()) {
                case 0:
                    matchState=0;
                    videoType="LIVE";
                    shareType = 11;

                    break;
                case 1:
                    matchState = 1;
                    videoType="LIVE";
                    shareType = 12;

                    // The stream picker only appears when there are at least two streams; with one
                    // stream the grid stays hidden and liveStreamAdapter stays null.
                    if (matchDetail.getLiveStreamEntities() != null && matchDetail.getLiveStreamEntities().size() > 1) {
                        liveLayout.setVisibility(View.VISIBLE);
                        liveStreamAdapter = new LiveStreamAdapter(getActivity(), matchDetail.getLiveStreamEntities());
                        liveStreamGrid.setAdapter(liveStreamAdapter);
                    }
                    break;
                case 2:
                    videoType="VOD";
                    shareType = 14;
                    if (matchDetail.getIsRecorded()&&matchDetail.getIsHighlights()){
                        matchState = 4;
                        radioGroup.setVisibility(View.VISIBLE);
                    }else if(matchDetail.getIsRecorded()){
                        matchState=5;
                        radioGroup.setVisibility(View.VISIBLE);
                        highlightRadio.setVisibility(View.GONE);
                        recordRadio.setChecked(true);
                    }else{
                        // Finished match with no recording: no radio group, and handleVisitorJson
                        // shows zero viewers.
                        matchState=6;
                    }
                    break;
                default:
                    // matchState is left unchanged here, so an unknown status shows no viewers.
                    shareType = 14;
                    videoType="UNKNOWN";
                    break;
            }
        }
        hideProgressDialog();
    }

    /**
     * Sends a GET to the stats URL for this match, with video_type as its only parameter. A
     * non-empty body goes to handleVisitorJson; an empty body or an error shows zero viewers.
     * onFinished hides the progress indicator for both outcomes. Nothing is requested when the
     * activity still has no entity.
     */
    private void loadVisitorList() {
        if (matchDetail == null) {
            matchDetail = ((MatchDetailActivity) getActivity()).getMatchEntity();
        }
        if (matchDetail != null) {
            showProgress();
            HashMap params = new HashMap();
            params.put("video_type",videoType);
            HttpUtils.get(ApiUrls.videoStatsUrlPrefix + matchDetail.getId(), params,
                    new Callback.CommonCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleVisitorResponse((String) o);
                        }

                        public void handleVisitorResponse(String result) {
                            LogOut.debug("getVisitorList=" + result);
                            if (StringUtil.isNotEmpty(result)) {
                                handleVisitorJson(result);
                            } else {
                                showVisitorsEmpty();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            // Shows the network state to the user, then falls back to the empty
                            // viewer display.
                            NetworkUtils3.checkNetwork(getActivity());
                            showVisitorsEmpty();
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * The likes are bound for any response with code 1, but the viewer list only in the live and
     * recorded states (1, 4, 5). The legal flag routes every other case, including bad JSON or
     * another code, to the zero-viewer display.
     */
    private void handleVisitorJson(String result) {
        boolean legal = false;
        if (StringUtil.isNotEmpty(result)) {
            Type type = new TypeToken<HttpRespObjectEntity<VisitorBean>>() {
            }.getType();
            HttpRespObjectEntity<VisitorBean> entity = GsonUtils.fromJson2(result, type);
            if (entity != null && entity.getCode() == 1) {
                visitor = entity.getData();
                bindLikes(visitor);

                if (matchState == 4 || matchState == 5 || matchState == 1) {
                    legal = true;
                    showViewers(visitor);
                }
            }
        }
        if (!legal) {
            showVisitorsEmpty();
        }
    }

    private void showVisitorsEmpty() {
        setViewerCountText("0");
        visitorsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Keeps the server count in likeCount so likeMatch can show +1 and restore it on failure. For
     * a logged-in user it scans the liked users for their id and stops at the first match, setting
     * the filled icon and isLiked; if there is no match the icon is left as it is.
     */
    private void bindLikes(VisitorBean visitor) {
        likeCount = visitor.getLikes();
        likesText.setText(NetworkUtils2.formatCount(visitor.getLikes()));
        if (UserUtils.isLogin(getActivity()) && !StringUtil.isEmpty(UserUtils.getUserId(getActivity()))) {
            for (UserBean user : visitor.getLikedUsers()) {
                if (UserUtils.getUserId(getActivity()).equals(user.getUserId())) {
                    likeIcon.setImageDrawable(likedIcon);
                    isLiked = true;
                    return;
                }
            }
        }
    }

    /**
     * The adapter is created on the first call and reused after that. With 9 viewers, the first 6
     * are kept and a placeholder user whose avatar URI is "moreimage" is added, giving 7 cells.
     * With none, the list is hidden and the adapter gets null.
     */
    private void showViewers(VisitorBean visitor) {
        visitorLayout.setVisibility(View.VISIBLE);
        setViewerCountText(String.valueOf(visitor.getViews()));
        if (visitorAdapter == null) {
            visitorAdapter=new ViewersAdapter(getActivity(), ViewersAdapter.ViewerStyle.NO_NAME);
            visitorsRecyclerView.setAdapter(visitorAdapter);
            visitorsRecyclerView.setHasFixedSize(true);
        }
        List<UserBean> viewers = visitor.getViewedUsers();
        if (viewers == null || viewers.size() <= 0) {
            visitorsRecyclerView.setVisibility(View.GONE);
            visitorAdapter.setData(null,matchDetail.getId(),videoType,2);
        } else if (viewers.size() > visitorAvatarLimit) {
            viewers = viewers.subList(0, visitorAvatarLimit);
            UserBean userBean = new UserBean();
            userBean.setAvatarUri("moreimage");
            viewers.add(userBean);
        }

        visitorAdapter.setData(viewers,matchDetail.getId(),videoType,2);
    }

    /**
     * Builds "共" + count + suffix and styles only the number: the spans run from index 1 to
     * count.length() + 1. For count "128" that is [1, 4). The suffix wording depends on whether
     * the match is live (state 1). The application instance is used for color and size when the
     * fragment is detached.
     */
    private void setViewerCountText(String count) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        ForegroundColorSpan greenSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity() == null ? App.instance : getActivity(), R.color.learning_detail_viewer_count));
        AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(DensityUtils.dip2px(getActivity() == null ? App.instance : getActivity(), 17.0F));

        spannableStringBuilder.append("共");
        spannableStringBuilder.append(String.valueOf(count));
        spannableStringBuilder.append(matchState==1?"人同时观看比赛":"人观看了比赛");
        spannableStringBuilder.setSpan(greenSpan, 1, count.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(largeSpan, 1, count.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        visitorsText.setText(spannableStringBuilder);
    }

    /**
     * Runs only for a logged-in user (otherwise a login prompt is shown) who has not liked the
     * match yet. With likeCount 10, the label shows 11 at once and goes back to 10 unless the
     * server confirms. likeCount itself is not changed. Any videoType other than LIVE is sent as
     * VOD.
     */
    private void likeMatch() {
        if (UserUtils.isLoginOrPrompt(getActivity(), true) && !isLiked) {
            // Optimistic update, reverted in onFinished if the request fails
            likeIcon.setImageDrawable(likedIcon);
            likesText.setText(NetworkUtils2.formatCount(likeCount + 1));

            StatsModel model = new StatsModel();
            model.setUser_id(UserCenterPrefs.getInstance(getActivity()).getUserId());
            model.setStats_type("LIKE");
            model.setVideo_type("LIVE".equals(videoType) ? "LIVE" : "VOD");
            model.setVideo_id(matchId);

            HttpUtils.post(ApiUrls.videoStatsUrlPrefix + matchId, null, GsonUtils.toJson2(model), new Callback.CommonCallback() {
                // A per-request flag. Only a code-1 response sets it, so onFinished restores the
                // icon and count after errors, cancellation, another code or unparsable JSON.
                boolean liked = false;

                @Override
                public void onSuccess(Object result) {
                    handleLikeResponse((String) result);
                }

                public void handleLikeResponse(String result) {
                    if (StringUtil.isNotEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // A missing "code" field throws JSONException, which is caught here,
                            // so liked stays false.
                            int code = obj.getInt("code");
                            if (code == 1) {
                                liked = true;
                                isLiked = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    NetworkUtils3.checkNetwork(getActivity());
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    if (!liked) {
                        likeIcon.setImageDrawable(unlikedIcon);
                        likesText.setText(NetworkUtils2.formatCount(likeCount));
                        UITools.showToast(getActivity(), "点赞失败");
                    }
                }
            });
        }
    }

    /**
     * Gives the activity's handler a message with what 2 for a live stream and 1 for anything
     * else, plus the video id and match name under the keys "videoId" and "resourceName".
     */
    private void playVideo(String videoId, String matchName, String videoType) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("resourceName", matchName);
        Message message = Message.obtain();
        message.what = "LIVE".equals(videoType) ? 2 : 1;
        message.setData(bundle);
        ((MatchDetailActivity) getActivity()).handler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        // Releases the like drawables loaded in loadArguments.
        super.onDestroy();
        unlikedIcon = null;
        likedIcon = null;
    }
}
