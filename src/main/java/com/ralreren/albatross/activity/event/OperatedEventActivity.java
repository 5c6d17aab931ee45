/*
 * Shows an event's detail page: poster, title and description in a header area, two EventFragment
 * pages (newest and hottest) in a pager, and a join button. loadActivityInfo fetches the event,
 * and showData fills the views and stores cover, title and media type. From the response code and
 * start and expire times, showData also decides whether joining is allowed. Joining checks login
 * and storage permission, opens a photo or video picker and forwards the picked files to the
 * publish screen. Touches reach SwipeHelper through TouchCallbackLayout, and its drag callbacks
 * slide the header and pager together so the header collapses or expands.
 */
package com.ralreren.albatross.activity.event;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.widget.swipe.SwipeCallback;
import com.ralreren.albatross.widget.swipe.SwipeHelper;
import com.ralreren.albatross.widget.swipe.TouchFilter;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.event.TouchCallbackLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.fragment.event.EventFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.UserUtils;
import com.ralreren.albatross.utils.picker.PhotoPicker;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * Serves as its own click listener, as SwipeHelper's callback and drag listener and as
 * TouchCallbackLayout's touch listener, so every header gesture is routed through the methods
 * below.
 */
public class OperatedEventActivity extends BaseActivity implements View.OnClickListener,SwipeCallback,SwipeHelper.DragListener,TouchCallbackLayout.TouchEventListener{

    private TouchCallbackLayout touchLayout;
    private SimpleDraweeView poster;
    private RelativeLayout infoLayout;
    private TextView titleView;
    private String title;
    private TextView desView;
    private View headerLayout;
    private TextView newestTab;
    private TextView hottestTab;
    private ViewPager viewPager;
    private EventPagerAdapter pagerAdapter;
    private Button joinButton;

    /**
     * Pixel values read once in handleArguments. touchSlop decides whether a finished drag counts
     * as a deliberate up or down move. headerHeight is the header's full travel, so its
     * translation stays between -headerHeight and 0.
     */
    private int touchSlop;
    private int tabsHeight;
    private int headerHeight;

    private SwipeHelper touchHelper;

    /**
     * Guards enableScrollTransition so the pager offset and touch listener are set up only once.
     */
    private boolean initialized = false;

    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Touch filters that pages register during drags, keyed by the order they report;
     * shouldIntercept looks up the entry for the pager's current item.
     */
    private SparseArrayCompat<TouchFilter> touchTargets = new SparseArrayCompat<>();
    /**
     * Last picker result, also handed back to the picker as the preselection on the next pick.
     */
    private ArrayList<String> selectedFiles;
    /**
     * Set true only by showData, when the event is running or already joined and not expired; read
     * through isJoinable.
     */
    private boolean joinable = false;

    public String getActivityId() {
        return activityId;
    }

    public boolean isJoinable() {
        return joinable;
    }

    private String activityId;
    private String activityType;

    /**
     * Defaults to IMAGE, so the join button opens the image picker until showData supplies the
     * event's own type. A type other than IMAGE or VIDEO makes a join tap do nothing.
     */
    private String lifeshowType = "IMAGE";
    /**
     * Handed to goToLifeShow when the info block is tapped.
     */
    private String editorType;
    /**
     * Stays null until showData runs, so a share made before data arrives sends a null cover and
     * title.
     */
    private String coverUrl;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; while registered, matching events reach
        // onActivityUpdate and onLogin on the main thread.
        EventBus.getDefault().register(this);

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        tabsHeight = getResources().getDimensionPixelSize(R.dimen.tabs_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        touchHelper = new SwipeHelper(this, this);
        // The id ends the detail request URL and is used for sharing and publishing; the type is
        // sent as the request's type parameter.
        activityId = getIntent().getExtras().getString("activityID");
        activityType = getIntent().getExtras().getString("activityType");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_operatedevent;
    }

    @Override
    public void initViews() {
        touchLayout = (TouchCallbackLayout) findViewById(R.id.layout_touchcallback);
        poster = (SimpleDraweeView) findViewById(R.id.poster);
        infoLayout = (RelativeLayout) findViewById(R.id.layout_info);
        titleView = (TextView) findViewById(R.id.title);
        desView = (TextView) findViewById(R.id.des);
        newestTab = (TextView) findViewById(R.id.tv_newest);
        hottestTab = (TextView) findViewById(R.id.tv_hottest);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        headerLayout = findViewById(R.id.layout_header);
        joinButton = (Button) findViewById(R.id.btn_join);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText(getString(R.string.title_event));
        setRightImageResource(R.drawable.ic_share);
        pagerAdapter = new EventPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager starts half a header height down. enableScrollTransition later moves it to the
        // full header height when gestures are switched on.
        ViewCompat.setTranslationY(viewPager, headerHeight / 2);
        loadActivityInfo();
    }

