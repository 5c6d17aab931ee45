/*
 * Lets the user edit and send a text share to Sina Weibo through ShareSDK, then reports the
 * outcome back to the screen that opened it. readIntentData takes the share data, caller source
 * and title type from the intent. fillShareContent builds a prefilled message from those values
 * and puts it in the editor, so it needs shareData read and the views bound first. A text watcher
 * keeps shareText and the remaining-character counter in step with edits, and send passes
 * shareText, title and url to the SinaWeibo platform with this activity as listener. The three SDK
 * callbacks post a Message whose arg1 selects success, error or cancel, and resultHandler then
 * shows a toast or sets result 101 and finishes.
 */
package com.ralreren.albatross.activity.mine;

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

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.share.NorShareDialog;
import com.ralreren.albatross.share.PlayerShareDialog;
import com.ralreren.albatross.share.ShareConstants;
import com.ralreren.albatross.share.ShareData;
import com.ralreren.albatross.share.ShareHelper;
import com.ralreren.albatross.utils.KeyboardUtils;
import com.ralreren.albatross.utils.ShareEnvUtils;

import java.util.HashMap;

public class ShareSinaActivity extends BaseActivity implements PlatformActionListener {

    private TextView cancelButton;
    private TextView contentText;
    private TextView sendButton;
    private EditText contentEdit;
    private TextView wordCountText;

    private ShareData shareData;
    /**
     * Read from "extra_from_sina"; 1 or 2 selects which dialog's cancel key the success result
     * carries, and any other value sets no result before finishing.
     */
    private int sourceType;
    private String shareText;

    /**
     * Compared against the ShareConstants types in fillShareContent to pick the message template;
     * defaults to 0 when the extra is absent.
     */
    private int titleType;

    /**
     * Codes carried in Message.arg1 from the three PlatformActionListener callbacks to
     * resultHandler.
     */
    private final int resultOk = 0;
    private final int resultError = 1;
    private final int resultCancel = 2;

