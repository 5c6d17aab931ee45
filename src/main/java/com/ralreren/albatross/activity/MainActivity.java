/*
 * Runs the app's main screen: a bottom bar of five radio buttons picks one of five fragments,
 * which share one container and are added on first use, then hidden and shown instead of replaced.
 * handleArguments registers for EventBus and creates the fragments, and initData2 starts
 * background setup, opens the home tab, registers the broadcast receiver, starts two
 * logged-in-only fetches and routes the launch intent's data URI. currentTab holds the selected
 * tab code. switchTab, onClick, the receiver and setFloatViewVisible all read or write it.
 * Broadcasts, EventBus events and activity results mostly end up as calls into the community
 * fragment. When the update check reports no update, onFallback runs the launch intent's
 * extras-based jump.
 */
package com.ralreren.albatross.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.activity.community.PublishActivity;
import com.ralreren.albatross.custom.dialog.ChallengeTipsDialog;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.MessageEntity;
import com.ralreren.albatross.entity.medal.MedalEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengesEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.fragment.HomeFragment;
import com.ralreren.albatross.fragment.MatchFragment;
import com.ralreren.albatross.fragment.TeachingFragment;
import com.ralreren.albatross.fragment.community.CommunityFragment;
import com.ralreren.albatross.fragment.personal.PersonalFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.player.media.MediaDatabase;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.services.CommentService;
import com.ralreren.albatross.services.LoginService;
import com.ralreren.albatross.services.MessageService;
import com.ralreren.albatross.services.StartupService;
import com.ralreren.albatross.services.TaskAchievementService;
import com.ralreren.albatross.services.VersionReporter;
import com.ralreren.albatross.services.VideoPlayerInitializer;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.ChannelUtils;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.FileUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.ServiceUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.UpdateManager;
import com.ralreren.albatross.utils.login.SharedPrefs;
import com.ralreren.albatross.utils.login.UserUtils;
import com.ralreren.component.analytics.Analytics;
import com.ralreren.component.analytics.AnalyticsConfigurer;
import com.ralreren.component.analytics.AnalyticsInitializer;
import com.ralreren.component.analytics.provider.AngesAnalyticsProvider;
import com.ralreren.component.analytics.provider.TalkingDataAnalyticsProvider;
import com.letv.tracker2.agnes.Agnes;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