    @Override
    public void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the newest tab and page 1 the hottest. The selected tab's text takes
                // the selected colour, and each switch logs its own analytics event.
                switch (i){
                    case 0:
                        newestTab.setTextColor(getResources().getColor(R.color.tab_selected));
                        hottestTab.setTextColor(getResources().getColor(R.color.tab_unselected));
                        AnalyticsUtil.trackEvent("app::activity::latest" );
                        break;
                    case 1:
                        newestTab.setTextColor(getResources().getColor(R.color.tab_unselected));
                        hottestTab.setTextColor(getResources().getColor(R.color.tab_selected));
                        AnalyticsUtil.trackEvent("app::activity::hottest" );
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        newestTab.setOnClickListener(this);
        hottestTab.setOnClickListener(this);
    }

    @Override
    protected void onRightClick() {
        // Sharing needs the network and a non-empty event id; title and coverUrl are whatever
        // showData last stored.
        if (NetworkUtils2.isNetworkUnavailable(this)) {
            return;
        }
        if(StringUtil.isEmpty(activityId)){
            Toast.makeText(this, "数据不全，暂不能分享哦！", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("test", "activityID=" + activityId+";title="+title+";coverUrl="+coverUrl);
        ShareLauncher.shareLifeshow(this, activityId, title,coverUrl, false);
    }

    @Override
    public void onClick(View v){
        // The network check runs before every click, including those passed on to super.onClick,
        // so all taps are ignored while offline.
        if (NetworkUtils2.isNetworkUnavailable(this)) {
            return;
        }
        switch (v.getId()){
            // layout_info gets this listener only inside showData, so tapping the info block
            // before data loads does nothing.
            case R.id.layout_info:
                ActivityNavigator.goToLifeShow(this, activityId, editorType);
                break;
            case R.id.tv_newest:
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_hottest:
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.btn_join:
                // Logged-in users go to the picker matching lifeshowType, and others are sent to
                // the login screen.
                if (UserUtils.isLogin(this)) {
                    if("IMAGE".equals(lifeshowType)){
                        pickImage();
                    } else if("VIDEO".equals(lifeshowType)){
                        pickVideo();
                    }
                } else {
                    ActivityNavigator.goToLogin(this);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void loadActivityInfo() {
        // Each call builds a fresh request. onLogin calls it again, which adds the user_id
        // parameter once the user is logged in.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", activityType);
        if (UserUtils.isLogin(this)) {
            params.put("user_id", UserUtils.getUserId(this));
        }
        HttpUtils.request(ApiUrls.lifeShowDetailUrlPrefix + activityId, params, new Callback.CacheCallback<String>() {
            // hasError stops onFinished from showing data a second time after onError already fell
            // back to the cache. cachedJson holds the newest body seen, first the cached copy and
            // then the network result.
            private boolean hasError = false;
            private String cachedJson = null;

            @Override
            public boolean onCache(String result) {
                // onCacheResult keeps the cached body and returns false, so the network request
                // still goes ahead and the cache serves only as a fallback.
                return onCacheResult(result);
            }

            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public boolean onCacheResult(String result) {
                cachedJson = result;
                return false;
            }

            public void handleResponse(String result) {
                dismissLoading();
                // A null network body keeps the cached text, which onFinished then shows.
                if (result != null) {
                    cachedJson = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.debug("onError = " + ex.toString());
                dismissLoading();
                hasError = true;
                NetworkUtils3.showNetworkError(OperatedEventActivity.this);
                // On failure, the cached body is shown if one arrived, so the page is not left
                // empty.
                if (cachedJson != null) {
                    showData(cachedJson);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
                // showData runs here only when no error happened, with the network body or, if
                // that was null, the cached one.
                if (!hasError) {
                    if (cachedJson != null) {
                        showData(cachedJson);
                    }
                }
            }
        });
    }

    /**
     * Parses the detail body and fills the page. A null parse or null data returns before any
     * field or view changes.
     */
    private void showData(String result){
        LogUtils.debug("~~~~~showData result = " + result);
        HttpRespObjectEntity<CommunityEntity> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommunityEntity>>(){}.getType());
        if(entity == null){
            return;
        }
        CommunityEntity communityEntity = entity.getData();
        if(communityEntity == null){
            return;
        }
        coverUrl = communityEntity.getCoverImageUri();
        title = communityEntity.getTitle();
        editorType = communityEntity.getRichEditorType();
        lifeshowType = communityEntity.getLifeshowType();

        infoLayout.setOnClickListener(this);
        // The cover is requested at 498 by 234 into the poster view.
        ImageConfig config = new ImageConfig.Builder()
                .setUrl(coverUrl)
                .setSize(498, 234)
                .setDraweeView(poster)
                .build();
        ImageLoader2.getInstance().display(this, config);
        titleView.setText(title);
        desView.setText(communityEntity.getDescription());
        // Code 1 is an event not yet joined. Join is wired up only when the start time is past and
        // the expire time is not. Otherwise the button shows expired or not-started text on the
        // inactive background with no listener, so taps do nothing. Codes other than 1 and 2 leave
        // the button as the layout set it.
        if (entity.getCode() == 1) {
            if (DateUtils2.isPast(communityEntity.getStartTime())) {
                if (!DateUtils2.isPast(communityEntity.getExpireTime())) {
                    joinButton.setOnClickListener(this);
                    joinable = true;
                } else {
                    joinButton.setText("已过期");
                    joinButton.setBackgroundResource(R.drawable.operatedevent_join_bg_null);
                }
            } else {
                joinButton.setText("未开始");
                joinButton.setBackgroundResource(R.drawable.operatedevent_join_bg_null);
            }
        } else if (entity.getCode() == 2) {//已参加的活动
            // setJoinedState removes the button's listener, so in this branch joinable only
            // reports the flag to isJoinable callers.
            if (!DateUtils2.isPast(communityEntity.getExpireTime())) {
                joinable = true;
                setJoinedState();
            }
        }
    }

    /**
     * If storage permission is missing it is requested, and a grant brings control back here
     * through onRequestPermissionsResult. With permission, it opens a multi-select picker that
     * offers the camera and allows up to 9 items, under request code 1.
     */
    private void pickImage() {
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 101);
        }
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoPicker picker = PhotoPicker.getInstance();
            picker.setShowCamera(true);
            picker.setMaxCount(9);
            picker.setMultiMode();
            picker.setSelected(selectedFiles);
            picker.start(this, 1);
        }
    }

    /**
     * Same permission flow as pickImage, but a single-item video picker under request code 2.
     */
    private void pickVideo() {
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 101);
        }
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoPicker picker = PhotoPicker.getInstance();
            picker.setShowCamera(true);
            picker.setSingleMode();
            picker.setVideoMode(true);
            picker.setSelected(selectedFiles);
            picker.start(this, 2);
        }
    }

