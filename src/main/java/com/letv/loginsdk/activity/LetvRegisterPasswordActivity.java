/*
 * Second step of sign-up: it collects a password for the account whose phone number or email
 * arrives in the launching intent. The next-step button is enabled only while the trimmed input is
 * 6 to 16 characters long. A tap validates the password, then requests an SMS or email code and
 * opens MessageAuthCodeActivity. If the server answers with error 1037 or 1048, a
 * verification-code dialog collects a code and cookie into fields and the same request is resent.
 * A 250 result from the next screen goes to the login-success callback and back to this screen's
 * caller.
 */
package com.letv.loginsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.DataReportUtil;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.VerificationCodeDialog;

public class LetvRegisterPasswordActivity extends Activity implements View.OnClickListener {

	private ImageView mGobackImageView;

	private ClearEditText mPasswordEditText;

	private Button mNextStepButton;

	private ImageView mPlainTextImageView;

	private boolean mGoBackAndCloseIsShowFlag;

	private String mPhoneNumber;

	/**
	 * Trimmed copy of the field, refreshed by the text watcher on every edit; this is the value
	 * handed to MessageAuthCodeActivity.
	 */
	private String mPassword;

	private ImageView mImagePassword;

	private RelativeLayout mLayout;

	/**
	 * Drops an insertion only when it is exactly one space: returning "" discards it and null
	 * keeps the input. A pasted "a b" still passes, because its source is not equal to " ".
	 */
	private InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (source.equals(" ")) { // 禁用空格键
				return "";
			}
			return null;
		}
	};

	/**
	 * The extras keys must match those read in initView. Request code 0 is not checked in
	 * onActivityResult, which reacts only to the result code.
	 */
	public static void lunch(Activity context, boolean showBackAndClose, String phoneNumber) {
		Intent intent = new Intent(context, LetvRegisterPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("GOBACKORCLOSE", showBackAndClose);
		bundle.putString("PHONE", phoneNumber);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.letv_register_password_activity);
		initView();
	}

	private void initView() {
		// Expects the extras written by lunch; getExtras() returns null when none were put.
		Bundle bundle = getIntent().getExtras();
		mGoBackAndCloseIsShowFlag = bundle.getBoolean("GOBACKORCLOSE");
		mPhoneNumber = bundle.getString("PHONE");
		mGobackImageView = (ImageView) findViewById(R.id.imageView_Back);
		mPlainTextImageView = (ImageView) findViewById(R.id.plaintext_iamgeview);
		mPasswordEditText = (ClearEditText) findViewById(R.id.password_edittext);
		mPasswordEditText.setFilters(new InputFilter[] { filter });
		mImagePassword = (ImageView) findViewById(R.id.password_iamgeview);
		mNextStepButton = (Button) findViewById(R.id.password_nextstep_btn);
		mLayout = (RelativeLayout) findViewById(R.id.button_loading_layout);
		mPasswordEditText.addTextChangedListener(new RegisterTextChangeListener());
		mGobackImageView.setOnClickListener(this);
		mPlainTextImageView.setOnClickListener(this);
		mNextStepButton.setOnClickListener(this);
		// Starts disabled with the dimmed style; RegisterTextChangeListener switches it on once
		// the length is in range.
		mNextStepButton.setEnabled(false);
		mNextStepButton.setBackgroundResource(R.drawable.btn_enable);
		mNextStepButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
	}

	@Override
	public void onClick(View v) {
		if (v == mGobackImageView) {
			this.finish();
		}
		if (v == mPlainTextImageView) {
			// Toggling swaps between showing characters and masking them, with the eye icon
			// matching the state.
			isPlainText = !isPlainText;
			if (isPlainText) {
				mPlainTextImageView.setImageResource(R.drawable.eye_light);
				mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				mPlainTextImageView.setImageResource(R.drawable.eye_default);
				mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Puts the cursor back at the end of the text after the transformation changes.
			mPasswordEditText.setSelection(mPasswordEditText.getText().length());

		} else if (v == mNextStepButton) {
			DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName + "_page_Signup2_click_nextstep",
					LetvLoginSdkManager.platName + "_page_Signup2_click_nextstep");
			// Clears the label and shows the loading layout before validation. Each branch that
			// sends no request restores them here, and the network callbacks restore them when a
			// response arrives.
			mNextStepButton.setText("");
			mLayout.setVisibility(View.VISIBLE);
			if (checkPasswordAndAuth()) {
				if (!NetworkUtils.isNetworkAvailable()) {
					UITools.showToast(LetvRegisterPasswordActivity.this, R.string.net_no);
					mNextStepButton.setText(R.string.next_step);
					mLayout.setVisibility(View.GONE);
				} else {
					if (!"CN".equals(LetvLoginSdkManager.CURRENTAREA) && mPhoneNumber.contains("@")) {
						doGetEmailAuthCodeTask();
					} else {
						doGetAuthCodeTask();
					}
				}
			} else {
				mNextStepButton.setText(R.string.next_step);
				mLayout.setVisibility(View.GONE);
			}
		}
	}

	private boolean isPlainText = false;

	/**
	 * Rechecks the network because it is also called from the verification dialog, not only after
	 * onClick's check.
	 */
	private void doGetEmailAuthCodeTask() {
		if (!NetworkUtils.isNetworkAvailable()) {
			UITools.showToast(LetvRegisterPasswordActivity.this, R.string.net_no);
		} else {
			// mVerificationCode and mVerCookeid stay null until the verification dialog has filled
			// them.
			GetResponseTask.getGetResponseTaskInstance().getClientSendEmailCodeTask(mPhoneNumber, mVerificationCode,
					mVerCookeid, new SimpleResponse<ClientSendCodeBean>() {
						@Override
						public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request,
								ClientSendCodeBean response, DataHull dataHull, VolleyResponse.NetworkResponseState state) {
							LogInfo.log("YDD doGetEmailAuthCodeTask ==  " + state);
							// Runs for every response state, so the button is restored even on
							// network failure.
							mNextStepButton.setText(R.string.next_step);
							mLayout.setVisibility(View.GONE);
							// A failed state or a null response only restores the button and shows
							// no message.
							if (state == VolleyResponse.NetworkResponseState.SUCCESS && response != null) {
								if ("1".equals(response.getStatus())) {
									DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName
											+ "_page_Signup2_result_EmailSendSuccess",
											LetvLoginSdkManager.platName + "_page_Signup2_result_EmailSendSuccess");
									mShowVerficationToast=false;
									UITools.showToast(LetvRegisterPasswordActivity.this, R.string.email_send_success);
									MessageAuthCodeActivity.lunch(LetvRegisterPasswordActivity.this, true, mPhoneNumber, mPassword,
											mVerificationCode, mVerCookeid);
								} else {
									DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName
											+ "_page_Signup2_result_EmailSendFail",
											LetvLoginSdkManager.platName + "_page_Signup2_result_EmailSendFail");	
									// For 1037 or 1048 the dialog is shown again. The server
									// message is toasted only when this request came from a dialog
									// submit (flag true), so the first failure shows just the
									// dialog and a rejected code shows the dialog plus the
									// message.
									if(response.getErrorCode()==1037||response.getErrorCode()==1048){
										popVerficationDialog();
										if(mShowVerficationToast){
											mShowVerficationToast = false;
											UITools.showToast(LetvRegisterPasswordActivity.this, response.getMessage());
										}
									}else{
										mShowVerficationToast = false;
										UITools.showToast(LetvRegisterPasswordActivity.this, response.getMessage());
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Same flow as doGetEmailAuthCodeTask, but it uses the SMS code task with the "reg" argument
	 * and its own report event names.
	 */
	private void doGetAuthCodeTask() {
		if (!NetworkUtils.isNetworkAvailable()) {
			UITools.showToast(LetvRegisterPasswordActivity.this, R.string.net_no);
		} else {
			GetResponseTask.getGetResponseTaskInstance().getClientSendCodeTask(mPhoneNumber, mVerificationCode,
					mVerCookeid, "reg", new SimpleResponse<ClientSendCodeBean>() {
						@Override
						public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request,
								ClientSendCodeBean response, DataHull dataHull, VolleyResponse.NetworkResponseState state) {
							LogInfo.log("ZSM doGetAuthCodeTask ==  " + state);
							mNextStepButton.setText(R.string.next_step);
							mLayout.setVisibility(View.GONE);
							if (state == VolleyResponse.NetworkResponseState.SUCCESS && response != null) {
								if ("1".equals(response.getStatus())) {
									DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName
											+ "_page_Signup2_result_SMSSendSuccess",
											LetvLoginSdkManager.platName + "_page_Signup2_result_SMSSendSuccess");
									mShowVerficationToast=false;
									UITools.showToast(LetvRegisterPasswordActivity.this, R.string.message_send_success);
									MessageAuthCodeActivity.lunch(LetvRegisterPasswordActivity.this, true, mPhoneNumber, mPassword,
											mVerificationCode, mVerCookeid);
								} else {
									DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName
											+ "_page_Signup2_result_SMSSendFail",
											LetvLoginSdkManager.platName + "_page_Signup2_result_SMSSendFail");
									if(response.getErrorCode()==1037||response.getErrorCode()==1048){
										popVerficationDialog();
										if(mShowVerficationToast){
											mShowVerficationToast = false;
											UITools.showToast(LetvRegisterPasswordActivity.this, response.getMessage());
										}
									}else{
										mShowVerficationToast=false;
										UITools.showToast(LetvRegisterPasswordActivity.this, response.getMessage());
									}
								}
							}
						}
					});

		}
	}

	/**
	 * Checks the untrimmed field text, unlike the watcher. Empty input is reported first, and only
	 * then is the format passed to LetvUtils.passwordFormat. Either failure moves focus back to
	 * the field and returns false.
	 */
	private boolean checkPasswordAndAuth() {
		boolean isValid = false;
		if (TextUtils.isEmpty(mPasswordEditText.getText().toString())) {
			UITools.showToast(LetvRegisterPasswordActivity.this, R.string.input_password);
			mPasswordEditText.requestFocus();
		} else if (!LetvUtils.passwordFormat(mPasswordEditText.getText().toString())) {
			UITools.showToast(LetvRegisterPasswordActivity.this, R.string.input_right_password);
			mPasswordEditText.requestFocus();
		} else {
			isValid = true;
		}
		return isValid;
	}

	class RegisterTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public void afterTextChanged(Editable s) {
			// Length is taken after trimming: "abc12" (5) keeps the button disabled, "abc123" (6)
			// enables it, and 17 characters disable it again.
			mPassword = mPasswordEditText.getText().toString().trim();
			int mSize = mPassword.length();

			// The lock icon shows the filled style whenever any non-blank text is present.
			if (!TextUtils.isEmpty(mPassword)) {
				mImagePassword.setImageDrawable(getResources().getDrawable(R.drawable.password_input));
			} else {
				mImagePassword.setImageDrawable(getResources().getDrawable(R.drawable.password));
			}
			if (!TextUtils.isEmpty(mPassword)&& mSize >= 6 && mSize <= 16) {
				mNextStepButton.setEnabled(true);
				mNextStepButton.setBackgroundResource(R.drawable.btn_blue_selecter);
				mNextStepButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
			} else {
				mNextStepButton.setEnabled(false);
				mNextStepButton.setBackgroundResource(R.drawable.btn_enable);
				mNextStepButton.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
			}
		}
	}

	/**
	 * True only between a dialog submit and the next response, which resets it on success or after
	 * showing a message.
	 */
	private boolean mShowVerficationToast = false;
	/**
	 * Builds a new dialog on each call. On submit it stores the code and cookie, sets the toast
	 * flag and repeats onClick's email-or-SMS routing.
	 */
	private void popVerficationDialog() {
		new VerificationCodeDialog(LetvRegisterPasswordActivity.this, new VerificationCodeDialog.VerificationCodeDialogCallback() {
			@Override
			public void onclick(String codeStr, String cookieStr) {
				mVerificationCode = codeStr;
				mVerCookeid = cookieStr;
				mShowVerficationToast = true;
				if (!"CN".equals(LetvLoginSdkManager.CURRENTAREA) && mPhoneNumber.contains("@")) {
					doGetEmailAuthCodeTask();
				} else {
					doGetAuthCodeTask();
				}
			}
		}).show();
	}
	/**
	 * Verification code and cookie from the dialog, sent with every later code request and passed
	 * on to MessageAuthCodeActivity.
	 */
	private String mVerificationCode, mVerCookeid;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 250 means login finished in the next activity, and data is expected to carry a
		// "userBean" extra. The registered callback, if any, is notified; then the same result is
		// passed up and this screen closes. Other result codes leave it open.
		if (resultCode == 250) {
			LogInfo.log("ZSM login success onActivityResult ======== ");
			LoginSuccessCallBack loginSuccessCallBack = LoginSuccess.getInstance().getmLoginSuccessCallBack();
			if (null != loginSuccessCallBack) {
				UserBean userBean = (UserBean) data.getExtras().get("userBean");
				loginSuccessCallBack.loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, userBean);
			}
			setResult(250, data);
			finish();
		}
	}
}
