/*
 * Shows a narrow side panel of share buttons for a video and routes the chosen target. The share
 * data and title type come from the launching Intent. WeChat friends, WeChat Moments and community
 * shares rewrite the title and text in place on the ShareBean, then hand off to ShareSDK or the
 * publish screen. The Weibo button first runs a ShareSDK user lookup; its success opens
 * SinaShareActivity for editing, and that activity's result can close this panel. ShareSDK
 * callbacks are reposted as Messages whose arg1 is 1, 2 or 3 and handled on the UI side. Buttons
 * are disabled while a share is in flight and re-enabled on failure, cancel or onStop.
 */
package com.ralreren.albatross.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.share.bean.ShareBean;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class PlayerShareActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

    private Context context;
    private ImageButton weiboButton;
    private ImageButton friendsButton;
    private ImageButton wechatButton;
    private ImageButton communityButton;
    private SharedPreferences sharePrefs;
    /**
     * Read from the extra_share_title_type extra, defaulting to 0, which falls into the default
     * title branch of both WeChat rewrites.
     */
    private int titleType;
    /**
     * Fraction of the screen width the panel window takes; on a 1080 px wide screen, 1080 * 0.36 =
     * 388.8, which the int cast in handleArguments truncates to 388 px.
     */
    private final float widthRatio = 0.36f;
    private String tag = "PlayerShareDialog";
    /**
     * Parcelable share payload from the Intent; it may be null, and every share path checks for
     * that before using it.
     */
    private ShareBean shareData;
    /**
     * Selects the ShareSDK share type passed to both WeChat ShareParams: 6 when true, 4 when
     * false.
     */
    private boolean shareTypeFlag = true;
    int screenWidth;
    /**
     * Local image path from NetworkUtils2, used as the fallback picture whenever the ShareBean has
     * no image path; an empty value makes those shares abort with a failure toast.
     */
    private String cachedImagePath = "";

    /**
     * Runs the reposted ShareSDK callbacks: arg1 1 is success, 2 is error and 3 is cancel, each
     * carrying the Platform in obj. A Weibo success is only the user lookup step, so it opens the
     * edit screen instead of reporting success; error and cancel re-enable the buttons so the user
     * can retry.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Platform platform = (Platform) msg.obj;
        switch (msg.arg1) {
            //成功
            case 1:
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    openSinaShare();
                } else {
                    ToastUtils.showToast(this, getString(R.string.shareSdk_successed));
                }
                break;
            //失败
            case 2:
                ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
                setButtonsClickable(true);
                break;
            //取消分享
            case 3:
                ToastUtils.showToast(this, "分享取消");
                setButtonsClickable(true);
                break;
        }

        // Returning false tells the dispatching handler this callback did not fully consume the
        // message.
        return false;
    }

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        // A translucent status bar needs API 19 or later, so older devices skip the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setUseTitleBar(false);
        disableFitsSystemWindows();


        context = this;
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Sizes the window to a fraction of the screen width at full height and pins it to the
        // right edge, so the activity appears as a side panel over the player.
        getWindow().setLayout((int) (screenWidth * widthRatio), ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setGravity(Gravity.RIGHT);


        sharePrefs = this.getSharedPreferences("wx_share_or_login", this.MODE_PRIVATE);

        // The fallback image path is fetched before the Intent is read, so both are ready before
        // any share button can be pressed.
        cachedImagePath = NetworkUtils2.getLocalImagePath(this);
        readIntent();

        // ShareSDK must be initialised before getPlatform is called in any of the share methods.
        ShareSDK.initSDK(this);


    }

    @Override
    public int getLayoutId() {
        return R.layout.showshare_video_view;
    }

    @Override
    public void initViews() {
        weiboButton = (ImageButton) findViewById(R.id.share_to_weibo);
        friendsButton = (ImageButton) findViewById(R.id.share_to_friends);
        wechatButton = (ImageButton) findViewById(R.id.share_to_wechat);
        communityButton = (ImageButton) findViewById(R.id.share_to_community);


    }

    @Override
    public void initData2(LayoutInflater layoutInflater) {

    }

    /**
     * Extras are read only when an Intent exists; otherwise shareData stays null and titleType
     * stays 0.
     */
    private void readIntent() {
        if (getIntent() != null) {
            shareData = getIntent().getParcelableExtra("extra_share_data_player");
            titleType = getIntent().getIntExtra("extra_share_title_type", 0);
        }
    }

    @Override
    public void initListeners() {
        communityButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        communityButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_wechat:
                shareToWechat();
                break;
            case R.id.share_to_friends:
                shareToFriends();
                break;
            case R.id.share_to_weibo:
                shareToWeibo();
                break;
            case R.id.share_to_community:
                shareToCommunity();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Re-enables the buttons whenever the activity stops, for example after handing off to an
     * external share client, so they do not stay disabled when the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setButtonsClickable(true);
    }

    /**
     * 重写onComplete方法，处理分享成功后的逻辑
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        if (shareData != null) {
            switch (shareData.getShareType()) {
                case "0":
                    break;
                default:
                    break;
            }
        }
        // ShareSDK listener callbacks are funnelled through UIHandler to handleMessage, so toasts
        // and view changes happen there and not inside the callback itself.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    //返回错误回调和取消回调
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Posts arg1 2 so handleMessage shows the failure toast and re-enables the buttons; the
        // stack trace only goes to the log.
        Message msg = new Message();
        msg.arg1 = 2;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Posts arg1 3, which shows the cancel toast and re-enables the buttons.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Launches the Weibo edit screen with request code 1, passing the share data, source marker 1
     * and the title type; without share data it shows the failure toast and launches nothing.
     */
    private void openSinaShare() {
        Intent intent = new Intent(this, SinaShareActivity.class);
        if (shareData != null) {
            intent.putExtra("extra_share_data", shareData);
            intent.putExtra("extra_from_sina", 1);
            intent.putExtra("extra_share_title_type", titleType);
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
        }
    }

    /**
     * Result extra key checked in onActivityResult; SinaShareActivity uses this key when its
     * source marker is 2.
     */
    public static String sinaCancelKey = "sina_cancel";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Weibo edit screen's result counts, and only with result code 101. A missing
        // cancel flag reads as false, so a 101 result without the extra also closes this panel.
        if (requestCode == 1 && resultCode == 101) {
            if (!data.getBooleanExtra(sinaCancelKey, false)) {
                this.finish();
            }
        }
    }

    /**
     * 设置分享按钮是否可点击
     */
    private void setButtonsClickable(boolean clickable) {
        weiboButton.setClickable(clickable);
        friendsButton.setClickable(clickable);
        wechatButton.setClickable(clickable);
        communityButton.setClickable(clickable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps that end above the top of the share_content view close the panel; with its top at
        // 600 px, an ACTION_UP at y = 300 finishes the activity, while one at y = 700 does
        // nothing. The event is always reported as consumed.
        int exceptHeight = findViewById(R.id.share_content).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < exceptHeight) {
                this.finish();
            }
        }
        return true;
    }

    /**
     * 分享到微社区
     */
    private void shareToCommunity() {
        // Login is required; isLoginOrPrompt is called with true, so the user is prompted instead
        // of proceeding.
        if (UserUtils.isLoginOrPrompt(this, true)) {
            finish();
            setButtonsClickable(false);
            if (shareData != null) {
                // Share type 17 always uses the cached local image, replacing any image path it
                // arrived with.
                if ("17".equals(shareData.getShareType())) {
                    shareData.setImagePath(cachedImagePath);
                }
                // Falls back to the cached image when the bean has none; if both are empty, the
                // share aborts with a failure toast and the buttons come back.
                if (StringUtil.isEmpty(shareData.getImagePath())) {
                    if (StringUtil.isEmpty(cachedImagePath)) {
                        ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
                        setButtonsClickable(true);
                        return;
                    }
                    shareData.setImagePath(cachedImagePath);
                }
                // Hands off to the publish screen with the id, the type name mapped by
                // ShareLauncher, the image path, the title and the teaching tag.
                ActivityNavigator.goToPublishShare(this, shareData.getId(),
                        ShareLauncher.toShareTypeName(shareData.getShareType()),
                        shareData.getImagePath(), shareData.getTitle(), shareData.getTeachingTag());
            } else {
                ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
            }
        }
    }

    /**
     * 微博分享
     */
    private void shareToWeibo() {
        // Weibo does not share directly here: showUser(null) runs a ShareSDK user lookup whose
        // onComplete is routed to handleMessage, which then opens SinaShareActivity.
        setButtonsClickable(false);
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    /**
     * 微信朋友圈分享
     */
    private void shareToFriends() {
        finish();
        setButtonsClickable(false);
        // Types 16 and 17 keep their title and text unchanged; every other type gets its title
        // rewritten and its text cleared before sharing to Moments.
        if (shareData != null) {
            //分享类型16、17不加标签
            if (!"16".equals(shareData.getShareType()) &&
                    !"17".equals(shareData.getShareType())) {
                // A bean whose title equals the stock promotional line gets the tagged version of
                // that line, whatever the titleType.
                if ("互动社区玩个够，海量赛事看个够！快来下载！"
                        .equals(shareData.getTitle())) {
                    shareData.setTitle("#星河运动APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！星河运动");
                } else {
                    // titleType 11 to 17 and 23 add a hashtag prefix to the existing title, 19
                    // adds a bracketed prefix, 18 and 20 replace it with fixed lines, and any
                    // other value, including 0, replaces it with the stock promotional line.
                    switch (titleType) {
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 23:
                            shareData.setTitle("#星河运动#" + shareData.getTitle());
                            break;
                        case 18:
                            shareData.setTitle("#星河运动APP#边看边赢大奖，万元球杆等你拿!");
                            break;
                        case 19:
                            shareData.setTitle("[星河运动]" + shareData.getTitle());
                            break;
                        case 20:
                            shareData.setTitle("星河运动:精彩竞猜等你来嗨");
                            break;
                        default:
                            shareData.setTitle("#星河运动APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！星河运动");
                            break;
                    }
                }

                // Moments posts from this path carry only the rewritten title and no body text.
                shareData.setText("");
            }
            // Client presence is checked up front, but the params are still built; the check only
            // decides whether share() is called or the unavailable toast is shown.
            boolean hasWx = NetworkUtils2.isWechatInstalled(context);
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setTitle(shareData.getTitle());
            sp.setText(shareData.getText());
            if (shareTypeFlag) {
                sp.setShareType(6);
            } else {
                sp.setShareType(4);
            }

            // A non-empty bean image path is passed as an image URL; otherwise the cached local
            // file is passed as an image path, and with neither the share aborts.
            if (StringUtil.isNotEmpty(shareData.getImagePath())) {
                sp.setImageUrl(shareData.getImagePath());
            } else {
                if (StringUtil.isEmpty(cachedImagePath)) {
                    ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
                    setButtonsClickable(true);
                    return;
                }
                sp.setImagePath(cachedImagePath);
            }
            sp.setUrl(shareData.getUrl());
            Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
            wechat.setPlatformActionListener(this);
            // The wx_is_share flag is written to the wx_share_or_login preferences just before
            // handing off to the WeChat client.
            if (hasWx) {
                sharePrefs.edit().putBoolean("wx_is_share", true).apply();
                wechat.share(sp);
            } else {
                setButtonsClickable(true);
                ToastUtils.showToast(this, this.getString(R.string.wechat_client_inavailable));
            }

        }
    }

    /**
     * 微信好友分享
     */
    private void shareToWechat() {
        finish();
        setButtonsClickable(false);
        // Unlike Moments, share types 16 and 17, and a null ShareBean, skip the whole block, so
        // nothing is sent to WeChat friends for them.
        boolean hasWx = NetworkUtils2.isWechatInstalled(context);
        //分享类型16、17不分享到微信好友
        if (shareData != null && !"16".equals(shareData.getShareType()) &&
                !"17".equals(shareData.getShareType())) {
            // The title rewrite matches the Moments path, but here the stock-title case leaves the
            // text untouched.
            if ("互动社区玩个够，海量赛事看个够！快来下载！"
                    .equals(shareData.getTitle())) {
                shareData.setTitle("#星河运动APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！星河运动");
            } else {
                switch (titleType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 23:
                        shareData.setTitle("#星河运动#" + shareData.getTitle());
                        break;
                    case 18:
                        shareData.setTitle("#星河运动APP#边看边赢大奖，万元球杆等你拿!");
                        break;
                    case 19:
                        shareData.setTitle("[星河运动]" + shareData.getTitle());
                        break;
                    case 20:
                        shareData.setTitle("星河运动:精彩竞猜等你来嗨");
                        break;
                    default:
                        shareData.setTitle("#星河运动APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！星河运动");
                        break;
                }
                // For titleType 20 the text becomes the already replaced fixed title, a colon and
                // the original text; every other titleType in this branch gets a fixed short text.
                shareData.setText(titleType == 20 ?
                        shareData.getTitle() + ":" + shareData.getText() : "星河运动");
            }

            Wechat.ShareParams sp = new Wechat.ShareParams();
            if (shareTypeFlag) {
                sp.setShareType(6);
            } else {
                sp.setShareType(4);
            }

            sp.setTitle(shareData.getTitle());
            sp.setText(shareData.getText());

            // Same image selection as Moments: the bean's path as an image URL, else the cached
            // local file, else abort with the buttons re-enabled.
            if (StringUtil.isNotEmpty(shareData.getImagePath())) {
                sp.setImageUrl(shareData.getImagePath());
            } else {
                if (StringUtil.isEmpty(cachedImagePath)) {
                    ToastUtils.showToast(context, getString(R.string.shareSdk_failed));
                    setButtonsClickable(true);
                    return;
                }
                sp.setImagePath(cachedImagePath);
            }
            sp.setUrl(shareData.getUrl());
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(this);
            // Shares through the Wechat platform only when the client is installed; otherwise the
            // buttons are re-enabled and the unavailable toast is shown.
            if (hasWx) {
                sharePrefs.edit().putBoolean("wx_is_share", true).apply();
                wechat.share(sp);
            } else {
                setButtonsClickable(true);
                ToastUtils.showToast(context, getString(R.string.wechat_client_inavailable));
            }
        }
    }
}
