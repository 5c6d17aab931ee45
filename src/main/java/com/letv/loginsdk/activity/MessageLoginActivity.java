/*
 * First step of SMS sign-in: after the shared phone check, asks the server to send a code of type
 * shortloginreg to that number. On status "1" it opens the code-entry step with the phone and any
 * captcha used. For error codes 1037 or 1048 it shows a captcha dialog, stores the answer and
 * repeats the send with it. Other failures only show a toast or the server's message.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;

import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.VerificationCodeDialog;

/** Sign-in by SMS code, step 1: the phone number gets a code (type shortloginreg); MessageAuthCodeActivity takes it. */
public class MessageLoginActivity extends PhoneEntryActivity {
    /**
     * Null until the server demands a captcha; once set, every later send from this screen carries
     * it.
     */
    private String mCaptcha;
    /**
     * The server's id for the captcha image answered in mCaptcha; set together with it by the
     * dialog.
     */
    private String mCaptchaId;

    public static void lunch(Activity activity, boolean goBackAndCloseIsShowFlag) {
        lunch(activity, goBackAndCloseIsShowFlag, false);
    }

    public static void lunch(Activity activity, boolean goBackAndCloseIsShowFlag, boolean isFirstPage) {
        Intent intent = new Intent(activity, MessageLoginActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected int titleRes() {
        return R.string.message_login;
    }

    @Override
    protected void onNext(final String phone) {
        // Checked before any request, so offline taps never disable the button.
        if (!NetworkUtils.isNetworkAvailable()) {
            UITools.showToast(this, R.string.net_no);
            return;
        }
        // Disabled while the send is in flight so repeated taps cannot fire duplicate code
        // requests; the callback re-enables it first, whatever the outcome.
        mNextButton.setEnabled(false);
        GetResponseTask.getGetResponseTaskInstance().getClientSendCodeTask(phone, mCaptcha, mCaptchaId, "shortloginreg",
                new SimpleResponse<ClientSendCodeBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request, ClientSendCodeBean result,
                                                  DataHull hull, VolleyResponse.NetworkResponseState state) {
                        mNextButton.setEnabled(true);
                        if (state != VolleyResponse.NetworkResponseState.SUCCESS || result == null) {
                            UITools.showToast(MessageLoginActivity.this, R.string.net_no);
                        } else if ("1".equals(result.getStatus())) {
                            UITools.showToast(MessageLoginActivity.this, R.string.message_send_success);
                            // The same captcha pair goes to the next step, so a later resend there
                            // can reuse it.
                            MessageAuthCodeActivity.lunch(MessageLoginActivity.this, false, phone, mCaptcha, mCaptchaId);
                        } else if (result.getErrorCode() == 1037 || result.getErrorCode() == 1048) {
                            new VerificationCodeDialog(MessageLoginActivity.this, new VerificationCodeDialog.VerificationCodeDialogCallback() {
                                @Override
                                public void onclick(String code, String cookieId) {
                                    mCaptcha = code;
                                    mCaptchaId = cookieId;
                                    // Retries the whole send path, network check and button
                                    // disabling included, now with the captcha set; if the server
                                    // keeps answering these codes, the dialog appears again.
                                    onNext(phone);
                                }
                            }).show();
                        } else {
                            UITools.showToast(MessageLoginActivity.this, result.getMessage());
                        }
                    }
                });
    }
}
