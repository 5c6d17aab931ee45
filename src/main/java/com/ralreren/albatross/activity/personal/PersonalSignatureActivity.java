/*
 * Edits the user's signature, at most 20 characters, and saves it to the server. initData2 fills
 * the field from the stored account when logged in. Each edit sets contentChanged, updates the
 * counter and brightens or dims the "完成" title-bar text. onRightClick submits only changed,
 * non-blank text. submitSignature sends the full user bean carrying the new text; on success
 * onFinished stores the text, returns it as "data" with RESULT_OK and closes the screen, otherwise
 * it writes the earlier signature back. The keyboard is requested through a handler message 100 ms
 * after every resume.
 */
package com.ralreren.albatross.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import org.xutils.common.Callback;

public class PersonalSignatureActivity extends BaseActivity {
    private final String TAG = "PersonalSignatureActivity";
    private EditText signatureInput;
    private TextView wordsCount;
    private boolean contentChanged = false;

    /**
     * The what value of the delayed message that asks for the keyboard.
     */
    private final int MSG_SHOW_KEYBOARD = 1;

    /**
     * The no-argument Handler uses the looper of the thread that creates it, here the main thread
     * that builds the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Acts only when the input view has been found, so a message that arrives early does
            // nothing.
            if (MSG_SHOW_KEYBOARD == msg.what && signatureInput != null) {
                KeyboardUtil.toggleKeyboard(PersonalSignatureActivity.this);
            }
        }
    };

    @Override
    public void handleArguments(Bundle data) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_signature;
    }

    @Override
    public void initViews() {
        signatureInput = (EditText) findViewById(R.id.et_signature);
        wordsCount = (TextView) findViewById(R.id.tv_words_count);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("编辑签名");
        setRightText("完成");
        // The save text starts dimmed until an edit makes it bright.
        updateSaveButton(false);
        if (UserCenterPrefs.getInstance(this).isLoggedIn())
            signatureInput.setText(UserCenterPrefs.getInstance(this).getSignature());
        // Sets the counter for the text loaded from the account, for example "5/20" for a
        // five-character signature.
        updateCount(signatureInput.getText().length());
        // Puts the cursor at the end of the loaded text.
        signatureInput.setSelection(signatureInput.getText().length());
    }

    @Override
    protected void onRightClick() {
        // contentChanged becomes true after any edit, even one that restores the original text.
        // Whitespace-only input is rejected by the trim check, but the untrimmed text is what gets
        // sent.
        if (contentChanged && signatureInput.getText() != null && signatureInput.getText() != null && signatureInput.getText().toString().trim().length() > 0) {
            submitSignature(signatureInput.getText().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Message message = Message.obtain();
        message.what = MSG_SHOW_KEYBOARD;
        // Posts MSG_SHOW_KEYBOARD with a 100 ms delay on every resume, so coming back to the
        // screen asks for the keyboard again.
        handler.sendMessageDelayed(message, 100);
    }

    @Override
    public void initListeners() {
        // LengthFilter caps input at 20 characters, which matches the "/20" shown in the counter.
        signatureInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        signatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                contentChanged = true;
                if (s != null) {
                    wordsCount.setText(s.length() + "/20");
                    // The save text is bright whenever the field is not empty, even if it holds
                    // only spaces.
                    updateSaveButton(s.length() <= 0 ? false : true);
                    updateCount(s.length());
                } else
                    updateSaveButton(false);
            }
        });
    }

    private void updateSaveButton(boolean update) {
        if (null != getTitleBar() && null != getTitleBar().getRightTv())
            getTitleBar().getRightTv().setTextColor(update ? Color.parseColor("#FFFFFF") : Color.parseColor("#80FFFFFF"));
    }

    private void updateCount(int length) {
        SpannableString spanString = new SpannableString(length + "/20");
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtils.toPx(this, 12));
        // The span covers the last two characters, the "20", at 12 dp converted to pixels. For
        // length 7 the text is "7/20", and the span runs from index 2 to 4.
        spanString.setSpan(span, spanString.length() - 2, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordsCount.setText(spanString);
    }

    private void submitSignature(final String signature) {
        showLoading();
        // The previous signature is read from the bean before it is overwritten, so onFinished can
        // restore it on failure.
        final UserBean bean = UserCenterPrefs.getInstance(this).toFullUserBean();
        final String preSignature = bean.getSignature();
        bean.setSignature(signature);
        HttpUtils.requestWithBody(String.format(ApiUrls.userSignatureFormat, UserCenterPrefs.getInstance(this).getUserId()), null, GsonUtils.toJson2(bean), new Callback.CommonCallback<String>() {
            // Set by parseResponse and read in onFinished, which runs after either onSuccess or
            // onError.
            boolean success = false;

            @Override
            public void onSuccess(String s) {
                parseResponse(s);
            }

            public void parseResponse(String result) {
                LogOut.i(TAG, "doSignature:" + result);
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespObjectEntity<UserBean> response = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<UserBean>>() {
                    }.getType());
                    if (response != null && response.getCode() == 1) {
                        success = true;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogOut.i(TAG, throwable + "");
                // After a network error onFinished still runs with success false, so the failure
                // toast follows this error message.
                NetworkUtils3.showError(PersonalSignatureActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (success) {
                    UserCenterPrefs.getInstance(PersonalSignatureActivity.this).setSignature(signature);
                    ToastUtils.show(PersonalSignatureActivity.this, "您已成功修改签名");
                    Intent intent = new Intent();
                    intent.putExtra("data", signature);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(PersonalSignatureActivity.this, "修改失败，请重试。");
                    // Writes the signature captured before the request back into the stored
                    // account.
                    UserCenterPrefs.getInstance(PersonalSignatureActivity.this).setSignature(preSignature);
                }
                // The loading indicator is dismissed in both branches.
                dismissLoading();
            }
        });
    }

}
