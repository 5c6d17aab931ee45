/*
 * Shows a share sheet for a ShareData object passed in the intent, with targets for WeChat chat,
 * WeChat Moments, Sina Weibo and an in-app community. readIntentExtras loads the data and title
 * style, and resolveShareMode picks web-page or image sharing from the data's type. Each click
 * listener rewrites the title and text in place, builds ShareSDK parameters and starts the share.
 * The SDK callbacks onComplete, onError and onCancel post a message whose arg1 is 1, 2 or 3 to
 * handleMessage, which shows a toast or, for Weibo, opens ShareSinaActivity, whose result can
 * close this dialog.
 */
package com.ralreren.albatross.share;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.activity.mine.ShareSinaActivity;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.user.UserUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class NorShareDialog extends BaseActivity implements Handler.Callback, PlatformActionListener {

    private String logTag = "NorShareDialog";
    private Context appContext;
    private boolean useWebPage = true;
    /**
     * Read from the intent and changed in place by the click listeners: title, text and, for the
     * community target, imageUrl.
     */
    private ShareData shareData;
    /**
     * Empty until initViews fills it from ShareEnvUtils; a blank value makes any share without its
     * own image fail.
     */
    private String screenshotPath = "";
    /**
     * Holds the intent's title style, 0 when the extra is absent; it is compared against the
     * ShareTitleType constants to choose the title rewrite.
     */
    private int titleType;
    private SharedPreferences prefs;//用于记录微信分享情况

    ImageButton weiboButton;
    ImageButton friendsButton;
    ImageButton spaceButton;
    ImageButton weixinButton;
    private TextView communityText;

    @Override
    public boolean handleMessage(Message message) {
        Platform plat = (Platform) message.obj;
        switch (message.arg1) {
            case 1: {
                //成功
                if (plat.getName().equals(SinaWeibo.NAME)) {//新浪微博：进入分享页面，不提示
                    // A Weibo success here only means showUser finished, so the actual post is
                    // written on the separate ShareSinaActivity rather than being reported with a
                    // toast.
                    launchSinaShare();
                } else {
                    ToastUtils.show(this, getString(R.string.shareSdk_successed));
                }
            }
            break;
            case 2: {
                //失败
                ToastUtils.show(this, getString(R.string.shareSdk_failed));
                // On failure or cancel the share buttons are made clickable again so the user can
                // retry.
                setButtonsClickable(false);
            }
            break;
            case 3: {
                //取消
                ToastUtils.show(this, "分享取消");
                setButtonsClickable(false);
            }
            break;
        }
        return false;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        setHeaderBarEnabled(false);
        ShareSDK.initSDK(this);
        appContext = this;
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This private preferences file is where the WeChat listeners set wx_is_share before
        // sharing.
        prefs = getSharedPreferences("wx_share_or_login", Context.MODE_PRIVATE);
        readIntentExtras();
    }

    @Override
    public int getLayoutId() {
        return R.layout.show_share_dialog2;
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        // translucent status bar on KitKat and later
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        screenshotPath = ShareEnvUtils.getScreenshotPath(this);

        weiboButton = (ImageButton) findViewById(R.id.weibo);
        weiboButton.setOnClickListener(new WeiboClickListener());

        friendsButton = (ImageButton) findViewById(R.id.friends);
        friendsButton.setOnClickListener(new MomentsClickListener());

        weixinButton = (ImageButton) findViewById(R.id.weixin);
        weixinButton.setOnClickListener(new WechatClickListener());
        spaceButton = (ImageButton) findViewById(R.id.space);
        spaceButton.setOnClickListener(new SpaceClickListener());

        communityText = (TextView) findViewById(R.id.share_to_community);
        communityText.setOnClickListener(new CommunityClickListener());

        TextView cancelTv = (TextView) findViewById(R.id.share_cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setListeners() {
    }

    // true makes all share buttons unclickable, false makes them clickable again
    private void setButtonsClickable(boolean value) {
        if (value) {
            weiboButton.setClickable(false);
            friendsButton.setClickable(false);
            spaceButton.setClickable(false);
            weixinButton.setClickable(false);
            communityText.setClickable(false);
        } else {
            weiboButton.setClickable(true);
            friendsButton.setClickable(true);
            spaceButton.setClickable(true);
            weixinButton.setClickable(true);
            communityText.setClickable(true);
        }
    }

    /**
     * If there is no intent, shareData stays null and useWebPage keeps its default of true.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {

            shareData = (ShareData) getIntent().getSerializableExtra("extra_share_data");
            titleType = getIntent().getIntExtra("extra_share_title_type", 0);

            resolveShareMode();
        }
    }

    private void resolveShareMode() {
        // Types "0", "1", "2", "8", "9" and "10" select the web-page share type 6; any other type,
        // including a null one, selects 4. A null shareData leaves the earlier value in place.
        if (shareData != null) {
            if ("1".equals(shareData.type) || "0".equals(shareData.type)
                    || "2".equals(shareData.type)
                    || "8".equals(shareData.type)
                    || "9".equals(shareData.type)
                    || "10".equals(shareData.type)) {
                useWebPage = true;
            } else {
                useWebPage = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // Re-enables all share targets whenever the activity stops, whatever state a click left
        // them in.
        super.onStop();
        setButtonsClickable(false);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // Each callback hands its result to UIHandler with this activity as the Handler.Callback,
        // so the toasts and activity launch all happen in handleMessage.
        Message msg = Message.obtain();
        msg.arg1 = 1;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Message msg = Message.obtain();
        msg.arg1 = 2;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
        // The stack trace is printed after the message is posted, so the failure toast does not
        // depend on this log.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform plat, int action) {
        Message msg = Message.obtain();
        msg.arg1 = 3;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Forwards the data and titleType to ShareSinaActivity, plus extra_from_sina set to 1. Request
     * code 1 is the one onActivityResult checks. With no data it only shows the failure toast.
     */
    private void launchSinaShare() {
        Intent intent = new Intent(this, ShareSinaActivity.class);
        if (shareData != null) {
            Log.i(logTag, "mShareEntity is " + shareData.toString());
            intent.putExtra("extra_share_data", shareData);
            intent.putExtra("extra_from_sina", 1);
            intent.putExtra("extra_share_title_type", titleType);
            startActivityForResult(intent, 1);
        } else {
            Log.i(logTag, "mShareEntity is null");
            ToastUtils.show(this, getString(R.string.shareSdk_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 101 for request 1 is handled. The dialog closes unless the returned intent
        // has SINA_CANCEL_KEY set to true, so if the flag is absent the dialog closes.
        if (requestCode == 1 && resultCode == 101) {
            if (!data.getBooleanExtra(SINA_CANCEL_KEY, false)) {
                finish();
            }
        }

    }

    /**
     * Extra key read from the ShareSinaActivity result intent; true keeps this dialog open.
     */
    public static String SINA_CANCEL_KEY = "sina_cancel";

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The area above the top edge of share_content counts as outside the sheet. A touch that
        // is released there closes the dialog, for example y 120 with top 400. Returning true
        // consumes every touch.
        View view = findViewById(R.id.share_content);
        int top = view.getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top) {
                finish();
            }
        }
        return true;
    }

    /**
     * Registered on the space button, but its click does nothing.
     */
    @Deprecated
    class SpaceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    class CommunityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The community share runs only when UserUtils.checkLogin returns true; otherwise
            // nothing else happens.
            if (UserUtils.checkLogin(NorShareDialog.this, true)) {
                // finish() only asks for the activity to close, so the rest of this method still
                // runs and can still show toasts and route.
                finish();
                setButtonsClickable(true);
                if (shareData != null) {
                    Log.i(logTag, "mShareEntity:" + shareData.toString());

                    // Maps the data's own type to the type string the community page expects
                    // before routing.
                    String shareTypeForComm = ShareHelper.getShareTypeForComm(shareData.type);
                    // Without an image URL, the screenshot path becomes the image. It is written
                    // back into shareData, so a later share from the same data reuses it.
                    if (shareData.imageUrl == null || StringUtils.isEmpty(shareData.imageUrl)) {
                        if (StringUtils.isBlank(screenshotPath)) {
                            ToastUtils.show(NorShareDialog.this, getString(R.string.shareSdk_failed));
                            setButtonsClickable(false);
                            return;
                        }
                        shareData.imageUrl = screenshotPath;
                    }
                    Log.i(logTag, shareData.toString() + ":shareTypeForComm=" + shareTypeForComm);
                    RaceRouter.shareToCommunity(NorShareDialog.this, shareData.id, shareTypeForComm, shareData.imageUrl, shareData.title);
                } else {
                    Log.i(logTag, "mShareEntity is null");
                    ToastUtils.show(NorShareDialog.this, getString(R.string.shareSdk_failed));
                }
            }
        }

    }

    class MomentsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishing first closes the sheet while the Moments share continues in the rest of
            // this method.
            finish();
            setButtonsClickable(true);
            if (shareData == null) {
                Log.i(logTag, "mShareEntity is null");
                ToastUtils.show(NorShareDialog.this, getString(R.string.shareSdk_failed));
                setButtonsClickable(false);
                return;
            }
            // Type "16" keeps its own title and text. Every other type gets a title rewritten by
            // the rules below, and its text is cleared.
            if (!"16".equals(shareData.type)) {
                // A title equal to ShareHelper.brandName is replaced by a fixed
                // launch-announcement title. The seven HASHTAG_* styles add a hashtag prefix, so
                // "Final" becomes the hashtag followed by "Final". PRIZE_DRAW and QUIZ replace the
                // title with fixed strings. BRACKET_PREFIX adds a bracketed brand prefix. Any
                // other style, including the default 0, gets the launch title.
                if (ShareHelper.brandName.equals(shareData.title)) {
                    shareData.title = "#乐视高尔夫APP上线啦#" + ShareHelper.brandName + "乐视高尔夫";
                } else if (titleType == ShareTitleType.HASHTAG_FIRST
                        || titleType == ShareTitleType.HASHTAG_SECOND
                        || titleType == ShareTitleType.HASHTAG_THIRD
                        || titleType == ShareTitleType.HASHTAG_FOURTH
                        || titleType == ShareTitleType.HASHTAG_FIFTH
                        || titleType == ShareTitleType.HASHTAG_SIXTH
                        || titleType == ShareTitleType.HASHTAG_SEVENTH) {
                    shareData.title = "#乐视高尔夫#" + shareData.title;
                } else if (ShareTitleType.PRIZE_DRAW == titleType) {
                    shareData.title = "#乐视高尔夫APP#边看边赢大奖，万元球杆等你拿!";
                } else if (ShareTitleType.BRACKET_PREFIX == titleType) {
                    shareData.title = "[乐视高尔夫]" + shareData.title;
                } else if (ShareTitleType.QUIZ == titleType) {
                    shareData.title = "乐视高尔夫:精彩竞猜等你来嗨";
                } else {
                    shareData.title = "#乐视高尔夫APP上线啦#" + ShareHelper.brandName + "乐视高尔夫";
                }
                shareData.text = "";
            }
            // Whether the client is installed is checked before the parameters are built, but it
            // only decides whether share() is called at the end.
            boolean isWechatClientAvailable = ShareEnvUtils.isWechatClientAvailable(appContext);
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setTitle(shareData.title);
            sp.setText(shareData.text);

            // Chooses the share type from useWebPage, which resolveShareMode set from the data
            // type.
            if (useWebPage) {
                sp.setShareType(6);
            } else {
                sp.setShareType(4);
            }

            //设置微信图文分享（缩略图）
            if (shareData.imageUrl != null && !StringUtils.isBlank(shareData.imageUrl)) {
                sp.setImageUrl(shareData.imageUrl);
            } else {

                if (StringUtils.isBlank(screenshotPath)) {
                    ToastUtils.show(NorShareDialog.this, getString(R.string.shareSdk_failed));
                    setButtonsClickable(false);
                    return;
                }
                sp.setImagePath(screenshotPath);
            }

            sp.setUrl(shareData.url);//点击查看的地址

            // Registering this activity as the listener is what routes the Moments result into
            // onComplete, onError or onCancel.
            Platform wxSpace = ShareSDK.getPlatform(WechatMoments.NAME);
            wxSpace.setPlatformActionListener(NorShareDialog.this);
            if (isWechatClientAvailable) {//如果本机安装客户端，直接分享，如果没有安转，则不分享
                // Sets wx_is_share to true in the wx_share_or_login preferences before share()
                // starts, so a later WeChat callback can be recognised as a share rather than a
                // login.
                prefs.edit().putBoolean("wx_is_share", true).apply();
                wxSpace.share(sp);
            } else {
                // With no WeChat client installed, nothing is shared; the user gets a toast and
                // the buttons are re-enabled.
                setButtonsClickable(false);
                ToastUtils.show(NorShareDialog.this, getString(R.string.wechat_client_inavailable));
            }
        }
    }

    class WeiboClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Weibo does not close the dialog here; it stays open until the ShareSinaActivity
            // result or an outside touch closes it.
            setButtonsClickable(true);
            Platform weiboPlat = ShareSDK.getPlatform(SinaWeibo.NAME);
            weiboPlat.setPlatformActionListener(NorShareDialog.this);
            // showUser(null) asks ShareSDK for the current Weibo user. Its completion in
            // handleMessage, not a share call, is what opens ShareSinaActivity.
            weiboPlat.showUser(null);
        }
    }

    class WechatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            setButtonsClickable(true);
            // Same flow as the Moments listener, but it builds Wechat.ShareParams for a chat share
            // and keeps a non-empty text.
            boolean isWechatClientAvailable = ShareEnvUtils.isWechatClientAvailable(appContext);

            if (shareData == null) {
                Log.i(logTag, "mShareEntity is null");
                ToastUtils.show(appContext, getString(R.string.shareSdk_failed));
                setButtonsClickable(false);
                return;
            }

            if (!"16".equals(shareData.type)) {
                if (ShareHelper.brandName.equals(shareData.title)) {
                    shareData.title = "#乐视高尔夫APP上线啦#" + ShareHelper.brandName + "乐视高尔夫";
                } else if (titleType == ShareTitleType.HASHTAG_FIRST
                        || titleType == ShareTitleType.HASHTAG_SECOND
                        || titleType == ShareTitleType.HASHTAG_THIRD
                        || titleType == ShareTitleType.HASHTAG_FOURTH
                        || titleType == ShareTitleType.HASHTAG_FIFTH
                        || titleType == ShareTitleType.HASHTAG_SIXTH
                        || titleType == ShareTitleType.HASHTAG_SEVENTH) {
                    shareData.title = "#乐视高尔夫#" + shareData.title;
                } else if (ShareTitleType.PRIZE_DRAW == titleType) {
                    shareData.title = "#乐视高尔夫APP#边看边赢大奖，万元球杆等你拿!";
                } else if (ShareTitleType.BRACKET_PREFIX == titleType) {
                    shareData.title = "[乐视高尔夫]" + shareData.title;
                } else if (ShareTitleType.QUIZ == titleType) {
                    shareData.title = "乐视高尔夫:精彩竞猜等你来嗨";
                } else {
                    // This default title differs from the Moments one: an @ comes before the final
                    // brand name.
                    shareData.title = "#乐视高尔夫APP上线啦#" + ShareHelper.brandName + "@乐视高尔夫";
                }
                // For QUIZ the text becomes the new fixed quiz title, a colon and the original
                // text. Every other style replaces the text with the brand name alone.
                shareData.text = (titleType == ShareTitleType.QUIZ) ? (shareData.title + ":" + shareData.text) : "乐视高尔夫";
            }

            Wechat.ShareParams wxShareParams = new Wechat.ShareParams();

            if (useWebPage) {
                wxShareParams.setShareType(6);
            } else {
                wxShareParams.setShareType(4);
            }

            wxShareParams.setTitle(shareData.title);
            wxShareParams.setText(shareData.text);
            //设置微信图文分享（缩略图）
            if (shareData.imageUrl != null && !StringUtils.isBlank(shareData.imageUrl)) {
                wxShareParams.setImageUrl(shareData.imageUrl);
            } else {
                if (StringUtils.isBlank(screenshotPath)) {
                    ToastUtils.show(appContext, getString(R.string.shareSdk_failed));
                    setButtonsClickable(false);
                    return;
                }
                wxShareParams.setImagePath(screenshotPath);
            }
            wxShareParams.setUrl(shareData.url);

            // Only here, after all parameters are set, is the WeChat platform fetched and this
            // activity attached as its result listener.
            Platform wx = ShareSDK.getPlatform(Wechat.NAME);
            wx.setPlatformActionListener(NorShareDialog.this);
            if (isWechatClientAvailable) {//如果本机安装客户端，直接分享，如果没有安转，则不分享
                prefs.edit().putBoolean("wx_is_share", true).apply();
                wx.share(wxShareParams);
            } else {
                setButtonsClickable(false);
                ToastUtils.show(appContext, getString(R.string.wechat_client_inavailable));
            }
        }
    }
}
