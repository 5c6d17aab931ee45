/*
 * Shows one campaign screen. It loads the campaign detail (cached copy first, then network) and
 * fills the header with poster, title and description. It also sets the join button from the
 * response code and the start and expire times. Below a sliding header, a ViewPager holds two
 * ActivitiesFragment tabs, newest and hottest. Touches from TouchCallbackLayout go either to
 * HeaderScrollHelper, which moves the header through onHeaderScroll and onHeaderRelease, or to the
 * TouchHandler the current page registered. Joining needs login, then storage permission, then up
 * to nine picked images, which are passed to the publish screen. EventBus registration in
 * initData2 is paired with unregistration in onDestroy.
 */
package com.ralreren.albatross.activity.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.scroll.header.HeaderDragListener;
import com.ralreren.albatross.scroll.header.HeaderScrollHelper;
import com.ralreren.albatross.scroll.header.TouchHandler;
import com.ralreren.albatross.custom.activities.EllipsizedTextView;
import com.ralreren.albatross.custom.activities.TouchCallbackLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.entity.community.ContentEntity;
import com.ralreren.albatross.entity.user.UserEntity;
import com.ralreren.albatross.fragment.activities.ActivitiesFragment;
import com.ralreren.albatross.share.ShareHelper;
import com.ralreren.albatross.utils.ClickUtils;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.image.loader.DisplayOptions;
import com.ralreren.albatross.utils.image.loader.ImageLoader;
import com.ralreren.albatross.utils.image.picker.ImagePicker;
import com.ralreren.albatross.utils.user.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * 活动界面
 */