    private boolean hasPermission(String permission) {
        // From Android M on, the activity's own runtime check is used; older versions go through
        // the support PermissionChecker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void requestPermission(String permission, int requestCode) {
        // Below Android M nothing is requested, since there permissions are granted at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(permission)) {
                requestPermissions(new String[]{permission}, requestCode);
            } else {
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // 101 is the storage request code. A grant retries the pick for the current
                // lifeshowType, while a denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if("IMAGE".equals(lifeshowType)){
                        pickImage();
                    } else if("VIDEO".equals(lifeshowType)){
                        pickVideo();
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves selectedFiles as it was. Request
        // code 1 sends the files to publish with type 5 and code 2 with type 6; a missing
        // select_result list shows a failure toast instead.
        if (resultCode == RESULT_OK) {
            selectedFiles = data.getStringArrayListExtra("select_result");
            if (selectedFiles != null) {
                switch (requestCode) {
                    case 1:
                        ActivityNavigator.goToPublish(this, activityId, 5, selectedFiles);
                        break;
                    case 2:
                        LogUtils.debug("ActivitiesActivity onActivityResult REQUEST_VIDEO = " + selectedFiles);
                        ActivityNavigator.goToPublish(this, activityId, 6, selectedFiles);
                        break;
                }
            } else {
                Toast.makeText(this, "选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives an ActivitiesEntity on the main thread. It marks the user as joined, switches to
     * the newest page and adds the entity to that page's fragment. The fragment is found by
     * FragmentPagerAdapter's tag "android:switcher:<pager id>:<position>".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityUpdate(ActivitiesEntity entity) {
        LogUtils.debug("~~~~~~~ onActivityUpdate");
        setJoinedState();
        if(pagerAdapter != null){
            viewPager.setCurrentItem(0);
            ((EventFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).addNewMoment(entity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserBean user) {
        LogUtils.debug("~~~~~~~ onLogin");
        loadActivityInfo();
        ((EventFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).fetchActivities();
        ((EventFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1")).fetchActivities();
    }

    @Override
    public boolean interceptEvent(MotionEvent ev) {
        // Delegates to SwipeHelper, handing it the combined tab and header height along with the
        // event.
        return touchHelper.interceptTouchEvent(ev, tabsHeight + headerHeight);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        return touchHelper.onTouchEvent(ev);
    }

    @Override
    public boolean shouldIntercept(MotionEvent event) {
        // Intercepts only when the current page has registered a filter and that filter accepts
        // the event.
        TouchFilter filter = this.touchTargets.get(viewPager.getCurrentItem());
        return filter != null && filter.filterTouch(event);
    }

    @Override
    public void onDragStart(float y) {
    }

    /**
     * Moves header and pager together by the drag delta, keeping the pager headerHeight below the
     * header. With headerHeight 300, translation -100 and delta -50, the header goes to -150 and
     * the pager to 150. Past 0 or -300 the header snaps fully open or closed with zero duration.
     */
    @Override
    public void onDragMove(float y, float delta) {
        float offsetY = ViewCompat.getTranslationY(headerLayout) + delta;
        if (offsetY >= 0f) {
            expandHeader(0);
        } else if (offsetY <= -headerHeight) {
            collapseHeader(0);
        } else {
            ViewCompat.animate(headerLayout).translationY(offsetY).setDuration(0).start();
            ViewCompat.animate(viewPager).translationY(offsetY + headerHeight).setDuration(0).start();
        }
    }

    @Override
    public void onDragEnd(boolean hasVelocity, float velocity) {
        // A header already fully open (0) or fully closed (-headerHeight) needs no settling.
        float header = ViewCompat.getTranslationY(headerLayout);
        if (header == 0 || header == -headerHeight) {
            return;
        }
        // startY minus lastY is the net drag, negative for a downward move. A move beyond
        // touchSlop picks the direction. Otherwise the nearer end wins: with headerHeight 300, a
        // header at -120 lies above -150 and expands.
        if (touchHelper.getStartY() - touchHelper.getLastY() < -touchSlop) {
            expandHeader(computeDuration(true, header, hasVelocity, velocity));
        } else if (touchHelper.getStartY() - touchHelper.getLastY() > touchSlop) {
            collapseHeader(computeDuration(false, header, hasVelocity, velocity));
        } else if (header > -headerHeight / 2f) {
            expandHeader(computeDuration(true, header, hasVelocity, velocity));
        } else {
            collapseHeader(computeDuration(false, header, hasVelocity, velocity));
        }
    }

    // Remaining header distance divided by the fling speed, capped at 300 ms
    private long computeDuration(boolean down, float header, boolean hasVelocity, float velocity) {
        // Without a fling velocity the 300 ms cap is used. Otherwise the velocity is treated as
        // pixels per second and divided by 1000 to get pixels per millisecond, and the quotient is
        // scaled by 1.5. For example, with down false, header -100 and velocity 2000, 100 / 2 *
        // 1.5 gives 75 ms. A zero velocity gives an infinite quotient, which the cap turns into
        // 300.
        if (!hasVelocity) {
            return 300L;
        }
        long duration = (long) ((down ? Math.abs(headerHeight) - Math.abs(header) : Math.abs(header)) / (Math.abs(velocity) / 1000) * 1.5f);
        return duration > 300L ? 300L : duration;
    }

    private void collapseHeader(long duration) {
        // Collapsed means header at -headerHeight and pager at 0; the helper's reversed flag is
        // cleared to match.
        ViewCompat.animate(headerLayout).translationY(-headerHeight).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        touchHelper.setReversed(false);
    }

    private void expandHeader(long duration) {
        // Expanded means header at 0 and pager at headerHeight; the helper's reversed flag is set
        // to match.
        ViewCompat.animate(headerLayout).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(headerHeight).setDuration(duration).setInterpolator(interpolator).start();
        touchHelper.setReversed(true);
    }
    
    /**
     * Removing the listener makes later taps on the join button do nothing.
     */
    public void setJoinedState(){
        joinButton.setText("您已参加此次活动");
        joinButton.setBackgroundResource(R.drawable.operatedevent_join_bg_null);
        joinButton.setOnClickListener(null);
    }

    /**
     * One-time switch that places the pager a full header height down. It also starts routing
     * touches from TouchCallbackLayout to this activity, which turns on the header drag.
     */
    public void enableScrollTransition() {
        if (!initialized) {
            initialized = true;
            ViewCompat.setTranslationY(viewPager, headerHeight);
            touchLayout.setTouchEventListener(this);
        }
    }

    /**
     * Pages register and clear their touch filter around drags; the key is compared with the
     * pager's current item in shouldIntercept.
     */
    @Override
    public void onDragStarted(TouchFilter filter, int order) {
        this.touchTargets.put(order, filter);
    }

    @Override
    public void onDragFinished(TouchFilter filter, int order) {
        this.touchTargets.remove(order);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Two EventFragment pages created by position, titled newest and hottest. The tag lookups in
     * the event handlers depend on FragmentPagerAdapter's default tags for positions 0 and 1.
     */
    private class EventPagerAdapter extends FragmentPagerAdapter {

        EventPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return EventFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = "最新";
                    break;

                case 1:
                    title = "最热";
                    break;
            }
            return title;
        }
    }

}
