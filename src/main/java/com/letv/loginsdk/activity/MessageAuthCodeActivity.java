/*
 * Runs a screen where the user types a six-character code, sent by SMS or, outside the CN area for
 * an address containing "@", by email, and then either logs in directly or registers and logs in.
 * Callers start it with lunch, passing the account, an optional password and an image-verification
 * code with its cookie. initUI and initView read these extras, mask the account for display and
 * start a resend countdown driven by mHandler. Every edit of the input is mirrored into six
 * character boxes, and reaching six characters fires the login or register request. A successful
 * login saves the account, returns result 250 with the UserBean and finishes. A resend restarts
 * the countdown and may first ask for a new image code.
 */
package com.letv.loginsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;
import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.UserBeanParser;
import com.letv.loginsdk.utils.ConductAccountInfo;
import com.letv.loginsdk.utils.DataReportUtil;
import com.letv.loginsdk.utils.GetSmsContent;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.PromptDialog;
import com.letv.loginsdk.view.VerificationCodeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own permission callback, text watcher and click listener, so all three kinds of
 * event land in methods below and share the same fields.
 */
public class MessageAuthCodeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, TextWatcher, View.OnClickListener {
    /**
     * Holds one entry; both the permission check and the request read index 0.
     */
    private static final String[] PERMS = {Manifest.permission.READ_SMS};
    /**
     * Read once, when the activity object is built, so later changes to the static flag do not
     * reach this screen.
     */
    private boolean showPersonInfoFlag = LetvLoginSdkManager.showFlag;
    private TextView mCountdownTextView;
    private TextView mGetAuthCodeAgain;
    private EditText mEditText;
    private ImageView mBackImageView;
    /**
     * Six boxes in layout order text1 to text6; afterTextChanged puts character i of the input
     * into box i.
     */
    private List<TextView> mTextTops = new ArrayList<TextView>();
    /**
     * Bars under the six boxes, recoloured in step with mTextTops to mark which positions are
     * filled.
     */
    private List<TextView> mTextBottoms = new ArrayList<TextView>();
    private TextView mPhoneNumberText;
    /**
     * The what codes mHandler switches on; the three values must stay distinct.
     */
    private final int BACK_TIME = 1;
    private final int SET_CURSOR_POSITION = 2;
    private final int POP_KEYBOARD = 3;
    /**
     * Seconds left before resending is allowed; both the countdown's end and a successful resend
     * put it back to 60.
     */
    private int time = 60;
    private String mPhoneNumber;
    /**
     * Image-verification code from the caller; replaced when the user fills in a
     * VerificationCodeDialog.
     */
    private String mVerificationCode;
    /**
     * Cookie paired with mVerificationCode, sent with it and replaced with it.
     */
    private String mVerCookeid;
    /**
     * Set after a dialog retry is issued, so that a failure of that retry also shows the server
     * message.
     */
    private boolean mShowVerficationToast = false;
    private TextView mTitleText;
    /**
     * Chooses the flow for a six-character code: true registers and then logs in, false does the
     * short login or registration.
     */
    private boolean mHasPasswordStepFlag;
    private String mPassword;
    /**
     * SMS content observer; it stays null until registration, and onDestroy unregisters it only
     * when it is set.
     */
    private GetSmsContent content = null;

