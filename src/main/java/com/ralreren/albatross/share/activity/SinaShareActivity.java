/*
 * Lets the user edit a Weibo post before sending it through ShareSDK's SinaWeibo platform. The
 * launcher passes the share data, a source marker and a title type. fillContent builds the initial
 * text from these, and a TextWatcher keeps the remaining-character counter and the text field in
 * step with edits. Sending hides the keyboard, shows loading and shares; ShareSDK callbacks are
 * reposted to a Handler as arg1 codes. On success the handler returns result code 101 with a
 * cancel flag of false to the caller, keyed according to the source marker.
 */
package com.ralreren.albatross.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.share.bean.ShareBean;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;

import java.util.HashMap;

public class SinaShareActivity extends BaseActivity implements PlatformActionListener {
    private TextView sendView;
    private TextView cancelView;
    private TextView contentView;
    private EditText editText;
    private TextView wordCountView;
    private String text;
    private ShareBean shareData;
    private int titleType;
    /**
     * Source marker from extra_from_sina: 1 picks the NormalShareActivity result key and 2 picks
     * the PlayerShareActivity key; any other value sets no result on success.
     */
    private int shareSource;

    /**
     * Codes placed in Message.arg1 by the three ShareSDK callbacks and matched in the handler.
     */
    private final int msgSuccess = 0;
    private final int msgFailed = 1;
    private final int msgCancel = 2;
    /**
     * Created during field initialisation with the default looper, so ShareSDK results are handled
     * on the thread that built the activity, where the views and toasts are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 回调把结果放在arg1中
            switch (msg.arg1) {
                case msgSuccess:
                    sendView.setClickable(true);
                    // Both source branches send result code 101 with the cancel flag false, which
                    // PlayerShareActivity treats as a signal to close its panel too.
                    if (SinaShareActivity.this.shareSource == 1) {
                        SinaShareActivity.this.setResult(101, new Intent().putExtra(NormalShareActivity.SINA_CANCEL_EXTRA, false));
                    } else if (shareSource == 2) {
                        SinaShareActivity.this.setResult(101, new Intent().putExtra(PlayerShareActivity.sinaCancelKey, false));
                    }
                    SinaShareActivity.this.finish();
                    break;
                // Failure re-enables the send button and keeps the screen open so the user can
                // retry.
                case msgFailed:
                    sendView.setClickable(true);
                    Toast.makeText(SinaShareActivity.this, "分享失败，请再试一次", Toast.LENGTH_SHORT).show();
                    break;
                // Cancel only shows a toast; the edit screen stays open.
                case msgCancel:
                    Toast.makeText(SinaShareActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        setUseTitleBar(false);
        // Keeps the soft keyboard visible so the user can start editing the prefilled text at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ShareSDK.initSDK(this);
        readIntent();
    }

    /**
     * Extras default to null share data, source 0 and title type 0 when absent.
     */
    private void readIntent() {
        if (getIntent() != null) {
            shareData = getIntent().getParcelableExtra("extra_share_data");
            shareSource = getIntent().getIntExtra("extra_from_sina", 0);
            titleType = getIntent().getIntExtra("extra_share_title_type", 0);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_sina_share;
    }

    @Override
    public void initViews() {
        cancelView = (TextView) findViewById(R.id.tx_sina_cannel);
        contentView = (TextView) findViewById(R.id.tx_sina_content);
        sendView = (TextView) findViewById(R.id.tx_sina_send);
        editText = (EditText) findViewById(R.id.et_sina_content);
        wordCountView = (TextView) findViewById(R.id.sina_words_count);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        fillContent();
    }

    @Override
    public void initListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 140 characters remain; a 30-character post shows 110, and text
                // over 140 characters gives a negative count.
                wordCountView.setText((140 - s.length()) + getString(R.string.comments_word));
                // The field is mirrored into text, which is what sendToWeibo actually posts.
                text = s.toString();
            }
        });
        sendView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tx_sina_cannel:
                closePage();
                break;
            case R.id.tx_sina_send:
                // Sends only when a network is available; otherwise the tap does nothing further.
                if (!NetworkUtils2.isNetworkUnavailable(this)) {
                    sendToWeibo();
                }
                break;
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * Requires shareData to be non-null, as it dereferences title and URL; PlayerShareActivity
     * launches this screen only with share data present.
     */
    private void sendToWeibo() {
        Log.i("sina:share", "start");
        KeyboardUtil.hideKeyboard(this);
        showLoading();
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // The body is the user's edited text, while title and URL come straight from the
        // ShareBean.
        sp.setText(text);
        sp.setTitle(shareData.getTitle());
        sp.setUrl(shareData.getUrl());

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);

    }

    /**
     * Builds the prefilled post text; with null share data, nothing is filled and text stays null.
     */
    private void fillContent() {
        String shareText = "";
        if (shareData != null) {
            // Types 16 and 17 take priority over titleType: the post is the title, an account
            // mention and the URL.
            if ("16".equals(shareData.getShareType()) ||
                    "17".equals(shareData.getShareType())) {
                shareText = shareData.getTitle() + "@星河运动" + shareData.getUrl();
            } else if ("互动社区玩个够，海量赛事看个够！快来下载！"
                    .equals(shareData.getTitle())) {
                shareText = "#星河运动APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！星河运动"
                        + "http://m.app.example/download/";
            } else {
                // titleType picks a template that wraps the title and URL; 18 and 19 ignore the
                // title, and any unlisted value, including 0, uses the stock promotional text with
                // a download link.
                switch (titleType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 23:
                        shareText = "#星河运动APP上线啦#精彩至极！" + shareData.getTitle() + "就在星河运动" + shareData.getUrl();
                        break;
                    case 15:
                        shareText = "#星河运动APP上线啦#提升球技，我在看" + shareData.getTitle() + "就在星河运动" + shareData.getUrl();
                        break;
                    case 16:
                    case 22:
                        shareText = "快来看" + shareData.getTitle() + " @星河运动" + shareData.getUrl();
                        LogOut.debug("" + shareData.getTitle());
                        break;
                    case 17:
                        shareText = "#星河运动APP上线啦#快来看" + shareData.getTitle() + "就在星河运动" + shareData.getUrl();
                        break;
                    case 18:
                        shareText = "#星河运动APP#边看边赢大奖，万元球杆等你拿！星河运动" + shareData.getUrl();
                        break;
                    case 19:
                        shareText = "#星河运动APP#走过路过，进来帮忙点个赞吧！我离奖品就差一点了..." + "星河运动" + shareData.getUrl();
                        break;
                    case 21:
                        // titleType 21 uses the default friend-share string when the title is
                        // empty, then appends the URL.
                        shareText = (StringUtil.isEmpty(shareData.getTitle()) ?
                                getString(R.string.share_default_text_friend) :
                                shareData.getTitle()) + shareData.getUrl();
                        break;
                    default :
                        shareText = "#星河运动APP上线啦#互动社区玩个够，海量赛事看个够！快来下载！星河运动 "
                                + "http://m.app.example/download/";
                        break;
                }
            }
            // text and the counter are set before setText, which also fires afterTextChanged and
            // sets them again from the same string.
            text = shareText;
            wordCountView.setText((140 - text.length()) + getString(R.string.comments_word));
            editText.setText(shareText);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Reposts success to the handler, which sets the result and closes the screen; loading is
        // dismissed in all three callbacks.
        Message msg = Message.obtain();
        msg.arg1 = msgSuccess;
        handler.sendMessage(msg);
        dismissLoading();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = Message.obtain();
        msg.arg1 = msgFailed;
        handler.sendMessage(msg);
        dismissLoading();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = Message.obtain();
        msg.arg1 = msgCancel;
        handler.sendMessage(msg);
        dismissLoading();
    }
}