    /**
     * A no-argument Handler binds to the Looper of the thread creating the activity, so toasts and
     * finish run on that thread whichever thread the SDK callback came from.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case resultOk:
                    //请求成功
                    sendButton.setClickable(true);
                    // On success the caller gets result code 101 with the cancel flag false,
                    // stored under NorShareDialog's key for source 1 or PlayerShareDialog's key
                    // for source 2.
                    if (sourceType == 1) {
                        setResult(101, new Intent().putExtra(NorShareDialog.SINA_CANCEL_KEY, false));
                    } else if (sourceType == 2) {
                        setResult(101, new Intent().putExtra(PlayerShareDialog.sinaCancelKey, false));
                    }
                    finish();
                    break;
                case resultError:
                    //请求失败
                    sendButton.setClickable(true);
                    // The activity stays open after an error and the send button is clickable
                    // again, so the user can retry.
                    Toast.makeText(ShareSinaActivity.this, "分享失败，请再试一次", Toast.LENGTH_SHORT).show();
                    break;
                case resultCancel:
                    //取消
                    Toast.makeText(ShareSinaActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_sina_share;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        setHeaderBarEnabled(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // ShareSDK is initialised here, before shareToSina asks it for the SinaWeibo platform.
        ShareSDK.initSDK(this);
        readIntentData();
    }

    @Override
    public void findViews() {
        cancelButton = (TextView) findViewById(R.id.tx_sina_cannel);
        contentText = (TextView) findViewById(R.id.tx_sina_content);
        sendButton = (TextView) findViewById(R.id.tx_sina_send);
        contentEdit = (EditText) findViewById(R.id.et_sina_content);
        wordCountText = (TextView) findViewById(R.id.sina_words_count);
    }

    @Override
    public void initViews(LayoutInflater layoutInflater) {
        fillShareContent();
    }

    @Override
    public void setListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counter is 140 minus the current length, e.g. 25 characters gives 115 followed
                // by the comments_word text; it goes negative once the text passes 140 characters.
                wordCountText.setText(140 - editable.length() + getString(R.string.comments_word));
                // Keeps shareText equal to the editor's text, so send uses the user's edits rather
                // than the generated content.
                shareText = editable.toString();
            }
        });
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tx_sina_cannel:
                cancelShare();
                break;
            case R.id.tx_sina_send:
                // Send does nothing while ShareEnvUtils.isBlocked returns true.
                if (!ShareEnvUtils.isBlocked(this)) {
                    shareToSina();
                }
                break;
        }
    }

    private void cancelShare() {
        finish();
    }

    private void shareToSina() {
        Log.i("sina:share", "start");
        KeyboardUtils.hideSoftInput(this);
        // The progress shown here is dismissed in whichever of onComplete, onError or onCancel the
        // SDK calls.
        showProgress();
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText(shareText);
        sp.setTitle(shareData.title);
        sp.setUrl(shareData.url);

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);
    }

    private void readIntentData() {
        if (getIntent() != null) {
            // Without these extras shareData stays null and fillShareContent leaves the editor
            // empty.
            shareData = (ShareData) getIntent().getSerializableExtra("extra_share_data");
            sourceType = getIntent().getIntExtra("extra_from_sina", 0);
            titleType = getIntent().getIntExtra("extra_share_title_type", 0);
        }
    }

    /**
     * Share type "16" keeps the incoming content. Otherwise the default title gives the generic
     * message; any other title gets a template chosen by titleType (the four race states,
     * teaching, video or album, prize, like), and unknown types fall back to the generic message.
     */
    private void fillShareContent() {
        if (shareData != null) {
            String TAG = "#示例球会APP上线啦#";
            if ("16".equals(shareData.shareType)) {
                // type "16" keeps its own content
            } else {
                if (ShareHelper.DEFAULT_TITLE.equals(shareData.title)) {
                    shareData.content = TAG + ShareHelper.DEFAULT_TITLE + "示例球会 http://m.golf.example/";
                } else {
                    if (titleType == ShareConstants.TYPE_RACE_NOT_STARTED || titleType == ShareConstants.TYPE_RACE_LIVE || titleType == ShareConstants.TYPE_RACE_OTHER || titleType == ShareConstants.TYPE_RACE_FINISHED) {
                        shareData.content = TAG + "精彩至极！" + shareData.title + "就在示例球会" + shareData.url;
                    } else if (titleType == ShareConstants.TYPE_TEACHING) {
                        shareData.content = TAG + "提升球技，我在看" + shareData.title + "就在示例球会" + shareData.url;
                    } else if (titleType == ShareConstants.TYPE_VIDEO || titleType == ShareConstants.TYPE_ALBUM) {
                        shareData.content = TAG + "快来看" + shareData.title + "就在示例球会" + shareData.url;
                    } else if (titleType == ShareConstants.TYPE_PRIZE) {
                        shareData.content = "#示例球会APP#" + "边看边赢大奖，万元球杆等你拿！"+ "示例球会" + shareData.url;
                    } else if (titleType == ShareConstants.TYPE_LIKE) {
                        shareData.content = "#示例球会APP#" + "走过路过，进来帮忙点个赞吧！我离奖品就差一点了...示例球会"+ shareData.url;
                    } else {
                        shareData.content = TAG + ShareHelper.DEFAULT_TITLE + "示例球会 http://m.golf.example/";
                    }
                }
            }
            // shareText and the counter are set directly, so they are correct even before any
            // watcher reacts to the setText below.
            shareText = shareData.content;
            wordCountText.setText(140 - shareText.length() + getString(R.string.comments_word));
            contentEdit.setText(shareText);

        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The callback only posts a pooled Message; all UI work happens in resultHandler.
        Message msg = Message.obtain();
        msg.arg1 = resultOk;
        resultHandler.sendMessage(msg);
        dismissProgress();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = Message.obtain();
        msg.arg1 = resultError;
        resultHandler.sendMessage(msg);
        dismissProgress();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = Message.obtain();
        msg.arg1 = resultCancel;
        resultHandler.sendMessage(msg);
        dismissProgress();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