    /**
     * Variant without a password; if hasPassword is true here, initView reads a missing PASSWORD
     * extra and mPassword ends up null.
     */
    public static void lunch(Activity activity, boolean hasPassword, String phone, String verifiCode, String cookeId) {
        Intent intent = new Intent(activity, MessageAuthCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("HASPASSWORD", hasPassword);
        bundle.putString("PHONE", phone);
        bundle.putString("VERFICATION", verifiCode);
        bundle.putString("COOKEID", cookeId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Variant that also passes the password, which doRegisterTask and doLoginTask send when
     * hasPassword is true.
     */
    public static void lunch(Activity activity, boolean hasPassword, String phone, String password, String verifiCode, String cookeId) {
        Intent intent = new Intent(activity, MessageAuthCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("HASPASSWORD", hasPassword);
        bundle.putString("PHONE", phone);
        bundle.putString("PASSWORD", password);
        bundle.putString("VERFICATION", verifiCode);
        bundle.putString("COOKEID", cookeId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must define the same view ids, because initUI looks them up without
        // checking which layout is loaded.
        if ("en-us".equals(LetvLoginSdkManager.LANGUAGE)) {
            setContentView(R.layout.message_login_authcode_en_activity);
        } else {
            setContentView(R.layout.message_login_authcode_activity);
        }

        // Runs before the permission branch because GetSmsContent is handed mEditText, which
        // initUI assigns.
        initUI();


        // From M on, READ_SMS is a runtime permission; initView registers the observer itself only
        // on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, PERMS[0]) != PackageManager.PERMISSION_GRANTED) {
                // The request code 111 is not checked in onRequestPermissionsResult, which treats
                // any result as the answer to this request.
                ActivityCompat.requestPermissions(this, PERMS, 111);
            } else {
                content = new GetSmsContent(this, mHandler, mEditText);
                getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, content);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            content = new GetSmsContent(this, mHandler, mEditText);
            getContentResolver().registerContentObserver(
                    Uri.parse("content://sms/"), true, content);
        } else {
            // Without SMS access the screen closes instead of waiting for manual entry.
            finish();
        }
    }

    private void initUI() {
        mCountdownTextView = (TextView) findViewById(R.id.countdown_text);
        mGetAuthCodeAgain = (TextView) findViewById(R.id.get_authcode_text_again);
        mBackImageView = (ImageView) findViewById(R.id.imageView_Back);
        mGetAuthCodeAgain.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
        // Resend stays disabled until the mHandler countdown reaches zero and enables it.
        mGetAuthCodeAgain.setEnabled(false);
        mEditText = (EditText) findViewById(R.id.edittext);
        mEditText.addTextChangedListener(this);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // The touch listener moves the cursor to the end after a touch, so typing always appends
        // to the code.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The 200 ms delay lets the view's own touch handling place the cursor first;
                // SET_CURSOR_POSITION then moves it to the end.
                mHandler.sendEmptyMessageDelayed(SET_CURSOR_POSITION, 200L);
                // Returning false leaves focus, cursor and keyboard handling to the EditText.
                return false;
            }
        });
        mPhoneNumberText = (TextView) findViewById(R.id.send_message_phone_text);
        mTitleText = (TextView) findViewById(R.id.message_login_authcode_title_text);
        mTextTops.add((TextView) findViewById(R.id.text1));
        mTextTops.add((TextView) findViewById(R.id.text2));
        mTextTops.add((TextView) findViewById(R.id.text3));
        mTextTops.add((TextView) findViewById(R.id.text4));
        mTextTops.add((TextView) findViewById(R.id.text5));
        mTextTops.add((TextView) findViewById(R.id.text6));
        mTextBottoms.add((TextView) findViewById(R.id.t1));
        mTextBottoms.add((TextView) findViewById(R.id.t2));
        mTextBottoms.add((TextView) findViewById(R.id.t3));
        mTextBottoms.add((TextView) findViewById(R.id.t4));
        mTextBottoms.add((TextView) findViewById(R.id.t5));
        mTextBottoms.add((TextView) findViewById(R.id.t6));

        // Must come after the lookups above, since initView writes into the title, account and
        // countdown views.
        initView();
    }