public class ActivitiesActivity extends BaseActivity implements View.OnClickListener, HeaderDragListener,
        HeaderScrollHelper.PageTouchListener, TouchCallbackLayout.TouchEventListener {
    private TouchCallbackLayout touchLayout;
    private RelativeLayout infoLayout;
    private SimpleDraweeView posterView;
    private EllipsizedTextView descView;
    private TextView titleView;
    private TextView newestTab;
    private TextView hottestTab;
    private ViewPager viewPager;
    private View headerLayout;
    private Button joinButton;

    /**
     * Minimum finger travel in pixels; onHeaderRelease uses it to tell a deliberate up or down
     * drag from a small one.
     */
    private int touchSlop;
    private int tabsHeight;
    /**
     * Distance the header slides. The header's translationY stays between 0 (expanded) and
     * -headerHeight (collapsed), and the pager sits at the header's offset plus headerHeight.
     */
    private int headerHeight;
    private HeaderScrollHelper scrollHelper;
    /**
     * Guards enableTouchCallback so the pager offset and the touch listener are set up only once.
     */
    private boolean initialized = false;
    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Touch handlers keyed by pager position; dispatchToPage reads only the entry for the current
     * item.
     */
    private SparseArrayCompat<TouchHandler> pageTouchHandlers = new SparseArrayCompat<>();
    /**
     * Set to true only in showData: when the sign-up window is open, or when the user already
     * joined and the campaign has not expired.
     */
    private boolean joinEnabled = false;

    private ActivitiesPagerAdapter pagerAdapter;
    /**
     * Last picker result; it is handed back to the picker so earlier choices appear preselected.
     */
    private ArrayList<String> selectedImages;
    private int activityId;
    private String coverUrl;
    private String title;
    private String richEditorType;
    private String activityType;

    public int getActivityId() {
        return activityId;
    }

    public boolean isJoinEnabled() {
        return joinEnabled;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // Subscribers are onActivityUpdate and onLogin; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        tabsHeight = getResources().getDimensionPixelSize(R.dimen.tabs_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        scrollHelper = new HeaderScrollHelper(this, this);
        // A missing "activityID" extra yields 0, which onRightClick treats as incomplete data and
        // refuses to share.
        activityId = getIntent().getExtras().getInt("activityID");
        activityType = getIntent().getExtras().getString("activityType");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activities;
    }

    @Override
    public void findViews() {
        touchLayout = (TouchCallbackLayout) findViewById(R.id.layout_touchcallback);
        posterView = (SimpleDraweeView) findViewById(R.id.poster);
        infoLayout = (RelativeLayout) findViewById(R.id.layout_info);
        titleView = (TextView) findViewById(R.id.title);
        descView = (EllipsizedTextView) findViewById(R.id.des);
        newestTab = (TextView) findViewById(R.id.tv_newest);
        hottestTab = (TextView) findViewById(R.id.tv_hottest);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        headerLayout = findViewById(R.id.layout_header);
        joinButton = (Button) findViewById(R.id.btn_join);
    }

    @Override
    public void initViews(LayoutInflater mInflater) {
        setTitleImage(R.mipmap.activity_image1);
        setRightIcon(R.mipmap.ic_share_nor);
        pagerAdapter = new ActivitiesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager starts only half a header height down; enableTouchCallback later moves it to
        // the full expanded offset.
        ViewCompat.setTranslationY(viewPager, headerHeight / 2);
        // Called after the adapter is set, so the pager exists before the detail request comes
        // back.
        loadData();
    }

    @Override
    public void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position 0 is the newest tab and 1 the hottest. Each selection recolours both
                // labels and records a statistics event.
                switch (i) {
                    case 0:
                        newestTab.setTextColor(ContextCompat.getColor(ActivitiesActivity.this, R.color.tab_selected));
                        hottestTab.setTextColor(ContextCompat.getColor(ActivitiesActivity.this, R.color.tab_unselected));
                        StatisticsUtils.trackEvent("app::activity::latest");
                        break;
                    case 1:
                        newestTab.setTextColor(ContextCompat.getColor(ActivitiesActivity.this, R.color.tab_unselected));
                        hottestTab.setTextColor(ContextCompat.getColor(ActivitiesActivity.this, R.color.tab_selected));
                        StatisticsUtils.trackEvent("app::activity::hottest");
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
        // Sharing is skipped silently when ShareEnvUtils reports it blocked.
        if (ShareEnvUtils.isShareBlocked(this)) {
            return;
        }
        if (activityId == 0) {
            Toast.makeText(this, "数据不全，暂不能分享哦！", Toast.LENGTH_SHORT).show();
        } else {
            Log.i("test", "activityID=" + activityId + ";title=" + title + ";coverUrl=" + coverUrl);
            ShareHelper.share(this, String.valueOf(activityId), title, coverUrl);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped for every view, including those passed on to the base
        // class.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            // layout_info only gets this listener in showData, so the detail screen opens only
            // after data was parsed.
            case R.id.layout_info:
                RaceRouter.openActivityDetail(this, activityId, richEditorType);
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
            // btn_join gets a listener only while joining is allowed. A logged-out user goes to
            // login, and the later login event reloads this screen.
            case R.id.btn_join:
                if (UserUtils.isLogin(this)) {
                    pickImages();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            // Any other view id, such as title bar buttons, is handled by BaseActivity.
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Fixed two-page adapter. FragmentPagerAdapter calls getItem only when it holds no fragment
     * for a position, so each position gets one ActivitiesFragment built from its index.
     */
    private class ActivitiesPagerAdapter extends FragmentPagerAdapter {

        ActivitiesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ActivitiesFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets an empty title.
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

    /**
     * Requests the detail endpoint with activityId appended. It sends the campaign type always and
     * user_id only when logged in.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", activityType);
        if (UserUtils.isLogin(this)) {
            params.put("user_id", UserUtils.getUserId(this));
        }
        HttpUtils.getWithCache(ApiUrls.ACTIVITY_DETAIL + activityId,
                params, new Callback.CacheCallback() {

                    // hasError stops onFinished from showing data a second time after onError
                    // already did; cachedData holds the newest body seen so far.
                    private boolean hasError = false;
                    private String cachedData = null;

                    @Override
                    public boolean onCache(Object result) {
                        // Keeps the cached body and returns false, which lets the request go on to
                        // the network instead of ending at the cache.
                        return cacheResult((String) result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        saveResult((String) result);
                    }

                    public boolean cacheResult(String result) {
                        cachedData = result;
                        return false;
                    }

                    public void saveResult(String result) {
                        // A null network body leaves the cached body in place, so the cache is
                        // still shown.
                        if (result != null) {
                            cachedData = result;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.d("onError = " + ex.toString());
                        hasError = true;
                        NetworkUtils.showNetError(ActivitiesActivity.this);

                        // On failure the cached body, if any, is still shown after the network
                        // error message; with no cache the screen stays empty.
                        if (cachedData != null) {
                            showData(cachedData);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Normal path: showData runs once at the end with the network body, or
                        // with the cached body when the network returned null.
                        if (!hasError && cachedData != null) {
                            showData(cachedData);
                        }
                    }

                });
    }

    /**
     * Parses the body as a response wrapping ContentEntity. If the parse result or its data is
     * null, the screen is left as it was.
     */
    private void showData(String result) {
        LogUtils.d("~~~~~showData result = " + result);
        TypeToken<HttpRespObjectEntity<ContentEntity>> type = new TypeToken<HttpRespObjectEntity<ContentEntity>>() {
        };
        HttpRespObjectEntity<ContentEntity> objectEntity =
                (HttpRespObjectEntity<ContentEntity>) JsonParser.fromJson(result, type.getType());
        if (objectEntity != null) {
            ContentEntity content = objectEntity.getData();
            if (content != null) {
                coverUrl = content.getCover_image_uri();
                title = content.getTitle();
                richEditorType = content.getRich_editor_type();
                infoLayout.setOnClickListener(this);
                // The poster is requested at 498 by 234 pixels.
                ImageLoader.getInstance().display(this, new DisplayOptions.ImageRequestBuilder().url(coverUrl).size(498, 234).into(posterView).build());
                titleView.setText(title);
                try {
                    // On device models whose name contains one of these substrings, the
                    // ellipsizing view is hidden and the plain backup view shows the description
                    // with "more" always visible. On other models "more" appears only when
                    // onPreDraw returns false.
                    if (!Build.MODEL.contains("Redmi") && !Build.MODEL.contains("x600")
                            && !Build.MODEL.contains("Le X620")) {
                        descView.setText(content.getDescription());
                        if (!descView.onPreDraw()) {
                            findViewById(R.id.more).setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtils.d("~~~~~~Redmi");
                        descView.setVisibility(View.GONE);
                        TextView descviewBackup = (TextView) findViewById(R.id.des_backup);
                        descviewBackup.setText(content.getDescription());
                        descviewBackup.setVisibility(View.VISIBLE);
                        findViewById(R.id.more).setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {
                }

                // Code 1: joining opens only when the start time is past and the expire time is
                // not. Example: a start yesterday and an expiry tomorrow sets the listener and
                // joinEnabled. Otherwise the button shows an expired or not-started label on the
                // inactive background.
                if (objectEntity.getCode() == 1) {
                    if (DateUtils2.isPast(content.getStart_time())) {
                        if (!DateUtils2.isPast(content.getExpire_time())) {//报名期内
                            joinButton.setOnClickListener(this);
                            joinEnabled = true;
                        } else {//已过期
                            joinButton.setText("已过期");
                            joinButton.setBackgroundResource(R.drawable.activities_join_bg_null);
                        }
                    } else {//未开始
                        joinButton.setText("未开始");
                        joinButton.setBackgroundResource(R.drawable.activities_join_bg_null);
                    }
                } else if (objectEntity.getCode() == 2) {//已报名
                    if (!DateUtils2.isPast(content.getExpire_time())) {//未过期
                        joinEnabled = true;
                        updateJoinedState();
                    }
                }
            }
        }
    }

    /**
     * From API 16 on, reading storage needs a runtime grant; request code 101 comes back through
     * onRequestPermissionsResult. With the grant, the picker opens with camera, multi-select, at
     * most 9 images and the previous selection, under request code 1.
     */
    private void pickImages() {
        if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermission("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.permission_rationale), 101);
        } else {
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setShowCamera(true);
            imagePicker.setMaxCount(9);
            imagePicker.setMultiMode();
            imagePicker.setSelected(selectedImages);
            imagePicker.start(this, 1);
        }
    }

    /**
     * When the system says a rationale should be shown, a dialog asks first. Only its confirm
     * button triggers the request, and cancel does nothing.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.permission_refuse)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ActivitiesActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant pickImages runs again and now passes the permission check. A denial or an
        // empty result array does nothing.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImages();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with request code 1 is handled here. The list is read
        // from "select_result", and a null list shows a failure toast instead of opening the
        // publish screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedImages = data.getStringArrayListExtra("select_result");
            if (selectedImages != null) {
                RaceRouter.openPublish(this, activityId, selectedImages);
            } else {
                Toast.makeText(this, "选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the main thread for each posted ActivitiesEntity. It locks the button as joined,
     * switches to the first tab, and adds the new moment there; instantiateItem returns the
     * fragment already held for position 0 or creates it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityUpdate(ActivitiesEntity entity) {
        LogUtils.d("~~~~~~~ onActivityUpdate");
        updateJoinedState();
        if (pagerAdapter != null) {
            viewPager.setCurrentItem(0);
            ((ActivitiesFragment) pagerAdapter.instantiateItem(viewPager, 0)).addNewMoment(entity);
        }
    }

    /**
     * On login, the detail is reloaded so the join state reflects the user, and both tab fragments
     * reload their lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserEntity entity) {
        LogUtils.d("~~~~~~~ onLogin");
        loadData();
        ((ActivitiesFragment) pagerAdapter.instantiateItem(viewPager, 0)).loadActivities();
        ((ActivitiesFragment) pagerAdapter.instantiateItem(viewPager, 1)).loadActivities();
    }

    /**
     * Lets HeaderScrollHelper decide whether to take the touch, passing the combined tabs and
     * header height.
     */
    @Override
    public boolean interceptEvent(MotionEvent event) {
        return scrollHelper.onTouchEvent(event, tabsHeight + headerHeight);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return scrollHelper.onTouchEvent(event);
    }

    /**
     * Touches go only to the current page; with no handler registered for it, the event is
     * reported as unhandled.
     */
    @Override
    public boolean dispatchToPage(MotionEvent originEvent) {
        TouchHandler handler = pageTouchHandlers.get(viewPager.getCurrentItem());
        return handler != null && handler.dispatchTouch(originEvent);
    }

    @Override
    public void onScrollChanged(float finalY) {
    }

    /**
     * Adds the drag delta to the header's current offset and clamps at both ends. Example:
     * headerHeight 300, offset -100 and delta -50 give -150. The header moves to -150 and the
     * pager to 150, with no animation time. A result of 0 or more, or -300 or less, snaps fully
     * through expandHeader or collapseHeader.
     */
    @Override
    public void onHeaderScroll(float distanceX, float distanceY) {
        float y = ViewCompat.getTranslationY(headerLayout);
        y = y + distanceY;

        if (y >= 0) {
            expandHeader(0);
        } else if (y <= -headerHeight) {
            collapseHeader(0);
        } else {
            ViewCompat.animate(headerLayout).translationY(y).setDuration(0).start();
            ViewCompat.animate(viewPager).translationY(y + headerHeight)
                    .setDuration(0).start();
        }
    }

    @Override
    public void onHeaderRelease(boolean hasVelocity, float velocityY) {
        // A header already fully open or fully closed needs no settling animation.
        float y = ViewCompat.getTranslationY(headerLayout);
        if (y == 0 || y == -headerHeight) {
            return;
        }
        // startY minus currentY below -touchSlop means the finger moved down past the slop, so the
        // header opens. Above touchSlop it moved up, so the header closes. A smaller move snaps to
        // the nearer end: with headerHeight 300, an offset of -100 is above -150 and opens.
        if (scrollHelper.getStartY() - scrollHelper.getCurrentY() < -touchSlop) {
            expandHeader(computeAnimDuration(true, y, hasVelocity, velocityY));
        } else if (scrollHelper.getStartY() - scrollHelper.getCurrentY() > touchSlop) {
            collapseHeader(computeAnimDuration(false, y, hasVelocity, velocityY));
        } else {
            if (y > (-headerHeight / 2F)) {
                expandHeader(computeAnimDuration(true, y, hasVelocity, velocityY));
            } else {
                collapseHeader(computeAnimDuration(false, y, hasVelocity, velocityY));
            }
        }
    }

    /**
     * With a fling velocity, the duration is remaining distance divided by speed in pixels per
     * millisecond, times 1.5, capped at 300 ms. Example: headerHeight 300, y -100, expanding at
     * 2000 px/s leaves 200 px at 2 px/ms, which gives 100 ms and then 150 ms. A zero velocity
     * divides to infinity and is capped to 300. Without a velocity the duration is a flat 300 ms.
     */
    private long computeAnimDuration(boolean isExpand, float y,
                                     boolean hasVelocity, float velocityY) {
        long duration;
        if (hasVelocity) {
            float cha;
            if (isExpand) {
                cha = Math.abs(headerHeight) - Math.abs(y);
            } else {
                cha = Math.abs(y);
            }
            duration = (long) ((cha / (Math.abs(velocityY) / 1000)) * 1.5F);
            if (duration > 300) {
                duration = 300;
            }
        } else {
            duration = 300L;
        }
        return duration;
    }

    /**
     * Slides the header fully up and the pager to the top. HeaderScrollHelper touch is switched
     * off here and back on in expandHeader.
     */
    private void collapseHeader(long duration) {
        ViewCompat.animate(headerLayout).translationY(-headerHeight)
                .setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(0)
                .setDuration(duration).setInterpolator(interpolator).start();
        scrollHelper.setTouchEnabled(false);
    }

    private void expandHeader(long duration) {
        ViewCompat.animate(headerLayout).translationY(0)
                .setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(headerHeight)
                .setDuration(duration).setInterpolator(interpolator).start();
        scrollHelper.setTouchEnabled(true);
    }

    /**
     * Removing the listener keeps the joined button from reopening the image picker.
     */
    public void updateJoinedState() {
        joinButton.setText("您已参加此次活动");
        joinButton.setBackgroundResource(R.drawable.activities_join_bg_null);
        joinButton.setOnClickListener(null);
    }

    /**
     * The first call moves the pager from its half offset to the full expanded offset and starts
     * receiving touch callbacks. Later calls do nothing.
     */
    public void enableTouchCallback() {
        if (!initialized) {
            initialized = true;
            ViewCompat.setTranslationY(viewPager, headerHeight);
            touchLayout.setTouchEventListener(this);
        }
    }

    @Override
    public void addTouchHandler(TouchHandler handler, int position) {
        // A later handler for the same position replaces the earlier one.
        pageTouchHandlers.put(position, handler);
    }

    @Override
    public void removeTouchHandler(TouchHandler handler, int position) {
        // Removal goes by position only; the handler argument is not compared.
        pageTouchHandlers.remove(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in initData2 so no further events reach this finished screen.
        EventBus.getDefault().unregister(this);
    }
}
