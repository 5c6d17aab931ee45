/*
 * Presents a full-screen sheet of share targets for a ShareBean read from the launching intent:
 * the in-app community, Sina Weibo, WeChat Moments and WeChat chat. A click goes through onClick
 * to one share method. Community shares hand off to a publish screen through ActivityNavigator.
 * The WeChat and Weibo paths hand a platform to ShareSDK, with this activity as its
 * PlatformActionListener. The callbacks are reposted through UIHandler with arg1 codes 1, 2 and 3
 * for complete, error and cancel, and handleMessage turns them into toasts or, for Weibo, a
 * SinaShareActivity launch.
 */
package com.ralreren.albatross.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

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

public class NormalShareActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
    /**
     * Key of the boolean extra in SinaShareActivity's result intent; true keeps this sheet open
     * after the Weibo screen returns.
     */
    public static String SINA_CANCEL_EXTRA = "sina_cancel";
    private ImageButton weiboButton;
    private ImageButton friendsButton;
    private ImageButton wechatButton;
    private ImageButton communityButton;
    private Context context;
    private final String TAG = "NormalShareDialog";
    /**
     * Share payload; the WeChat paths rewrite its title and text in place before building the
     * share params, and the community path may set its image and title.
     */
    private ShareBean shareBean;
    /**
     * Selects the title rewrite in shareToFriends and shareToWechat; it is 0 when the intent lacks
     * the extra, which falls into their default branch.
     */
    private int shareTitleType;
    /**
     * True gives WeChat params share type 6 and false gives 4; it stays true when no ShareBean
     * arrives.
     */
    private boolean shareTypeFlag = true;
    private SharedPreferences prefs;
    /**
     * Fallback image used when the payload has none; empty means no fallback, so the WeChat and
     * community shares abort with a failure toast.
     */
    private String defaultImagePath = "";

    @Override
    public boolean handleMessage(Message msg) {
        // Every message here comes from the three ShareSDK callbacks below, so obj is the Platform
        // and arg1 is the outcome code.
        Platform destPlatform = (Platform) msg.obj;
        String text;
        switch (msg.arg1) {
            case 1:
                // A Weibo completion comes from the showUser call in shareToWeibo, not from a
                // share, so it opens the Weibo compose screen instead of showing a success toast.
                if (destPlatform.getName().equals(SinaWeibo.NAME)) {
                    openSinaShare();
                    return false;
                }
                text = getString(R.string.shareSdk_successed);
                break;
            case 2:
                text = getString(R.string.shareSdk_failed);
                // After an error or cancel the buttons become clickable again so the user can
                // retry or pick another target.
                setButtonsEnabled(true);
                break;
            case 3:
                text = "分享取消";
                setButtonsEnabled(true);
                break;
            // Unknown codes show nothing.
            default:
                return false;
        }
        ToastUtils.showToast(this, text);
        return false;
    }

    /**
     * Does setup before the views exist: a translucent status bar on API 19 and later, no title
     * bar, and ShareSDK initialized. Prefs and the fallback image are loaded before readIntentData
     * so the share methods find them set.
     */
    @Override
    public void handleArguments(Bundle arguments) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setUseTitleBar(false);
        disableFitsSystemWindows();
        ShareSDK.initSDK(this);
        context = this;
        // The window covers the screen, so taps outside the content reach onTouchEvent.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WeChat share methods write wx_is_share=true here just before dispatching a share.
        prefs = getSharedPreferences("wx_share_or_login", Context.MODE_PRIVATE);
        defaultImagePath = NetworkUtils2.getDefaultImagePath(this);
        readIntentData();
    }

    private void readIntentData() {
        if (getIntent() != null) {
            shareBean = getIntent().getParcelableExtra("extra_share_data");
            shareTitleType = getIntent().getIntExtra("extra_share_title_type", 0);
            // Must run after shareBean is assigned, because the flag depends on its share type.
            parseShareTypeFlag();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.show_share_dialog;
    }

    @Override
    public void initViews() {
        weiboButton = (ImageButton) findViewById(R.id.share_to_weibo);
        friendsButton = (ImageButton) findViewById(R.id.share_to_friends);
        wechatButton = (ImageButton) findViewById(R.id.share_to_wechat);
        communityButton = (ImageButton) findViewById(R.id.share_to_community);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // Tapping the cancel area closes the sheet without sharing.
        RelativeLayout cancel = (RelativeLayout) findViewById(R.id.share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initListeners() {
        communityButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When isClickBlocked returns true, none of the four targets react.
        if (!NetworkUtils2.isClickBlocked(this)) {
            switch (v.getId()) {
                case R.id.share_to_community:
                    shareToCommunity();
                    break;
                case R.id.share_to_weibo:
                    shareToWeibo();
                    break;
                case R.id.share_to_friends:
                    shareToFriends();
                    break;
                case R.id.share_to_wechat:
                    shareToWechat();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets clickability for all four target buttons together. Each share path sets false when it
     * starts, and the early failure exits, errors, cancels and onStop set it back to true.
     */
    private void setButtonsEnabled(boolean toEnabled) {
        weiboButton.setClickable(toEnabled);
        friendsButton.setClickable(toEnabled);
        wechatButton.setClickable(toEnabled);
        communityButton.setClickable(toEnabled);
    }

    // decides which share type the WeChat share params use
    private void parseShareTypeFlag() {
        // Types "0", "1", "2", "8", "9" and "10" give true; any other value, including null, gives
        // false. For example, "17" yields share type 4 in the WeChat params.
        if (shareBean != null) {
            shareTypeFlag = "1".equals(shareBean.getShareType())
                    || "0".equals(shareBean.getShareType())
                    || "2".equals(shareBean.getShareType())
                    || "8".equals(shareBean.getShareType())
                    || "9".equals(shareBean.getShareType())
                    || "10".equals(shareBean.getShareType());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is where the buttons become clickable again after a started share.
        setButtonsEnabled(true);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Posts the outcome through UIHandler so that handleMessage shows the toast or starts the
        // navigation; arg1 1 means complete.
        Message msg = Message.obtain();
        msg.arg1 = 1;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = Message.obtain();
        msg.arg1 = 2;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        // Code 2 means error; the stack trace is printed after the message is posted.
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = Message.obtain();
        // Code 3 means cancel; handleMessage shows a cancel toast and makes the buttons clickable
        // again.
        msg.arg1 = 3;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Opens the Weibo compose screen with the same payload and title type, with extra_from_sina
     * set to 1. Request code 1 is the one onActivityResult checks.
     */
    private void openSinaShare() {
        Intent intent = new Intent(this, SinaShareActivity.class);
        if (shareBean != null) {
            intent.putExtra("extra_share_data", shareBean);
            intent.putExtra("extra_from_sina", 1);
            intent.putExtra("extra_share_title_type", shareTitleType);
            startActivityForResult(intent, 1);
        } else {
            Log.i(TAG, "mShareEntity is null");
            ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 101 for request 1 is handled: the sheet closes unless the result reports a
        // cancel, so after a cancel the user can pick another target.
        if (requestCode == 1) {
            if (resultCode == 101) {
                boolean isCancel = data.getBooleanExtra(SINA_CANCEL_EXTRA, false);
                if (!isCancel) {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release above the top edge of the share content closes the sheet; for example, y 300
        // with the content top at 800 closes it. Every touch is consumed, including ones that
        // change nothing.
        int contentTopY = findViewById(R.id.share_content).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < contentTopY) {
                finish();
            }
        }
        return true;
    }

    /**
     * Requires a login and prompts for one if needed, then closes the sheet and opens a publish
     * screen with the payload. An empty image with no fallback aborts with a failure toast, and an
     * empty title gets the default share text.
     */
    private void shareToCommunity() {
        if (!UserUtils.isLoginOrPrompt(this, true)) {
            return;
        }
        finish();
        setButtonsEnabled(false);
        if (shareBean == null) {
            ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
            return;
        }

        // Type "17" replaces any given image with the fallback path. If that path is empty, the
        // check below aborts.
        if ("17".equals(shareBean.getShareType())) {
            shareBean.setImagePath(defaultImagePath);
        }

        if (StringUtil.isEmpty(shareBean.getImagePath())) {
            if (StringUtil.isEmpty(defaultImagePath)) {
                ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
                setButtonsEnabled(true);
                return;
            } else {
                shareBean.setImagePath(defaultImagePath);
            }
        }

        if (StringUtil.isEmpty(shareBean.getTitle())) {
            shareBean.setTitle(getString(R.string.share_default_text));

        }

        // H5SHARE_MATCH goes to the H5 publish screen and keeps the raw type string. Other types
        // are converted by ShareLauncher.toShareTypeName and also pass the nickname and teaching
        // tag.
        if ("H5SHARE_MATCH".equals(shareBean.getShareType())) {
            ActivityNavigator.goToPublishShareH5(this,
                    shareBean.getId(),
                    ("H5SHARE_MATCH".equals(shareBean.getShareType())) ?
                            shareBean.getShareType() : ShareLauncher.toShareTypeName(shareBean.getShareType()),
                    shareBean.getImagePath(),
                    shareBean.getTitle(),
                    shareBean.getUrl());
        } else {
            ActivityNavigator.goToPublishShareLogged(this,
                    shareBean.getId(),
                    ShareLauncher.toShareTypeName(shareBean.getShareType()),
                    shareBean.getImagePath(),
                    shareBean.getTitle(),
                    shareBean.getMomentNickName(),
                    shareBean.getTeachingTag());
        }
    }

    /**
     * Does not post directly: it calls showUser on Weibo, and handleMessage turns that completion
     * into the SinaShareActivity launch. The buttons stay unclickable until stop, error or cancel.
     */
    private void shareToWeibo() {
        setButtonsEnabled(false);
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.showUser(null);
    }

    /**
     * Shares to WeChat Moments. For types other than "16" and "17" it rewrites the title by
     * shareTitleType and clears the text, then builds the params. It dispatches only when WeChat
     * is available; otherwise it makes the buttons clickable again and shows a toast.
     */
    private void shareToFriends() {
        finish();
        setButtonsEnabled(false);
        if (shareBean == null) {
            ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
            return;
        }
        if (!"16".equals(shareBean.getShareType())
                && !"17".equals(shareBean.getShareType())) {
            // A title equal to this fixed slogan is replaced by its longer form, whatever
            // shareTitleType is.
            if ("互动社区玩个够，海量赛事看个够！快来下载！".equals(shareBean.getTitle())) {
                shareBean.setTitle("#示例应用APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！示例应用");
            } else {
                // Types 11 to 17 and type 19 add a prefix to the existing title. Types 18 and 20
                // and the default replace it with fixed text. Type 21 only fills an empty title
                // with share_default_text_friend, and types 22 and 23 keep it.
                switch (shareTitleType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        shareBean.setTitle("#示例应用#" + shareBean.getTitle());
                        break;
                    case 18:
                        shareBean.setTitle("#示例应用APP#边看边赢大奖，万元球杆等你拿!");
                        break;
                    case 19:
                        shareBean.setTitle("[示例应用]" + shareBean.getTitle());
                        break;
                    case 20:
                        shareBean.setTitle("示例应用:精彩竞猜等你来嗨");
                        break;
                    case 21:
                        if (StringUtil.isEmpty(shareBean.getTitle())) {
                            shareBean.setTitle(getString(R.string.share_default_text_friend));
                        }
                        break;
                    case 22:
                    case 23:
                        break;
                    default:
                        shareBean.setTitle("#示例应用APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！示例应用");
                        break;
                }

            }
            // The text is emptied for every type except "16" and "17", so only the title reaches
            // the Moments params.
            shareBean.setText("");
        }

        boolean isInstalled = NetworkUtils2.isWechatAvailable(context);
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setTitle(shareBean.getTitle());
        sp.setText(shareBean.getText());
        // For example, share type "10" yields 6 and "17" yields 4.
        if (shareTypeFlag) {
            sp.setShareType(6);
        } else {
            sp.setShareType(4);
        }

        // An image from the payload is passed as a URL, while the fallback is passed as a local
        // path through setImagePath.
        if (shareBean.getImagePath() != null && !StringUtil.isEmpty(shareBean.getImagePath())) {
            sp.setImageUrl(shareBean.getImagePath());
        } else {
            if (StringUtil.isEmpty(defaultImagePath)) {
                ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
                setButtonsEnabled(true);
                return;
            } else {
                sp.setImagePath(defaultImagePath);
            }
        }
        sp.setUrl(shareBean.getUrl());

        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        moments.setPlatformActionListener(this);
        if (isInstalled) {
            // The flag is written only when the share is actually dispatched.
            prefs.edit().putBoolean("wx_is_share", true).apply();
            moments.share(sp);
        } else {
            setButtonsEnabled(true);
            ToastUtils.showToast(this, getString(R.string.wechat_client_inavailable));
        }
    }

    /**
     * Shares to a WeChat chat with the same flow as shareToFriends, but with different text
     * handling. After the title switch, type 21 builds the title from share_default_title and the
     * moment nickname, type 20 joins title and text, and other types set fixed text.
     */
    private void shareToWechat() {
        finish();
        setButtonsEnabled(false);
        if (shareBean == null) {
            ToastUtils.showToast(this, getString(R.string.shareSdk_failed));
            return;
        }
        boolean isInstalled = NetworkUtils2.isWechatAvailable(context);
        if (!"16".equals(shareBean.getShareType())
                && !"17".equals(shareBean.getShareType())) {
            if ("互动社区玩个够，海量赛事看个够！快来下载！".equals(shareBean.getTitle())) {
                shareBean.setTitle("#示例应用APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！示例应用");
            } else {
                switch (shareTitleType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        shareBean.setTitle("#示例应用#" + shareBean.getTitle());
                        break;
                    case 18:
                        shareBean.setTitle("#示例应用APP#边看边赢大奖，万元球杆等你拿!");
                        break;
                    case 19:
                        shareBean.setTitle("[示例应用]" + shareBean.getTitle());
                        break;
                    case 20:
                        shareBean.setTitle("示例应用:精彩竞猜等你来嗨");
                        break;
                    case 21:
                        if (StringUtil.isEmpty(shareBean.getTitle())) {
                            // For type 21, an empty title fills the text rather than the title;
                            // the title is then replaced by the nickname-based one just below.
                            shareBean.setText(getString(R.string.share_default_text));
                        } else {
                            shareBean.setTitle(shareBean.getTitle());
                        }
                        break;
                    case 22:
                    case 23:
                        break;
                    default:
                        shareBean.setTitle("#示例应用APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！示例应用");
                        break;
                }

                // Runs only after the switch, not when the title matched the fixed slogan. For
                // example, type 20 with text X gives the case-20 title, a colon, then X.
                if (21 == shareTitleType) {
                    shareBean.setTitle(getString(R.string.share_default_title, shareBean.getMomentNickName()));
                } else {
                    // Types 22 and 23 also reach this line, so their text becomes the fixed string
                    // even though their title is kept.
                    shareBean.setText((shareTitleType == 20) ? (shareBean.getTitle() + ":" + shareBean.getText()) : "示例应用");
                }
            }
        }
        Wechat.ShareParams sp = new Wechat.ShareParams();
        if (shareTypeFlag) {
            sp.setShareType(6);
        } else {
            sp.setShareType(4);
        }
        sp.setTitle(shareBean.getTitle());
        sp.setText(shareBean.getText());
        // An image from the payload is passed as a URL, while the fallback is passed as a local
        // path through setImagePath.
        if (shareBean.getImagePath() != null && !StringUtil.isEmpty(shareBean.getImagePath())) {
            sp.setImageUrl(shareBean.getImagePath());
        } else {
            if (StringUtil.isEmpty(defaultImagePath)) {
                ToastUtils.showToast(context, getString(R.string.shareSdk_failed));
                setButtonsEnabled(true);
                return;
            } else {
                sp.setImagePath(defaultImagePath);
            }
        }
        sp.setUrl(shareBean.getUrl());

        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(this);
        // When WeChat is unavailable, the buttons are made clickable again and no flag is written.
        if (isInstalled) {
            prefs.edit().putBoolean("wx_is_share", true).apply();
            wx.share(sp);
        } else {
            setButtonsEnabled(true);
            ToastUtils.showToast(context, getString(R.string.wechat_client_inavailable));
        }
    }
}