    private void initView() {
        // The extras must exist; this screen is meant to be started through lunch.
        Bundle bundle = getIntent().getExtras();
        mHasPasswordStepFlag = bundle.getBoolean("HASPASSWORD");
        if (mHasPasswordStepFlag) {
            // PASSWORD is read only on the register path; otherwise mPassword stays null.
            mPassword = bundle.getString("PASSWORD");
        }
        mVerCookeid = bundle.getString("COOKEID");
        mVerificationCode = bundle.getString("VERFICATION");
        mPhoneNumber = bundle.getString("PHONE");
        LogInfo.log("YDD", "phone" + mPhoneNumber);
        // The same area-and-"@" test appears in onClick and in mHandler, so email wording and
        // routing stay consistent with it.
        if (!"CN".equals(LetvLoginSdkManager.CURRENTAREA) && mPhoneNumber.contains("@")) {
            mTitleText.setText(R.string.message_login_authcode_title_email);
            mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one_emial) + getResources().getString(R.string.countdown_get_again_text_middle) + "60" + getResources().getString(R.string.countdown_get_again_text_two));
            // emailHead is the part before the first "@", and its length decides how much of it is
            // hidden.
            String emailHead = mPhoneNumber.substring(0, mPhoneNumber.indexOf("@"));
            // A head of five or more characters keeps its first two and last two characters; for
            // example "abcdef" becomes "ab**ef", followed by the "@" and the rest unchanged.
            if (emailHead.length() >= 5) {
                mPhoneNumberText.setText(mPhoneNumber.substring(0, 2) + replaceString(emailHead.length() - 4) + emailHead.substring(emailHead.length() - 2) + mPhoneNumber.substring(mPhoneNumber.indexOf("@")));
            } else {
                // A head shorter than five characters is fully starred, so "abc" shows as "***"
                // before the "@" part.
                mPhoneNumberText.setText(replaceString(emailHead.length()) + mPhoneNumber.substring(mPhoneNumber.indexOf("@")));
            }
        } else {
            mTitleText.setText(R.string.message_login_authcode_title);
            // Keeps the first three and last four characters and stars the rest; for example
            // "12345678901" (11 characters) shows as "123****8901".
            mPhoneNumberText.setText(mPhoneNumber.substring(0, 3) + replaceString(mPhoneNumber.length() - 7) + mPhoneNumber.substring(mPhoneNumber.length() - 4));
            mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one) + getResources().getString(R.string.countdown_get_again_text_middle) + "60" + getResources().getString(R.string.countdown_get_again_text_two));
        }
        // The first countdown tick comes one second after the text set above, which already shows
        // 60.
        mHandler.sendEmptyMessageDelayed(BACK_TIME, 1000L);
        // The keyboard is requested half a second later, once the focused EditText is on screen.
        mHandler.sendEmptyMessageDelayed(POP_KEYBOARD, 500L);
        // Before M the permission is granted at install, so the observer is registered right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            content = new GetSmsContent(this, mHandler, mEditText);
            getContentResolver().registerContentObserver(
                    Uri.parse("content://sms/"), true, content);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (content != null) {
            // Unregistering stops the resolver from calling an observer that holds this destroyed
            // activity's handler and view.
            getContentResolver().unregisterContentObserver(content);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Reads the whole current text, so pasted or SMS-filled input is handled the same way as
        // typing.
        int textLength = text.length();
        // Submits only at exactly six characters; a seventh does not resubmit, but deleting one
        // and retyping does.
        if (textLength == 6) {
            LogInfo.log("YDD", "edittext=1=" + textLength);
            if (mHasPasswordStepFlag) {
                doRegisterTask();
            } else {
                // The image code and cookie are sent only when the caller supplied a non-empty
                // code.
                getMobileShortRegAndLoginTask(!TextUtils.isEmpty(mVerificationCode));
            }
        }
        // Redraws all six boxes on every change, so deletions clear the boxes past the new length.
        for (int i = 0; i < 6; i++) {
            if (i < textLength) {
                mTextTops.get(i).setText(text.charAt(i) + "");
                // Filled positions get the highlight colour and empty ones the grey colour,
                // marking how far input has reached.
                mTextBottoms.get(i).setBackgroundColor(getResources().getColor(R.color.login_color_0f93de));
            } else {
                mTextTops.get(i).setText("");
                mTextBottoms.get(i).setBackgroundColor(getResources().getColor(R.color.letv_color_a0a0a0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // There is no return after finish, so the resend check below still runs but cannot match
        // the same view.
        if (v == mBackImageView) {
            finish();
        }
        if (v == mGetAuthCodeAgain) {
            if (!NetworkUtils.isNetworkAvailable()) {
                UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
            } else {
                if (mHasPasswordStepFlag) {
                    DataReportUtil.getInstance()
                            .reportEvent(LetvLoginSdkManager.platName + "_page_Signup3_click_resend", LetvLoginSdkManager.platName + "_page_Signup3_click_resend");
                } else {
                    DataReportUtil.getInstance()
                            .reportEvent(LetvLoginSdkManager.platName + "_page_SMSlogin2_click_resend", LetvLoginSdkManager.platName + "_page_SMSlogin2_click_resend");
                }
                // Email addresses outside the CN area get an email code, and everything else gets
                // an SMS code.
                if (!"CN".equals(LetvLoginSdkManager.CURRENTAREA) && mPhoneNumber.contains("@")) {
                    doGetEmailAuthCodeTask();
                } else {
                    getAuthCodeClick();
                }
            }
        }
    }

    /**
     * isPostVerCode decides whether the image code and cookie go out with the request; when false,
     * both are sent as null.
     */
    private void getMobileShortRegAndLoginTask(boolean isPostVerCode) {
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
        } else {
            new LetvRequest<>(UserBean.class)
                    .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                    .setCache(new VolleyNoCache())
                    .setUrl(LoginSdkApi.getInstance()
                            .getShortRegAndLoginBaseUrl())
                    .addPostParams(LoginSdkApi.getInstance()
                            .getShortRegAndLoginParameter(isPostVerCode ? mVerificationCode : null,
                                    isPostVerCode ? mVerCookeid : null, mPhoneNumber,
                                    mEditText.getText().toString().trim()))
                    .setParser(new UserBeanParser())
                    .setCallback(new SimpleResponse<UserBean>() {
                        @Override
                        public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                            LogInfo.log("ZSM", "getMobileShortRegAndLoginTask onNetworkResponse == " + state);
                            LogInfo.log("ZSM", "getMobileShortRegAndLoginTask hull == " + hull.message);
                            switch (state) {
                                case SUCCESS:
                                    // A status of 0 marks a failed attempt; any other status is
                                    // treated as success.
                                    if (result.getStatus() == 0) {
                                        if (result.getErrorCode() == 1003) {  //账号被冻结
                                            accountFreeze();
                                        }
                                        // Clearing the text calls afterTextChanged with length 0,
                                        // which empties all six boxes for re-entry.
                                        if (result.getErrorCode() == 1022) {
                                            mEditText.setText("");
                                        }
                                        // The server message is shown for every failure, including
                                        // after the freeze dialog opens.
                                        UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                    } else {
                                        DataReportUtil.getInstance()
                                                .reportEvent(LetvLoginSdkManager.platName + "_page_SMSlogin2_result_loginsucess", LetvLoginSdkManager.platName + "_page_SMSlogin2_result_loginsucess");
                                        // The account saved is the phone or email typed earlier,
                                        // not a value from the response.
                                        String userName = mPhoneNumber;
                                        ConductAccountInfo.getInstance().saveUserInfo(MessageAuthCodeActivity.this, userName, result.getUid(), result.getSsoTK());
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("userBean", result);
                                        intent.putExtras(bundle);
                                        // Set before finish, so the caller started through
                                        // startActivityForResult receives the UserBean under
                                        // "userBean" with result 250.
                                        setResult(250, intent);
                                        UITools.showToast(MessageAuthCodeActivity.this, R.string.login_success, LetvLoginSdkManager.loginShowControl);
                                        finish();
                                    }
                                    break;
                                // Failure states are dropped here without a toast, so the user can
                                // retype the code to try again.
                                case RESULT_ERROR:
                                case RESULT_NOT_UPDATE:
                                case NETWORK_ERROR:
                                case NETWORK_NOT_AVAILABLE:
                                case PRE_FAIL:
                                    break;
                            }
                        }
                    }).add();
        }
    }

    /**
     * Shows a dialog whose confirm button opens FindPasswordWebview; cancelling only closes it.
     */
    private void accountFreeze() {
        Map<String, String> map = new HashMap<String, String>();
        // The keys "title", "content" and "YES" are the ones passed to PromptDialog for its texts.
        map.put("title", getResources().getString(R.string.account_freeze_prompt_dialog_title));
        map.put("content", getResources().getString(R.string.account_freeze_prompt_dialog_content));
        map.put("YES", getResources().getString(R.string.account_freeze_prompt_dialog_Yesbutton));
        PromptDialog dialog = new PromptDialog(MessageAuthCodeActivity.this, true, map, new PromptDialog.PromptDialogCallback() {
            @Override
            public void onclick() {
                FindPasswordWebview.lunch(MessageAuthCodeActivity.this);
            }
        }, new PromptDialog.PromptDialogCancelCallback() {
            @Override
            public void onclick() {

            }
        });
        dialog.show();
    }

    /**
     * Registers the account with the password from lunch and the six typed characters, then logs
     * in with the same credentials.
     */
    private void doRegisterTask() {
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
        } else {
            new LetvRequest<>(UserBean.class)
                    .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                    .setCache(new VolleyNoCache())
                    .setUrl(LoginSdkApi.getInstance()
                            .getRegisterBaseUrl())
                    .addPostParams(LoginSdkApi.getInstance()
                            .getRegisterParameter("1.0", mPhoneNumber, mPassword, mEditText.getText().toString().trim()))
                    .setParser(new UserBeanParser())
                    .setCallback(new SimpleResponse<UserBean>() {
                        @Override
                        public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                            LogInfo.log("ZSM", "doRegisterTask onNetworkResponse == " + state);
                            LogInfo.log("ZSM", "doRegisterTask hull == " + hull.message);
                            switch (state) {
                                case SUCCESS:
                                    // A null result is ignored even on SUCCESS, so no toast
                                    // appears in that case.
                                    if (result != null) {
                                        if (result.getStatus() == 0) {
                                            // As in the login flow, this error code clears the
                                            // input, which also resets the boxes.
                                            if (result.getErrorCode() == 1022) {
                                                mEditText.setText("");
                                            }
                                            UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                        } else {
                                            DataReportUtil
                                                    .getInstance()
                                                    .reportEvent(
                                                            LetvLoginSdkManager.platName
                                                                    + "_page_Signup3_result_SignupSuccess",
                                                            LetvLoginSdkManager.platName
                                                                    + "_page_Signup3_result_SignupSuccess");
                                            UITools.showToast(MessageAuthCodeActivity.this, R.string.register_success_to_login);
                                            // Login reuses mPhoneNumber and mPassword instead of
                                            // asking the user again.
                                            doLoginTask(mPhoneNumber, mPassword);
                                        }
                                    }
                                    break;
                                // Every failure state shows the no-network message here, unlike
                                // getMobileShortRegAndLoginTask.
                                case RESULT_ERROR:
                                case RESULT_NOT_UPDATE:
                                case NETWORK_ERROR:
                                case NETWORK_NOT_AVAILABLE:
                                case PRE_FAIL:
                                    UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
                                    break;
                            }
                        }
                    }).add();
        }
    }

    /**
     * Called only after a successful registration; success saves the account, sets result 250 and
     * may open the personal-info screen.
     */
    private void doLoginTask(final String username, final String password) {
        // The two empty strings and "1.0" are passed to getLoginTask as given.
        GetResponseTask.getGetResponseTaskInstance().getLoginTask(LetvUtils.getGSMInfo(this), username, password, "", "", "1.0", new SimpleResponse<UserBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                LogInfo.log("ZSM doLoginTask == " + state);
                // Other states and a null result are ignored, leaving the user on this screen.
                if (state == VolleyResponse.NetworkResponseState.SUCCESS && result != null) {
                    if (result.getStatus() == 0) {
                        // A failure with an empty message shows nothing, not even the freeze
                        // dialog.
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            if (result.getErrorCode() == 1003) {  //账号被冻结
                                accountFreeze();
                            } else {
                                UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                            }
                        }
                    } else {
                        UITools.showToast(MessageAuthCodeActivity.this, R.string.login_success, LetvLoginSdkManager.logistShowControl);
                        String userName = mPhoneNumber;
                        ConductAccountInfo.getInstance().saveUserInfo(MessageAuthCodeActivity.this, userName, result.getUid(), result.getSsoTK());
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userBean", result);
                        intent.putExtras(bundle);
                        setResult(250, intent);
                        // The personal-info screen is started before finish, so it opens while
                        // this screen closes with its result already set.
                        if (showPersonInfoFlag) {
                            PersonalInfoActivity.lunch(MessageAuthCodeActivity.this, result.getUid(), result.getSsoTK(), PersonalInfoActivity.FROM_REGISTER);
                        }
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Resends the SMS code with scene "shortloginreg", the current image code and cookie; it calls
     * itself again after the image-code dialog.
     */
    private void getAuthCodeClick() {
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
        } else {
            GetResponseTask.getGetResponseTaskInstance()
                    .getClientSendCodeTask(mPhoneNumber, mVerificationCode, mVerCookeid,
                            "shortloginreg", new SimpleResponse<ClientSendCodeBean>() {
                                @Override
                                public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                                    LogInfo.log("ZSM getAuthCodeClick ==  " + state);
                                    if (state == VolleyResponse.NetworkResponseState.SUCCESS && result != null) {
                                        // Send status is the string "1" here, unlike the integer
                                        // status checked on UserBean.
                                        if ("1".equals(result.getStatus())) {
                                            if (mHasPasswordStepFlag) {
                                                DataReportUtil.getInstance()
                                                        .reportEvent(LetvLoginSdkManager.platName + "_page_Signup3_result_SMSSendSuccess", LetvLoginSdkManager.platName + "_page_Signup3_result_SMSSendSuccess");
                                            } else {
                                                DataReportUtil.getInstance()
                                                        .reportEvent(LetvLoginSdkManager.platName + "_page_SMSlogin2_result_SMSSendSuccess", LetvLoginSdkManager.platName + "_page_SMSlogin2_result_SMSSendSuccess");
                                            }
                                            UITools.showToast(MessageAuthCodeActivity.this, R.string.message_send_success);
                                            mShowVerficationToast = false;
                                            // Restarting from 60 is safe because resend is enabled
                                            // only after the countdown has removed its pending
                                            // ticks, so one chain runs at a time.
                                            time = 60;
                                            mHandler.sendEmptyMessageDelayed(BACK_TIME, 1000);
                                        } else {
                                            if (mHasPasswordStepFlag) {
                                                DataReportUtil
                                                        .getInstance()
                                                        .reportEvent(
                                                                LetvLoginSdkManager.platName
                                                                        + "_page_Signup3_result_SMSSendFail",
                                                                LetvLoginSdkManager.platName
                                                                        + "_page_Signup3_result_SMSSendFail");
                                            } else {
                                                DataReportUtil
                                                        .getInstance()
                                                        .reportEvent(
                                                                LetvLoginSdkManager.platName
                                                                        + "_page_SMSlogin2_result_SMSSendFail",
                                                                LetvLoginSdkManager.platName
                                                                        + "_page_SMSlogin2_result_SMSSendFail");
                                            }
                                            // These two error codes open the image-code dialog;
                                            // any other failure only shows the server message.
                                            if (result.getErrorCode() == 1037 || result.getErrorCode() == 1048) {
                                                new VerificationCodeDialog(MessageAuthCodeActivity.this,
                                                        new VerificationCodeDialog.VerificationCodeDialogCallback() {
                                                            @Override
                                                            public void onclick(String verCode, String verCookie) {
                                                                // The new code and cookie replace the fields, so
                                                                // later resends and the short login send them.
                                                                mVerificationCode = verCode;
                                                                mVerCookeid = verCookie;
                                                                getAuthCodeClick();
                                                                // The flag is set right after the retry is issued,
                                                                // before its response can arrive, so that response's
                                                                // handling sees true.
                                                                mShowVerficationToast = true;
                                                            }
                                                        }).show();
                                                // Worked case: the first failure finds the flag
                                                // false and shows only the dialog; the user submits
                                                // and the flag becomes true; if the retry fails with
                                                // the same code, a new dialog opens and the server
                                                // message is shown, and the flag goes back to false.
                                                if (mShowVerficationToast) {
                                                    mShowVerficationToast = false;
                                                    UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                                }
                                            } else {
                                                mShowVerficationToast = false;
                                                UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                            }
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Email counterpart of getAuthCodeClick, with the same image-code retry; it reports Signup3
     * events whatever the value of mHasPasswordStepFlag.
     */
    private void doGetEmailAuthCodeTask() {
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(MessageAuthCodeActivity.this, R.string.net_no);
        } else {
            GetResponseTask.getGetResponseTaskInstance().getClientSendEmailCodeTask(mPhoneNumber, mVerificationCode, mVerCookeid,
                    new SimpleResponse<ClientSendCodeBean>() {
                        @Override
                        public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                            LogInfo.log("YDD doGetEmailAuthCodeTask ==  " + state);
                            if (state == VolleyResponse.NetworkResponseState.SUCCESS && result != null) {
                                if ("1".equals(result.getStatus())) {
                                    DataReportUtil
                                            .getInstance()
                                            .reportEvent(
                                                    LetvLoginSdkManager.platName
                                                            + "_page_Signup3_result_EmailSendSuccess",
                                                    LetvLoginSdkManager.platName
                                                            + "_page_Signup3_result_EmailSendSuccess");
                                    UITools.showToast(MessageAuthCodeActivity.this, R.string.email_send_success);
                                    mShowVerficationToast = false;
                                    time = 60;
                                    mHandler.sendEmptyMessageDelayed(BACK_TIME, 1000);
                                } else {
                                    DataReportUtil
                                            .getInstance()
                                            .reportEvent(
                                                    LetvLoginSdkManager.platName
                                                            + "_page_Signup3_result_EmailSendFail",
                                                    LetvLoginSdkManager.platName
                                                            + "_page_Signup3_result_EmailSendFail");
                                    // Same dialog-and-retry pattern as the SMS resend, except that
                                    // the retry calls doGetEmailAuthCodeTask.
                                    if (result.getErrorCode() == 1037 || result.getErrorCode() == 1048) {
                                        new VerificationCodeDialog(MessageAuthCodeActivity.this,
                                                new VerificationCodeDialog.VerificationCodeDialogCallback() {
                                                    @Override
                                                    public void onclick(String verCode, String verCookie) {
                                                        mVerificationCode = verCode;
                                                        mVerCookeid = verCookie;
                                                        doGetEmailAuthCodeTask();
                                                        mShowVerficationToast = true;
                                                    }
                                                }).show();
                                        if (mShowVerficationToast) {
                                            mShowVerficationToast = false;
                                            UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                        }
                                    } else {
                                        mShowVerficationToast = false;
                                        UITools.showToast(MessageAuthCodeActivity.this, result.getMessage());
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Field initializers run while the object is built, before onCreate, so mHandler exists when
     * initUI and initView post to it even though it is declared last.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BACK_TIME:
                    // Trace: ticks show 60, 59, down to 1, taking one second each; the tick after
                    // 1 finds time at 0, re-enables resend and resets time to 60.
                    if (time > 0) {
                        // This test is the negation of the email test in initView, so the label
                        // wording matches the one set there.
                        if ("CN".equals(LetvLoginSdkManager.CURRENTAREA) || !mPhoneNumber.contains("@")) {
                            mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one) + getResources().getString(R.string.countdown_get_again_text_middle) + time
                                    + getResources().getString(R.string.countdown_get_again_text_two));
                        } else {
                            mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one_emial) + getResources().getString(R.string.countdown_get_again_text_middle) + time
                                    + getResources().getString(R.string.countdown_get_again_text_two));
                        }

                        // Each tick keeps resend greyed and disabled, which guards the case where
                        // a resend restarted the countdown.
                        mGetAuthCodeAgain.setTextColor(getResources().getColor(R.color.letv_color_a0a0a0));
                        mGetAuthCodeAgain.setEnabled(false);
                        // The next tick is posted before time is lowered, so the label shows the
                        // value held before this decrement.
                        mHandler.sendEmptyMessageDelayed(BACK_TIME, 1000L);
                        time -= 1;
                    } else {
                        // Drops any tick still queued, so only a new resend can start the
                        // countdown again.
                        mHandler.removeMessages(BACK_TIME);
                        mCountdownTextView.setText(getResources().getString(R.string.countdown_get_again_text_one));
                        time = 60;
                        // The selector replaces the fixed grey colour, so the enabled resend text
                        // follows its pressed and normal states.
                        ColorStateList list = MessageAuthCodeActivity.this.getResources().getColorStateList(R.drawable.blue_clicked_text_selecter);
                        mGetAuthCodeAgain.setTextColor(list);
                        mGetAuthCodeAgain.setEnabled(true);
                    }
                    break;
                case SET_CURSOR_POSITION:
                    Editable text = mEditText.getText();
                    // Puts the cursor after the last character, so new input always appends.
                    Selection.setSelection(text, text.length());
                    break;
                case POP_KEYBOARD:
                    // 获得InputMethodManager对象
                    InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 显示软件盘
                    imm.showSoftInput(mEditText, 0);
                    break;
            }
        }
    };

    /**
     * Returns a run of number asterisks for the masks in initView; a zero or negative count gives
     * an empty builder.
     */
    private StringBuilder replaceString(int number) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number; i++) {
            sb.append("*");
        }
        return sb;
    }
}