/**
 * Implements UpdateManager.UpdateListener so that onFallback, called by the update check started
 * in initSdkAndAnalytics, can run autoJumpFromExtras.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, UpdateManager.UpdateListener {

    /**
     * Each tab fragment is created once in handleArguments and reused for the life of the
     * activity. switchTab adds it to the container the first time it is selected, and only hides
     * or shows it after that.
     */
    private BaseFragment homeFragment;
    private BaseFragment matchFragment;
    private BaseFragment teachingFragment;
    private BaseFragment communityFragment;
    private BaseFragment personalFragment;

    private LinearLayout bottomSwitchLayout;
    private RadioButton homeRadio;
    private RadioButton competitionRadio;
    private RadioButton learningRadio;
    private RadioButton communityRadio;
    private RadioButton mineRadio;

    /**
     * The fragment now visible in the container. It stays null until the first switchTab call, and
     * that null makes that first call add a fragment without hiding anything.
     */
    private BaseFragment shownFragment;
    private FragmentManager fragmentManager;
    /**
     * The fragment picked by the last switchTab call. onResume compares it with communityFragment
     * to decide whether to refresh the community header tabs.
     */
    private BaseFragment targetFragment;
    /**
     * Tab code using the mapping documented on switchTab: 1 learning, 2 community, 3 match, 4
     * mine, 5 home.
     */
    private short currentTab;

    /**
     * Empty until initSdkAndAnalytics fills them from ChannelUtils. channelId is then read inside
     * the analytics configure callback.
     */
    public String channelId = "";
    public String channelName = "";

    /**
     * The floating publish button. setFloatViewVisible lets it be visible only while currentTab is
     * 2.
     */
    public ImageView floatView;
    /**
     * The first challenge from the latest fetch. It is kept in a field because the dialog's
     * confirm listener reads it later, after handleResponse has returned.
     */
    private TeachingChallengesEntity teachingChallenge;
    private ChallengeTipsDialog challengeDialog;

    /**
     * Turns five action strings into float-button, community header or tab changes. It is
     * registered in initData2 and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("broadcast=" + intent.getAction());
            switch (intent.getAction()) {
                case "com.ralreren.albatross.community_dimiss_floatview":
                    setFloatViewVisible(false);
                    break;
                case "com.ralreren.albatross.community_show_floatview":
                    setFloatViewVisible(true);
                    break;
                case "com.ralreren.albatross.community_tags":
                    selectTagsTab();
                    break;
                case "com.ralreren.albatross.community_news":
                    selectNewsTab();
                    break;
                // switchTab does not touch the radio buttons, so all five buttons are set by hand
                // here.
                case "com.ralreren.albatross.change_to_lexue":
                    switchTab((short) 1);
                    communityRadio.setChecked(false);
                    learningRadio.setChecked(true);
                    competitionRadio.setChecked(false);
                    mineRadio.setChecked(false);
                    homeRadio.setChecked(false);
                    if (teachingFragment != null && teachingFragment.isAdded()) {
                        ((TeachingFragment) teachingFragment).scrollToTagsDelayed();
                    }
                    break;
            }
        }
    };

    /**
     * Always hides the button first, then shows it only on the community tab. For example, with
     * currentTab 4 and visible true, the button ends up GONE. That is why switchTab and onResume
     * can pass true without checking the tab.
     */
    private void setFloatViewVisible(boolean visible) {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            // the float view is only shown on the community tab
            if (currentTab == 2) {
                floatView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void handleArguments(Bundle bundle) {
        // Registration lets the @Subscribe methods below receive events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        // Starting at 5 makes the switchTab(currentTab) call in initData2 open the home tab.
        currentTab = 5;
        // On a fresh instance shownFragment is null. In this branch communityFragment is always
        // recreated, while each of the other four is created only if still null.
        if (shownFragment == null) {
            communityFragment = new CommunityFragment();
            if (teachingFragment == null) {
                teachingFragment = new TeachingFragment();
            }
            if (matchFragment == null) {
                matchFragment = new MatchFragment();
            }
            if (personalFragment == null) {
                personalFragment = new PersonalFragment();
            }
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        LogUtils.verbose("~~~~~into MainActivity = " + System.currentTimeMillis());
        bottomSwitchLayout = (LinearLayout) findViewById(R.id.bottom_switch_lay);
        communityRadio = (RadioButton) findViewById(R.id.rb_community_id);
        learningRadio = (RadioButton) findViewById(R.id.rb_learning_id);
        competitionRadio = (RadioButton) findViewById(R.id.rb_competition_id);
        mineRadio = (RadioButton) findViewById(R.id.rb_mine_id);
        homeRadio = (RadioButton) findViewById(R.id.rb_home_id);
        floatView = (ImageView) findViewById(R.id.iv_floatView);
        // Publishing needs a signed-in user. isLoginOrPrompt is called with true, and only when it
        // returns true does the publish screen open and the analytics event get recorded.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.isLoginOrPrompt(MainActivity.this, true)) {
                    startActivity(new Intent(MainActivity.this, PublishActivity.class));
                    AnalyticsUtil.trackEvent("app::moment_compose::entry");
                }
            }
        });
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // Starts the worker thread for initServices, then runs the SDK and analytics setup on this
        // thread before the tab is shown.
        initBackgroundTasks();

        // Checks the home button to match currentTab, which handleArguments set to 5.
        homeRadio.setChecked(true);
        switchTab(currentTab);
        setLeftVisible(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralreren.albatross.community_news");
        filter.addAction("com.ralreren.albatross.community_tags");
        filter.addAction("com.ralreren.albatross.community_dimiss_floatview");
        filter.addAction("com.ralreren.albatross.community_show_floatview");
        filter.addAction("com.ralreren.albatross.change_to_lexue");
        // Integer.MAX_VALUE gives this receiver the highest priority in the ordered-broadcast
        // order.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(actionReceiver, filter);
        // Both fetches return at once unless UserCenterPrefs reports a logged-in user.
        fetchUserMedals();
        fetchTeachingChallenge();
        // Sends the launch intent's data URI through the same path that onNewIntent uses for later
        // intents.
        handleIntentData(getIntent());
    }

    private void initBackgroundTasks() {
        // initServices runs on a plain thread, so its steps finish at some unknown time after the
        // first tab is on screen.
        new Thread() {
            @Override
            public void run() {
                initServices();
            }
        }.start();

        initSdkAndAnalytics();
    }

    /**
     * Each step has its own try block, so one failing step does not skip the ones after it.
     * FileUtils.loadCache is outside any try, so an exception there ends the thread before the
     * video player setup runs.
     */
    private void initServices() {
        try {
            // 加载用户订阅的比赛
            MatchSubscriptionManager.getInstance().loadSubscriptions(MainActivity.this);
            StartupService.getInstance().start(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置语言及数据源
        try {
            // Sets Locale.CHINA as the JVM default and writes it into the resources configuration,
            // so strings resolved afterwards use that locale.
            Locale locale = Locale.CHINA;
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());

            MediaDatabase.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化畅言sdk
        try {
            CommentService.configure(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            LogOut.debug("Cyan init failed...");
        }

        // 初始化网络服务处理
        try {
            // Network handling gets the activity as its context here, on the background thread.
            NetworkUtils2.init(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 上报版本号
        try {
            VersionReporter.reportVersion(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 加载缓存
        FileUtils.loadCache();

        // 在wifi下初始化云播sdk
        try {
            // Registered on any network: every player needs it for its first play.
            VideoPlayerInitializer.init(App.instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdkAndAnalytics() {
        try {
            // The login SDK is set up first, then onLoginSuccess is called with a null second
            // argument.
            LoginService.initSdk(this);
            LoginService.onLoginSuccess(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* 检查更新 */
        UpdateManager manager = new UpdateManager(MainActivity.this);
        manager.setListener(this);
        manager.checkUpdate();

        // 观察sdk
        try {
            // initAgnes has its own try, so this outer try only matters if the call itself throws.
            initAgnes();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Analytics 统计
        try {
            // Stored in the public fields before Analytics.init, because the configure callback
            // reads channelId from the field.
            channelId = ChannelUtils.getChannelId(MainActivity.this);
            channelName = ChannelUtils.getChannelName(MainActivity.this);
            // Analytics is set up once per process. If a previous instance of this activity
            // already did it, this block does nothing.
            if (!Analytics.isInitialized()) {
                Analytics.init(getApplicationContext(), new AnalyticsInitializer() {
                    @Override
                    public void configure(AnalyticsConfigurer configurer) {
                        // First provider config: the channel, priority 1, the device's unique id
                        // as user id, the app key from ChannelUtils, and debug mode following
                        // LogUtils.DEBUG.
                        configurer.setChannel(channelId)
                                .setPriority(1)
                                .setUserId(DeviceUtils.getDeviceUniqueId(MainActivity.this))
                                .setDebug(LogUtils.DEBUG)
                                .getProviderConfig(new TalkingDataAnalyticsProvider(getApplicationContext()))
                                .setAppId(ChannelUtils.getAppKey(getApplicationContext()));

                        // Second provider config: the same channel, with the channel name passed
                        // as the version value.
                        configurer.setChannel(channelId)
                                .setVersion(ChannelUtils.getChannelName(getApplicationContext()))
                                .setDebug(LogUtils.DEBUG)
                                .getProviderConfig(new AngesAnalyticsProvider(getApplicationContext()))
                                .setAppId("YOUR_APP_ID");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAgnes() {
        try {
            // The tracker gets this activity as its context, and logging is turned on in its
            // config.
            Agnes.getInstance().setContext(this);
            Agnes.getInstance().getConfig().enableLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentData(intent);
    }

    /**
     * A null intent is skipped. A null data URI is still passed to openH5Link, and any exception
     * from the navigation is swallowed.
     */
    private void handleIntentData(Intent intent) {
        if (intent != null) {
            try {
                Uri intentData = intent.getData();
                LogUtils.debug("--------from html5：" + intentData);
                ActivityNavigator.openH5Link(MainActivity.this, intentData);
            } catch (Exception e) {
                //ignore error
            }
        }
    }

    @Override
    public void initListeners() {
        communityRadio.setOnClickListener(this);
        learningRadio.setOnClickListener(this);
        competitionRadio.setOnClickListener(this);
        mineRadio.setOnClickListener(this);
        homeRadio.setOnClickListener(this);

        try {
            // The message service started here is stopped in onDestroy. Failures are ignored in
            // both places.
            ServiceUtils.start(this, MessageService.class, "com.ralreren.albatross.services.MessageService");
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab case runs switchTab only when the tab is not already current, then sets all
        // five radio buttons by hand, since switchTab leaves them alone.
        switch (v.getId()) {
            case R.id.rb_home_id:
                if (5 != currentTab) {
                    switchTab((short) 5);
                    communityRadio.setChecked(false);
                    learningRadio.setChecked(false);
                    competitionRadio.setChecked(false);
                    mineRadio.setChecked(false);
                    homeRadio.setChecked(true);
                }
                break;
            case R.id.rb_community_id:
                // A first tap on community switches tabs and scrolls its page to the top. A repeat
                // tap scrolls to the top and also refreshes with the spinner.
                if (2 != currentTab) {
                    switchTab((short) 2);
                    communityRadio.setChecked(true);
                    learningRadio.setChecked(false);
                    competitionRadio.setChecked(false);
                    mineRadio.setChecked(false);
                    homeRadio.setChecked(false);

                    if (communityFragment != null && communityFragment.isAdded()) {
                        ((CommunityFragment) communityFragment).scrollCurrentPageToTop();
                    }
                } else {
                    if (communityFragment != null && communityFragment.isAdded()) {
                        ((CommunityFragment) communityFragment).scrollCurrentPageToTop();
                        ((CommunityFragment) communityFragment).refreshCurrentPageWithSpinner();
                    }
                }
                // Runs on every community tap, whether it switched tabs or not, to sync the header
                // tabs with the fragment's page.
                try {
                    refreshCommunityTab();
                } catch (Exception e) {
                    //ignore error
                }
                break;
            case R.id.rb_competition_id:
                if (3 != currentTab) {
                    switchTab((short) 3);
                    communityRadio.setChecked(false);
                    learningRadio.setChecked(false);
                    competitionRadio.setChecked(true);
                    mineRadio.setChecked(false);
                    homeRadio.setChecked(false);
                }
                break;
            case R.id.rb_learning_id:
                if (1 != currentTab) {
                    switchTab((short) 1);
                    communityRadio.setChecked(false);
                    learningRadio.setChecked(true);
                    competitionRadio.setChecked(false);
                    mineRadio.setChecked(false);
                    homeRadio.setChecked(false);
                }
                break;
            case R.id.rb_mine_id:
                if (4 != currentTab) {
                    switchTab((short) 4);
                    communityRadio.setChecked(false);
                    learningRadio.setChecked(false);
                    competitionRadio.setChecked(false);
                    mineRadio.setChecked(true);
                    homeRadio.setChecked(false);
                }
                break;
            default:
                // Any other view id goes to BaseActivity's click handling.
                super.onClick(v);
                break;
        }
    }

    /**
     * Selects the header tab that matches the fragment's current page: index 0 selects news, and
     * any other index selects tags.
     */
    private void refreshCommunityTab() {
        if (communityFragment != null) {
            int cnp = ((CommunityFragment) communityFragment).getCurrentPageIndex();
            if (cnp == 0) {
                selectNewsTab();
            } else {
                selectTagsTab();
            }
        }
    }

    /**
     * Tabs: 1 learning, 2 community, 3 match, 4 mine, 5 home.
     */
    private void switchTab(short tab) {
        // Each case picks the fragment, sets up the header and records an analytics event. For
        // example, tab 3 targets matchFragment, shows a yellow middle title from title_main_match
        // and logs the competition event. An unlisted code leaves targetFragment as it was.
        switch (tab) {
            case 3:
                targetFragment = matchFragment;
                setHeaderBarVisible(true);
                showMiddleTitle();
                setRightVisible(false);
                setMiddleTextYellow(getString(R.string.title_main_match));

                AnalyticsUtil.trackEvent("app::competition::home");
                break;
            case 1:
                targetFragment = teachingFragment;
                setHeaderBarVisible(true);
                showMiddleTitle();
                setRightVisible(false);
                setMiddleTextYellow(getString(R.string.title_main_teach));

                AnalyticsUtil.trackEvent("app::teaching::home");
                break;
            case 2:
                targetFragment = communityFragment;
                setHeaderBarVisible(true);
                setRightVisible(false);
                showCommunityTabs();

                AnalyticsUtil.trackEvent("app::community::home");
                if (communityFragment != null && communityFragment.isAdded()) {
                    ((CommunityFragment) communityFragment).scrollCurrentPageToTop();
                }
                break;
            case 4:
                targetFragment = personalFragment;
                ((PersonalFragment) personalFragment).loadRelationCounts();
                setHeaderBarVisible(true);
                showMiddleTitle();
                setRightVisible(false);
                setMiddleTextYellow(getString(R.string.title_main_mine));

                AnalyticsUtil.trackEvent("app::me::home");
                break;
            case 5:
                targetFragment = homeFragment;
                setHeaderBarVisible(true);
                showMiddleTitle();
                setRightVisible(false);
                // The home tab shows an image in the middle of the header instead of a text title.
                setMiddleImageResource(R.mipmap.image_home);
                AnalyticsUtil.trackEvent("app::home::home");
                break;
        }
        // There are three cases. If nothing is shown yet, the target is added. If the target was
        // never added, the current fragment is hidden and the target added. Otherwise one is
        // hidden and the other shown. For example, home is added, community is added after hiding
        // home, and going back to home hides community and shows home.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (shownFragment == null) {
            fragmentTransaction.add(R.id.fragment_lay, targetFragment);
        } else if (!targetFragment.isAdded()) {
            fragmentTransaction.hide(shownFragment);
            fragmentTransaction.add(R.id.fragment_lay, targetFragment);
        } else {
            fragmentTransaction.hide(shownFragment);
            fragmentTransaction.show(targetFragment);
        }
        // commit schedules the transaction, but shownFragment and currentTab are updated right
        // away, so the next call sees the new tab even before the transaction runs.
        fragmentTransaction.commit();
        shownFragment = targetFragment;
        currentTab = tab;

        // Reapplies the float-button rule for the new tab: shown on community, hidden on any other
        // tab.
        setFloatViewVisible(true);
    }

    public void setBottomSwitchHidden(boolean hidden) {
        // The bottom bar is removed from layout with GONE rather than INVISIBLE, so it takes no
        // space while hidden.
        bottomSwitchLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public int getBottomSwitchHeight() {
        // Returns the measured height, which is 0 until the bar has been laid out.
        return bottomSwitchLayout.getHeight();
    }

    /**
     * 从Intent的Extras中自动解析跳转
     */
    private void autoJumpFromExtras() {
        // Reads ad_type and ad_id from getIntent(), which is the launch intent unless setIntent is
        // called. A missing ad_type or an unknown value does nothing, and ad_id is passed even if
        // it is null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String adType = extras.getString("ad_type");
            if (adType != null) {
                LogUtils.info("~~~~~Main autoJumping = " + adType);
                switch (adType) {
                    case "match":
                        ActivityNavigator.goToMatch(MainActivity.this, extras.getString("ad_id"));
                        break;
                    case "teaching":
                        ActivityNavigator.goToTeaching(MainActivity.this, extras.getString("ad_id"));
                        break;
                    case "web":
                        ActivityNavigator.goToWebView(MainActivity.this, "示例应用", extras.getString("ad_id"));
                        break;
                }
            }
        }
    }

    /**
     * Header callback from BaseActivity. It casts communityFragment directly, so that fragment
     * must already exist.
     */
    @Override
    protected void onNewsSelected() {
        ((CommunityFragment) communityFragment).showNewestPage();
    }

    /**
     * Same pattern as onNewsSelected, but for the tags header tab, which shows the follow page.
     */
    @Override
    protected void onTagsSelected() {
        ((CommunityFragment) communityFragment).showFollowPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (communityFragment != null) {
            communityFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 55:
                    try {
                        if (communityFragment != null && communityFragment.isAdded()) {
                            ((CommunityFragment) communityFragment).removeCurrentPageMessageHeader();
                            //通知轮询接口：清除消息数
                            clearCommunityMessages();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sends a DELETE to the notifications URL with type all and the current user id. Every
     * callback body is empty, so the outcome is not acted on.
     */
    private void clearCommunityMessages() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "all");
        params.put("user_id", UserUtils.getUserId(this));
        HttpUtils.request(HttpMethod.DELETE, ApiUrls.notificationsUrl, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            public void handleResponse(String result) {
            }
        });
    }

    /**
     * EventBus delivers on the main thread. The new moment is handed to the community list only if
     * the fragment is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentUpdate(CommunityEntity entity) {
        if (communityFragment != null && communityFragment.isAdded()) {
            ((CommunityFragment) communityFragment).addNewEntity(entity);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageRequest(MessageEntity entity) {
        try {
            if (communityFragment != null && communityFragment.isAdded() && UserUtils.isLogin(this)) {
                ((CommunityFragment) communityFragment).fetchCurrentPageMessageCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserBean user) {
        LogUtils.info("~~~~~~~ onLogin = " + user.getUserId());
        if (communityFragment != null && communityFragment.isAdded()) {
            ((CommunityFragment) communityFragment).loadCurrentPageUserId();
            ((CommunityFragment) communityFragment).scrollCurrentPageToTop();
            ((CommunityFragment) communityFragment).refreshCurrentPageWithSpinner();
        }
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onResume() {
        try {
            // The message count is fetched on resume only while isActive is false, the community
            // fragment is attached and the user is logged in.
            if (!isActive && communityFragment != null && communityFragment.isAdded() && UserUtils.isLogin(this)) {
                ((CommunityFragment) communityFragment).fetchCurrentPageMessageCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //刷新发帖按钮
        setFloatViewVisible(true);
        try {
            // The community header tabs are synced again only when community is the selected tab.
            if (targetFragment == communityFragment) {
                refreshCommunityTab();
            }
        } catch (Exception e) {
            //ignore error
        }
        // Reported on every resume, not just the first launch.
        TaskAchievementService.reportStartup(this);
        super.onResume();
    }

    @Override
    public void onFallback() {
        LogUtils.info("~~~~~noUpdate");
        autoJumpFromExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        // Undoes what setup registered: the message service, the EventBus registration and the
        // broadcast receiver. The receiver unregister is guarded because it throws if the receiver
        // is not registered.
        super.onDestroy();
        try {
            ServiceUtils.stop(this, MessageService.class, "com.ralreren.albatross.services.MessageService");
        } catch (Exception e) {
            //ignore
        }

        EventBus.getDefault().unregister(this);

        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * 拉取用户勋章信息
     */
    private void fetchUserMedals() {
        // Builds one toast from the medals that have is_show true and is_notice false. Each is
        // added as 【name】 followed by a comma, and the final comma is removed. For example,
        // qualifying medals A and B give "【A】,【B】,", which becomes "【A】,【B】". If no medal
        // qualifies, no toast is shown.
        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            HttpUtils.get(String.format(ApiUrls.userMedalFormat, UserCenterPrefs.getInstance(this).getUserId()), null, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }

                public void handleResponse(String result) {
                    LogOut.debug("fetchUserMedal=" + result);
                    if (StringUtil.isNotEmpty(result)) {
                        Type type = new TypeToken<HttpRespNorListEntity<MedalEntity>>() {
                        }.getType();
                        HttpRespNorListEntity<MedalEntity> response = GsonUtils.fromJson2(result, type);
                        if (response != null) {
                            List<MedalEntity> medalList = response.getData();
                            if (medalList != null) {
                                String madelName = "";
                                for (MedalEntity madelEntity : medalList) {
                                    // Medals that fail the test leave madelName unchanged, so the
                                    // order of qualifying medals follows the list order.
                                    madelName = (!madelEntity.isIs_notice() && madelEntity.isIs_show()) ? madelName + "【" + madelEntity.getName() + "】," : madelName;
                                }
                                if (madelName.endsWith(",")) {
                                    madelName = madelName.substring(0, madelName.length() - 1);
                                }
                                if (!TextUtils.isEmpty(madelName)) {
                                    ToastUtils.show(MainActivity.this, String.format(getString(R.string.toast_madel), madelName));
                                }

                            }
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogOut.debug("fetchUserMedal=" + ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * 拉取最新挑战赛
     */
    private void fetchTeachingChallenge() {
        // Uses only the first challenge in the response. The key joins the user id and the
        // challenge id, so each user keeps a separate show record per challenge.
        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            HttpUtils.get(ApiUrls.teachingChallengeStatusUrl, null, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }

                public void handleResponse(String result) {
                    if (StringUtil.isNotEmpty(result)) {
                        Type type = new TypeToken<HttpRespNorListEntity<TeachingChallengesEntity>>() {
                        }.getType();
                        HttpRespNorListEntity<TeachingChallengesEntity> response = GsonUtils.fromJson2(result, type);
                        if (response != null) {
                            List<TeachingChallengesEntity> teachingChallengesEntityList = response.getData();
                            if (teachingChallengesEntityList != null && teachingChallengesEntityList.size() >= 1) {
                                teachingChallenge = teachingChallengesEntityList.get(0);
                                String challengeExpiredTime = teachingChallenge.getExpire_time();
                                String key = UserUtils.getUserId(MainActivity.this) + teachingChallenge.getId();
                                // The stored value is the epoch-millisecond string written after
                                // the dialog is shown. If there is no record, null is returned.
                                String lastShowTime = SharedPrefs.getString2(MainActivity.this, "file_cache_data", key, null);
                                // An expired challenge drops its record and shows nothing. A live
                                // one shows the dialog only when it has never been shown or was
                                // last shown more than a day ago.
                                if (DateUtils2.isPast(challengeExpiredTime)) {
                                    //挑战赛已过期，删除本地存储
                                    SharedPrefs.remove(MainActivity.this, "file_cache_data", key);
                                } else if (StringUtil.isEmpty(lastShowTime) || DateUtils2.isMoreThanOneDayAgo(lastShowTime)) {
                                    //未过期且无展示记录或展示记录已超过1天，则提示挑战剩余时间
                                    String time = DateUtils2.formatTimeUntil(challengeExpiredTime);
                                    String msg = String.format(getString(R.string.challenge_dialog_tips), time);
                                    // Confirm opens publishing for the stored challenge, and
                                    // ignore just closes the dialog. The dialog is kept in a field
                                    // so both listeners can dismiss it.
                                    challengeDialog = new ChallengeTipsDialog.Builder(MainActivity.this)
                                            .setCancelable(true)
                                            .setTips(msg)
                                            .setConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //跳转新建帖子，将当前Task信息传过去
                                                    ActivityNavigator.goToPublishChallenge(MainActivity.this, teachingChallenge);
                                                    challengeDialog.dismiss();
                                                }
                                            })
                                            .setIgnoreListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //关闭弹层
                                                    challengeDialog.dismiss();
                                                }
                                            })
                                            .build();
                                    challengeDialog.show();
                                    //记录本次展示
                                    SharedPrefs.putString(MainActivity.this, "file_cache_data", key, String.valueOf(new Date().getTime()));
                                }

                            }
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogOut.debug("fetchUserMedal=" + ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

}
