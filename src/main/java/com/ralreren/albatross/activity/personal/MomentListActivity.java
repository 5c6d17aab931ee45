/*
 * Shows one user's profile header above a paged list of that user's moments, and lets the viewer
 * follow or unfollow that user and delete moments. onRefresh resets the page counter and starts
 * three independent requests: profile, relation counts and the first moments page. Later pages
 * come through the adapter's load-more callback. pageIndex and dateShown are shared by loadMoments
 * and processMoments, so only the first moment of each day shows its date, even across pages. The
 * adapter is created on the first moments response and carries the profile header as its header
 * view; a follow or unfollow updates the cached user and fan count locally instead of reloading
 * them.
 */
package com.ralreren.albatross.activity.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.personal.MomentListAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.personal.MomentDetailBean;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.entity.user.UserRelationBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

/**
 * The activity is its own refresh and load-more listener, and through BaseActivity its own click
 * listener for the header views.
 */
public class MomentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Target user's id, read from the "mCurrentUserId" extra. It is used in every request URL, and
     * loadUserInfo calls equals on it, so it must be non-null.
     */
    private String userId;
    @BindView(R.id.iv_header)
    SimpleDraweeView ivHeader;
    @BindView(R.id.header_background)
    SimpleDraweeView ivHeaderBg;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_signature)
    TextView tvSignature;
    @BindView(R.id.tv_follow_count)
    TextView tvFollowsCount;
    @BindView(R.id.tv_fans_count)
    TextView tvFansCount;
    @BindView(R.id.iv_medal)
    SimpleDraweeView ivMedal;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.layout_followed)
    LinearLayout layoutFollowed;
    @BindView(R.id.header_cover_view)
    View headerCoverView;
    /**
     * Marker view inside the header. Its on-screen Y drives the fade between the large header and
     * the collapsed top bar in the scroll listener.
     */
    @BindView(R.id.view_location_gone)
    View viewGone;

    /**
     * headerView is inflated in getLayoutId with no parent, and becomes the adapter's header in
     * initRecyclerView.
     */
    private View emptyView, headerView;
    private ImageView backButton;
    private MomentListAdapter adapter;
    /**
     * Taken from the last successful moments response; onLoadMoreRequested reads it to choose
     * between fetching and ending load-more.
     */
    private boolean hasNextPage;
    private AutoSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ACache preferences;
    /**
     * The four topHeader fields form the collapsed bar at the top of the screen, shown as the
     * large header scrolls away.
     */
    private SimpleDraweeView topHeaderView;
    private SimpleDraweeView topHeaderImage;
    private TextView topHeaderNickname;
    private View topHeaderCover;

    /**
     * Zero-based page of the next moments request. It grows only when a page returns at least one
     * moment, and 0 means the response replaces the list and date tracking starts over.
     */
    private int pageIndex = 0;
    /**
     * Day keys already given a visible date. Entries are kept across pages and cleared only when
     * page 0 is processed.
     */
    private HashMap<String, Boolean> dateShown = new HashMap<>();

    private UserBean userBean;
    private UserRelationBean userRelation;
    /**
     * True from the start of a follow or unfollow request until its onFinished. onClick ignores
     * follow taps while it is set, so requests for the same user cannot overlap.
     */
    private boolean followPending = false;
    private boolean isSelf = false;
    private boolean relationPending = false;
    /**
     * Caller's list position from the "pos" extra. -1 means no result is returned when finishing.
     */
    private int position = -1;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        setUseTitleBar(false);
        // A missing extra leaves userId null, which would make loadUserInfo throw.
        userId = getIntent().getStringExtra("mCurrentUserId");
        position = getIntent().getIntExtra("pos",-1);
        preferences = ACache.get(App.instance);
    }

    @Override
    public int getLayoutId() {
        // Inflated here with no parent, so it gets its layout params only when the adapter adds it
        // as a header.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_moment_list_header, null);
        return R.layout.activity_moment_list;
    }


    @Override
    public void initViews() {
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_moment_list);
        backButton = (ImageView) findViewById(R.id.back);
        topHeaderView = (SimpleDraweeView) findViewById(R.id.header_top);
        topHeaderImage = (SimpleDraweeView) findViewById(R.id.top_header_img);
        topHeaderNickname = (TextView) findViewById(R.id.top_header_nickname);
        topHeaderCover = findViewById(R.id.header_top_cover_view);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void initData2(final LayoutInflater inflater) {
        // Binds the header fields before the code below touches ivHeader, ivHeaderBg and
        // headerCoverView.
        ButterKnife.bind(this, headerView);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.autoRefresh();

        // Inflating against the RecyclerView's parent with attachToRoot false gives the view
        // layout params without attaching it, so getLayoutParams below is not null.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_base, (ViewGroup) recyclerView.getParent(), false);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);

        emptyImage.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.image_post));
        emptyText.setText(getString(R.string.empty_activity_personal_moment));
        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        emptyView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) emptyImage.getLayoutParams();
        // This margin is a raw pixel value, while the text margin below is converted from 20 dp.
        ivLp.topMargin = 10;
        ivLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyImage.setLayoutParams(ivLp);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
        layoutParams1.addRule(RelativeLayout.BELOW,R.id.empty_image);
        layoutParams1.topMargin = DensityUtils.dip2px(this, 20.0F);
        emptyText.setLayoutParams(layoutParams1);
        // Shows the default avatar placeholder until loadUserInfo supplies a real avatar URL.
        ImageLoader2.getInstance().display(this,new ImageConfig.Builder().setPlaceholderResId(R.mipmap.comment_user_default).setDraweeView(ivHeader).build());
        // A null URL makes loadBlurImage blur the default avatar resource, so both backgrounds
        // have an image before the profile arrives.
        loadBlurImage(ivHeaderBg, null);
        loadBlurImage(topHeaderView,null);
        // Drawable alpha runs from 0 to 255, so 100 leaves the cover partly transparent over the
        // blurred background.
        headerCoverView.getBackground().setAlpha(100);
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        tvFollow.setOnClickListener(this);
        ivHeader.setOnClickListener(this);
        layoutFollowed.setOnClickListener(this);
        tvFansCount.setOnClickListener(this);
        tvFollowsCount.setOnClickListener(this);
        tvSignature.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 1 comes from openMomentDetail. requestCode 2 returns an edited signature in
        // the "data" extra.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode==1){
                int pos = data.getIntExtra("pos", -1);
                boolean isDeleted = data.getBooleanExtra("isDelete",false);
                // The bounds check guards against a stale position, for example after a refresh
                // has replaced the list.
                if (isDeleted && pos >= 0 && null != adapter && adapter.getData().size() > pos) {
                    MomentDetailBean moment = adapter.getData().get(pos);
                    adapter.remove(pos);
                    // The removed moment may have been the one showing its day's date, so the item
                    // that slides into its index takes over the date. With [A date shown, B same
                    // day hidden], deleting A at 0 moves B to 0 and makes its date visible.
                    if (moment.isDateVisible() && adapter != null && adapter.getData().size() > pos) {
                        adapter.getData().get(pos).setDateVisible(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }else if (requestCode==2){
                LogOut.debug("signature..."+data.getStringExtra("data"));
                tvSignature.setText(data.getStringExtra("data"));
            }
        }

    }

    /**
     * Returns the loaded user and the caller's position only when the screen was opened with a
     * position. userBean may still be null if the profile never loaded.
     */
    protected void finishWithResult() {
        if (position >= 0){
            Intent intent = new Intent();
            intent.putExtra("userInfo", userBean);
            intent.putExtra("pos", position);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (NetworkUtils2.isFastClick(this)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_follow:
                // Following is only possible once the profile has loaded. A user already followed
                // gets a confirmation dialog; otherwise the follow request goes out at once.
                if (userBean != null && !followPending) {
                    if (userBean.isFollow() && !followPending) {
                        confirmUnfollow();
                    } else {
                        toggleFollow();
                    }
                }
                break;
            case R.id.layout_followed:
                if (userBean != null && userBean.isFollow() && !followPending) {
                    confirmUnfollow();
                }
                break;
            case R.id.back:
                finishWithResult();
                break;
            case R.id.iv_header:
                // Previews the profile's avatar. For the viewer's own page without a profile
                // avatar, it falls back to the icon stored in UserCenterPrefs.
                if (userBean != null && StringUtil.isNotEmpty(userBean.getAvatarUri())){
                    ArrayList<String> list = new ArrayList<>();
                    list.add(userBean.getAvatarUri());
                    ActivityNavigator.toImagePreview(this,list);
                }else if (isSelf){
                    ArrayList<String> list = new ArrayList<>();
                    list.add(UserCenterPrefs.getInstance(this).getUserIcon());
                    ActivityNavigator.toImagePreview(this,list);
                }
                break;
            case R.id.tv_signature:
                // Only the logged-in owner of this page can open the signature editor.
                if (isSelf && StringUtil.isNotEmpty(UserCenterPrefs.getInstance(this).getUserId())) {
                    ActivityNavigator.toEditSignature(this);
                }
                break;
            case R.id.tv_follow_count:
                // The lists need a login; isLoginOrPrompt(this, true) returns false when there is
                // none, and that ends the tap.
                if (UserUtils.isLoginOrPrompt(this, true)) {
                    if (isSelf) {
                        // Own page lists the stored user's follows; another user's page uses the
                        // loaded profile's id and needs that profile loaded.
                        ActivityNavigator.toFollowsList(this, UserCenterPrefs.getInstance(this).getUserId(), "我");
                    } else {
                        if (userBean != null && StringUtil.isNotEmpty(userBean.getUserId())) {
                            ActivityNavigator.toFollowsList(this, userBean.getUserId(),"TA");
                        }
                    }
                }
                break;
            case R.id.tv_fans_count:
                if (UserUtils.isLoginOrPrompt(this, true)) {
                    if (isSelf) {
                        ActivityNavigator.toFansList(this, UserCenterPrefs.getInstance(this).getUserId(), "我");
                    } else {
                        if (userBean != null && StringUtil.isNotEmpty(userBean.getUserId())) {
                            ActivityNavigator.toFansList(this, userBean.getUserId(),"TA");
                        }
                    }
                }
                break;
            default:
                // Any other view id goes to the base activity's click handling.
                super.onClick(v);
        }
    }

    /**
     * Idempotent: the null check means only the first call builds the adapter. It is called from
     * both the success and finish paths of loadMoments, so the adapter exists before loadMoreFail
     * or loadMoreComplete is called, even when the request failed.
     */
    private void initRecyclerView() {
        if (null == adapter) {
            adapter = new MomentListAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The profile header scrolls as the first row of the list.
            adapter.addHeaderView(headerView);
            adapter.setLoadMoreView(new CustomLoadMoreView());
            adapter.setOnLoadMoreListener(this);
            adapter.setAutoLoadMoreSize(4);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Before ButterKnife binds the header these fields are null, so early scroll
                    // events do nothing.
                    if (viewGone == null || ivHeaderBg == null){
                        return;
                    }
                    // Fade between the large header and the collapsed top bar as the header scrolls away
                    int viewGoneTop = getScreenY(viewGone) == 0 ? 0 : (getScreenY(viewGone) - NetworkUtils2.getStatusBarHeight(MomentListActivity.this));
                    if (viewGoneTop < 0){
                        viewGoneTop = 0;
                    }
                    // The collapsed bar's avatar and nickname stay hidden while the marker is more
                    // than a third of the blurred background's height below the top. With a 600 px
                    // background that threshold is 200.
                    boolean hasBlurVisible = viewGoneTop - ivHeaderBg.getMeasuredHeight() / 3.0f > 0 ? true : false;
                    // The collapsed bar's blurred background appears once the marker is within 42
                    // dp of the top.
                    topHeaderView.setVisibility(viewGoneTop - DensityUtils.dip2px(MomentListActivity.this, 42.0F) > 0 ? View.GONE : View.VISIBLE);
                    topHeaderImage.setVisibility(hasBlurVisible ? View.GONE : View.VISIBLE);
                    topHeaderNickname.setVisibility(hasBlurVisible ? View.GONE : View.VISIBLE);
                    // INVISIBLE keeps the avatar and nickname in the layout, so the header's size
                    // does not change as they hide.
                    ivHeader.setVisibility(viewGoneTop > 0  ? View.VISIBLE : View.INVISIBLE);
                    tvNickName.setVisibility(viewGoneTop > 0  ? View.VISIBLE : View.INVISIBLE);
                    ivMedal.setVisibility(viewGoneTop > 0  ? View.VISIBLE : View.GONE);

                    float alpha = (viewGoneTop - ivHeaderBg.getMeasuredHeight() / 3.0f) / ((ivHeaderBg.getMeasuredHeight() * 2) / 3.0f);
                    // alpha2 fades the large header in proportion to the marker's distance. alpha1
                    // is max(1/3 − alpha2, 0), and times 3 it runs from 1 at the top to 0 once the
                    // marker is a third of the way down. With a 600 px background and the marker
                    // at 100 px, alpha2 ≈ 0.17 and the collapsed bar's alpha is about 0.5.
                    float alpha2 = viewGoneTop * 1.0f / ivHeaderBg.getMeasuredHeight();
                    float alpha1 = 0.33333334f - alpha2 > 0 ? 0.33333334f - alpha2 : 0.0f;
                    ivHeader.setAlpha(alpha2);
                    tvNickName.setAlpha(alpha2);
                    ivMedal.setAlpha(alpha2);
                    topHeaderNickname.setAlpha(3 * alpha1);
                    topHeaderImage.setAlpha(3 * alpha1);
                }
            });
        }
    }

    /**
     * Returns the view's Y on screen, or 0 for a null view because the array starts zeroed.
     */
    private int getScreenY(View view){
        int[] location = new int[2];
        if (view != null){
            view.getLocationOnScreen(location);
        }
        return location[1];
    }

    /**
     * Request code 1 lets onActivityResult remove the moment at this position if the detail screen
     * reports a deletion.
     */
    public void openMomentDetail(String momentId,int position){
        Intent intent = new Intent(this,MomentDetailActivity.class);
        intent.putExtra("momentId",momentId);
        intent.putExtra("pos",position);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches the profile and counts when returning to the screen, for example after
        // editing the signature. It skips this while a refresh is running, since onRefresh already
        // sends the same requests.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            loadUserInfo();
            loadUserRelation();
        }
    }

    @Override
    public void onRefresh() {
        // Must come before loadMoments so the request asks for page 0, and the response replaces
        // the list and clears date tracking.
        resetPaging();
        loadUserInfo();
        loadUserRelation();
        loadMoments();
    }

    private void resetPaging() {
        pageIndex = 0;
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is off while a load-more is pending so the two cannot both reset and
        // advance the page. It is turned back on when the request completes, or at once when
        // there is no further page.
        refreshLayout.setEnabled(false);
        // The check runs 100 ms later on the UI thread, through the RecyclerView's handler.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNextPage) {
                    loadMoments();
                } else {
                    // With no next page, the adapter shows its end state and no request is sent.
                    adapter.loadMoreEnd();
                    refreshLayout.setEnabled(true);
                }
            }
        }, 100);
    }

    @SuppressWarnings("deprecation")
    private void loadMoments() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("page", String.valueOf(pageIndex));
        // Pages are fixed at 20 moments; the server's hasNext flag, not the page size, decides
        // whether more exist.
        map.put("size", String.valueOf(20));
        HttpUtils.get(ApiUrls.userHomeMomentsUrl, map, new Callback.CommonCallback<String>() {
            // Set only by onError. onFinished, which runs after onSuccess or onError, reads it to
            // tell the adapter whether load-more failed.
            boolean failed = false;
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                initRecyclerView();
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespObjectEntity<CommonEntity<MomentDetailBean>> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<MomentDetailBean>>>() {
                    }.getType());
                    // Only code 1 counts as success. Any other code, or an empty page, leaves the
                    // list and pageIndex unchanged, so a page-0 refresh that returns nothing keeps
                    // the old items.
                    if (entity != null && entity.getCode().intValue() == 1) {
                        List<MomentDetailBean> data = processMoments(entity.getData().getContent());
                        // hasNextPage is updated even when the page holds no moments.
                        hasNextPage = entity.getData().getHasNext();
                        if (data != null && data.size() > 0) {
                            if (pageIndex == 0) {
                                adapter.setNewData(data);
                            } else {
                                adapter.addData(data);
                            }
                            pageIndex++;
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed =true;
                NetworkUtils3.checkNetwork(MomentListActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                initRecyclerView();
                // Stops the spinner and turns pull-to-refresh back on after onLoadMoreRequested
                // disabled it. This runs on success and on failure.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                if (failed) {
                    adapter.loadMoreFail();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Sets each bean's date flag and adapter item type in place, then returns them in server
     * order. A null or empty input gives an empty list.
     */
    private List<MomentDetailBean> processMoments(List<MomentDetailBean> data) {
        // Page 0 starts a new list, so dates seen on an earlier list must not hide dates on this
        // one.
        if (pageIndex == 0) {
            dateShown.clear();
        }
        List<MomentDetailBean> list = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (MomentDetailBean moment : data) {
                moment.setDateVisible(false);
                // Only the first moment of each day shows its date
                if (moment.getPublish_time() != null && moment.getPublish_time().length() >= 10) {
                    // Reads characters 8–9 and 5–6 of publish_time as day and month, which assumes
                    // a year-month-day prefix. The length check above keeps substring in range,
                    // and shorter or null times show no date.
                    String date = String.format("%s/%s", moment.getPublish_time().substring(8, 10), moment.getPublish_time().substring(5, 7));
                    // Missing keys come back null, which counts as not shown yet.
                    if (dateShown.get(date) == null || !dateShown.get(date)) {
                        dateShown.put(date, true);
                        moment.setDateVisible(true);
                    }
                }

                // A null type would throw, since a switch on a null String throws
                // NullPointerException. Types not listed keep whatever item type the bean already
                // had.
                switch (moment.getType()) {
                    case "SHARING":
                        moment.setItemType(1);
                        break;
                    case "TEXT_IMAGE":
                    case "SHORTVIDEO":
                        moment.setItemType(2);
                        break;
                    case "TEXT":
                        moment.setItemType(3);
                        break;
                }
                list.add(moment);
            }
        }
        return list;
    }

    private void loadUserInfo() {
        // isSelf is worked out before the request, so the follow button is hidden on the viewer's
        // own page at once, not after the response.
        isSelf = userId.equals(UserCenterPrefs.getInstance(this).getUserId());
        tvFollow.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        HttpUtils.get(ApiUrls.usersUrlPrefix + userId, null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespObjectEntity<UserBean> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<UserBean>>() {
                    }.getType());
                    // A failed or empty response leaves the header as it was, including the
                    // placeholder avatar and default blur.
                    if (entity != null && entity.getCode().intValue() == 1 && entity.getData() != null) {
                        userBean = entity.getData();
                        loadBlurImage(ivHeaderBg, userBean.getAvatarUri());
                        loadBlurImage(topHeaderView, userBean.getAvatarUri());
                        ivHeader.setImageURI(userBean.getAvatarUri());
                        tvNickName.setText(userBean.getNickname());
                        topHeaderImage.setImageURI(userBean.getAvatarUri());
                        topHeaderNickname.setText(userBean.getNickname());
                        // Uses the user's signature if present; otherwise a default text that
                        // differs between one's own page and another user's.
                        tvSignature.setText(StringUtil.isNotEmpty(userBean.getSignature()) ? userBean.getSignature() : isSelf ? getString(R.string.signature_default_self) : getString(R.string.signature_default_other));
                        // The medal is shown only when it has a thumbnail URL, and it is loaded as
                        // a 20 dp square.
                        boolean hasMedal = userBean.getMedal() != null && !TextUtils.isEmpty(userBean.getMedal().getThumbnailBaseUri());
                        ivMedal.setVisibility(hasMedal ? View.VISIBLE : View.GONE);
                        if (hasMedal) {
                            ImageLoader2.getInstance().display(MomentListActivity.this,new ImageConfig.Builder().setDraweeView(ivMedal).setSquareSize(DensityUtils.dip2px(MomentListActivity.this, 20.0F)).setUrl(userBean.getMedal().getThumbnailBaseUri()).build());
                        }
                        if (isSelf) {
                            Drawable drawable = ContextCompat.getDrawable(MomentListActivity.this,R.drawable.personal_edit_selector);
                            // setCompoundDrawables draws nothing for a drawable without bounds, so
                            // the bounds are set to its intrinsic minimum size first.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                            tvSignature.setCompoundDrawables(null, null, drawable, null);
                            tvSignature.setCompoundDrawablePadding(DensityUtils.dip2px(MomentListActivity.this, 10.0F));
                        } else {
                            // Only other users' pages show relation buttons, and they depend on
                            // the freshly loaded profile.
                            updateFollowButton();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(MomentListActivity.this);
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
     * Friends is checked before follow, so a mutual relation shows the friend-styled button, not
     * the followed layout. A followed user hides tvFollow and shows layoutFollowed, whose tap asks
     * to unfollow; otherwise the plain follow button is shown.
     */
    private void updateFollowButton() {
        if (userBean != null) {
            if (userBean.isFriends()) {
                tvFollow.setText(getString(R.string.relation_friend));
                tvFollow.setVisibility(View.VISIBLE);
                tvFollow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.activity_friend_btn_bg));
                tvFollow.setTextColor(getResources().getColorStateList(R.color.relation_friend_color));
                layoutFollowed.setVisibility(View.GONE);
            } else if (userBean.isFollow()) {
                tvFollow.setText(getString(R.string.relation_followed));
                tvFollow.setVisibility(View.GONE);
                layoutFollowed.setVisibility(View.VISIBLE);
            } else {
                tvFollow.setText(getString(R.string.relation_un_follow));
                tvFollow.setVisibility(View.VISIBLE);
                tvFollow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.activity_un_follow_btn_bg));
                tvFollow.setTextColor(getResources().getColorStateList(R.color.relation_normal_color));
                layoutFollowed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a Fresco request with a blur postprocessor of radius 2. It uses the URL when one is
     * given, else the default avatar resource. Passing the old controller lets Fresco reuse it
     * when the image changes.
     */
    private void loadBlurImage(SimpleDraweeView imageView, String url) {
        ImageRequest request = (StringUtil.isNotEmpty(url) ? ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)) : ImageRequestBuilder.newBuilderWithResourceId(R.mipmap.comment_user_default))
                .setPostprocessor(new BlurPostprocessor(this, 2)).build();
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .build());
    }

    private void loadUserRelation() {
        HttpUtils.get(ApiUrls.relationsUrlPrefix + userId, null, new Callback.CommonCallback<String>() {
            // Starts true and is cleared only by a code-1 response, so onFinished shows zero
            // counts after an error, an empty body or a failure code.
            boolean failed = true;
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespObjectEntity<UserRelationBean> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<UserRelationBean>>() {
                    }.getType());
                    if (entity != null && entity.getCode().intValue() == 1) {
                        failed = false;
                        // Cached so sendFollowRequest can change the fan count locally after a
                        // follow or unfollow.
                        userRelation = entity.getData();
                        showRelationCounts(entity.getData());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.checkNetwork(MomentListActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (failed) {
                    showRelationCounts(null);
                }
            }
        });
    }

    /**
     * Counts of zero or below, or a null bean, show as 0 with the count suffix; a count of 5 shows
     * 5 with the suffix.
     */
    private void showRelationCounts(UserRelationBean relationBean) {
        if (relationBean != null) {
            tvFansCount.setText(relationBean.getUser_fan_count() > 0 ? (relationBean.getUser_fan_count() + "人") : "0人");
            tvFollowsCount.setText(relationBean.getUser_follow_count() > 0 ? (relationBean.getUser_follow_count() + "人") : "0人");
        } else {
            tvFansCount.setText("0人");
            tvFollowsCount.setText("0人");
        }
    }

    /**
     * The moment is deleted only after the user confirms; cancelling leaves it in place.
     */
    public void confirmDeleteMoment(final MomentListAdapter adapter,final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.dialog_moment_delete_message));
        dialog.setOkText(getString(R.string.confirm));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                deleteMoment(adapter,position);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void deleteMoment(final MomentListAdapter adapter,final int position) {
        // The moment's id is read at send time, and the same position is removed when the response
        // arrives.
        HttpUtils.request(HttpMethod.DELETE, ApiUrls.momentStatsUrlPrefix + adapter.getData().get(position).getId(), null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                // Any successful HTTP response removes the item without parsing the body. The date
                // then moves to the next item at that index, as in onActivityResult.
                MomentDetailBean bean = adapter.getData().get(position);
                adapter.remove(position);
                if (bean.isDateVisible() && adapter.getData() != null && adapter.getData().size() > position) {
                    adapter.getData().get(position).setDateVisible(true);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure toast appears only when checkNetwork returns true.
                if (NetworkUtils3.checkNetwork(MomentListActivity.this)){
                    ToastUtils.show(MomentListActivity.this,"删除失败,请重试");
                }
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
     * Always sends a follow; unfollowing goes through confirmUnfollow.
     */
    private void toggleFollow() {
        sendFollowRequest(false, userId);
    }


    private void confirmUnfollow() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.relation_un_follow_tips));
        dialog.setOkText(getString(R.string.confirm));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                sendFollowRequest(true, userId);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void sendFollowRequest(final boolean isUnFollow, String targetId) {
        // Nothing is sent without a login, and the pending flags are set only when a request
        // actually goes out. Unfollow uses PUT on the unfollow URL and follow uses POST on the
        // follow URL, each with the target id appended.
        if (UserUtils.isLoginOrPrompt(this, true)) {
            relationPending = true;
            followPending = true;
            String url = isUnFollow ? ApiUrls.unfollowUrlPrefix : ApiUrls.followUrlPrefix;
            HttpUtils.request(isUnFollow ? HttpMethod.PUT : HttpMethod.POST, url + targetId, null, new Callback.CommonCallback<String>() {
                boolean failed = true;


                @Override
                public void onSuccess(String result) {
                    handleResponse(result);
                }

                public void handleResponse(String result) {
                    LogOut.debug("doFollow::" + result);
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity<Object> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<Object>>() {
                        }.getType());
                        // A failure code or unparsable body leaves the cached user, counts and
                        // button unchanged.
                        if (entity == null || entity.getCode().intValue() != 1) {
                            return;
                        }
                        failed = false;
                        // Toggle the follow state while keeping whether the other user follows back
                        switch (userBean.getRelation_with_logined_user()) {
                            case -1:
                                userBean.setRelation_with_logined_user(0);
                                break;
                            case 0:
                                userBean.setRelation_with_logined_user(-1);
                                break;
                            case 1:
                                userBean.setRelation_with_logined_user(2);
                                break;
                            case 2:
                                userBean.setRelation_with_logined_user(1);
                                break;
                        }
                        // Adjusts the cached fan count by one instead of reloading it; a follow
                        // turns 5 into 6. The count is skipped when the relation never loaded or
                        // is negative.
                        if (userRelation != null && userRelation.getUser_fan_count() >= 0) {
                            userRelation.setUser_fan_count(isUnFollow ? userRelation.getUser_fan_count() - 1 : userRelation.getUser_fan_count() + 1);
                        }
                        showRelationCounts(userRelation);
                        // Redraws the button from the relation code just toggled above.
                        updateFollowButton();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogOut.debug("" + ex);
                    NetworkUtils3.checkNetwork(MomentListActivity.this);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Cleared in onFinished so a new follow tap works again after success, failure
                    // or cancellation.
                    followPending = false;
                    relationPending = false;
                }
            });
        }
    }
}
