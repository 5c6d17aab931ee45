/*
 * Runs a password login screen with account, password and optional image-code fields, plus entry
 * points to QQ, WeChat and Weibo sign-in, SMS login, registration, password reset and country
 * selection. A shared text watcher copies the trimmed field text into mAccountName, mPassword and
 * mVerificationCode and decides whether the login button is enabled. A login tap validates those
 * fields, and doLoginTask normalises the country prefix and sends the request. Server responses
 * hand the UserBean to the LoginSuccess singleton. The static lunch methods set static flags that
 * initView reads later, and onActivityResult routes results from the country picker (8192), from
 * child screens that log in (250), and from the QQ and Weibo SSO flows.
 */
package com.letv.loginsdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.CountryAreaBeanList;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.constant.LoginConstant;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.task.VfResponseCallback;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.ConductAccountInfo;
import com.letv.loginsdk.utils.DataReportUtil;
import com.letv.loginsdk.utils.ImageSDCardCacheHelper;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.ClearEditText;
import com.letv.loginsdk.view.EmailAutoCompleteTextView;
import com.letv.loginsdk.view.PromptDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view here, telling them apart by id (and the
 * country layout by reference), and receives the answer to the permission request made in
 * initView.
 */
public class LetvLoginActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback,
		View.OnClickListener {
	/**
	 * Comma-separated permission scope passed to the QQ loginWithOEM call in onQQClickLogin.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,"
			+ "list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	/** 为真时显示关闭按钮，否则显示返回按钮 */
	private static boolean mGoBackAndCloseIsShowFlag = false;
	/**
	 * Static, so the most recent lunch call decides it; when true, initView reads the USERNAME and
	 * ISFIRSTPAGE extras from the launching intent.
	 */
	private static boolean mHasBundle = false;
	public QQAuth mQQAuth;
	private RelativeLayout mLayout;
	private ImageView mImgTopIcon, mImagePassword, mPhoneCodeImageView, mImageGetvfCode, mImageAccount;
	private ImageView mImgEye, mImgVf, mImgQQLogin, mImgWXLogin, mImgSinaLogin, mImgClose, mImgBackLogin;
	private TextView mTextViewNotevfLogin, mTextViewRegister, mTextViewForgetPassword, mTextViewPasswordLine,
			mTextViewNumberLine, mTextViewVfCodeLine;
	private Button mBtLogin;
	private View mViewIncludeGetvf;

	private RelativeLayout mPhoneCodeRelativeLayout, mThirdLoginIconLayout;
	/**
	 * Trimmed account text, refreshed by LoginOnTextChangeListener on every edit; doLoginTask may
	 * overwrite it with the number minus its country prefix.
	 */
	private String mAccountName;
	private EmailAutoCompleteTextView mEditAccount;
	/**
	 * Trimmed password text, kept current by the watcher; checkLogin validates it and doLoginTask
	 * sends it.
	 */
	private String mPassword;
	private ClearEditText mEditPassword, mEditGetvfCode;

	/** 密码输入框不能输入空格 */
	private InputFilter filter = new InputFilter() {

		// Rejects input only when the inserted chunk is exactly one space, returning "" to drop
		// it; any other chunk, e.g. pasted "a b", is not equal to " ", so returning null keeps it
		// unchanged.
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			return source.equals(" ") ? "" : null;
		}
	};
	/**
	 * Static QQ SDK handle, created in configQQLogin and used by the QQ click branch and
	 * onQQClickLogin.
	 */
	private static Tencent mTencent;
	/**
	 * Filled by BaseUiListener.doComplete from the QQ login result and read by doQQLoginTask;
	 * static, so it is shared with any other instance.
	 */
	public static String mOpenidString;
	public static String access_token;

	/**
	 * Initial flag image URL for the phone-code selector; initView replaces it with the current
	 * area's image, and the country picker result replaces it again.
	 */
	private String mCountryImageURL = "http://img.example/lc03_iscms/201512/29/17/52/d4e21d23a37843af9ecca4d501e71649.png";
	/**
	 * Country code compared with the start of the account in doLoginTask and prefixed to phone
	 * accounts; it may carry leading zeros, as the "0086" check there shows.
	 */
	private String mSelectedCountryCode = "86";
	/**
	 * Image verification text from its field; sent with the login request, including when the
	 * field is empty.
	 */
	private String mVerificationCode = null;
	/**
	 * Cookie id returned with the latest verification image; the server needs it to match the
	 * typed code to that image.
	 */
	private String mVerCookeid;
	/**
	 * True while the password is shown as plain text; onClick flips it on each tap of the eye
	 * icon.
	 */
	private boolean mPasswordFlag = false;
	/** 微博client */
	private SsoHandler mSsoHandler;
	/** 新浪微博 授权信息 */
	private AuthInfo mAuthInfo;
	/**
	 * Weibo token, first loaded from AccessTokenKeeper in configSinaLogin and then replaced by
	 * AuthListener.onComplete; doSinaLoginTask reads its token and uid.
	 */
	private Oauth2AccessToken mAccessToken;
	/** IWXAPI 是第三方app和微信通信的openapi接口 */
	private IWXAPI api;
	/** The third-party sign-in pages; the JVM property loginsdk.oauth.base points them elsewhere. */
	private static final String OAUTH_BASE = System.getProperty("loginsdk.oauth.base", "http://sso.example");
	/**
	 * Runtime permissions checked in initView on API 23 and later; a denial of any of them except
	 * READ_PHONE_STATE closes the screen in onRequestPermissionsResult.
	 */
	private static final String PERMS[] = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/** 为真时不显示返回和关闭按钮 */
	private boolean mIsFirstPage = false;

	/**
	 * Starts the screen with request code 0 and then sets the static flags; this still works
	 * because the new activity's onCreate runs only after this call returns on the main thread.
	 * Resets mHasBundle, so extras from an earlier launch are ignored.
	 */
	public static void lunch(Activity activity, boolean goBackAndCloseIsShowFlag) {
		activity.startActivityForResult(new Intent(activity, LetvLoginActivity.class), 0);
		mGoBackAndCloseIsShowFlag = goBackAndCloseIsShowFlag;
		mHasBundle = false;
	}

	/**
	 * Like the two-argument launch, but also stores a prefill user name and a first-page flag in
	 * the intent; initView reads them only when hasBundle is true.
	 */
	public static void lunch(Activity activity, boolean goBackAndCloseIsShowFlag, boolean hasBundle, String userName,
			boolean isFirstPage) {
		Intent intent = new Intent(activity, LetvLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("USERNAME", userName);
		bundle.putBoolean("ISFIRSTPAGE", isFirstPage);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
		mGoBackAndCloseIsShowFlag = goBackAndCloseIsShowFlag;
		mHasBundle = hasBundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.letv_login_activity);

		// The third-party SDK objects exist only for area "CN" with third-party login switched on;
		// initView uses the same test to show the icon row, and the QQ, WeChat and Weibo branches
		// in onClick depend on these objects.
		if (LetvLoginSdkManager.thirdPartLogin && "CN".equals(LetvLoginSdkManager.CURRENTAREA)) {
			configQQLogin();
			configSinaLogin();
			configWeiXinLogin();
		}
		// initUI binds the views and attaches the watchers before initView fills any field, so
		// text set by initView already goes through the watcher.
		initUI();
	}

	/**
	 * Ignores the request code and walks each permission: a granted READ_PHONE_STATE prefills the
	 * account with the device number, and a denied permission other than READ_PHONE_STATE finishes
	 * the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
					setPhoneNumberToAccount();
				}
			} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				if (!permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
					finish();
				}
			}
		}
	}

	/**
	 * 微信初始化
	 */
	private void configWeiXinLogin() {
		// Registration has to happen before the WeChat branch in onClick calls sendReq on this
		// api.
		api = WXAPIFactory.createWXAPI(this, LetvLoginSdkManager.WX_APP_ID, false);
		api.registerApp(LetvLoginSdkManager.WX_APP_ID);
	}

	private void configSinaLogin() {
		// 创建微博实例
		mAuthInfo = new AuthInfo(this, LetvLoginSdkManager.SINA_APP_KEY, LetvLoginSdkManager.REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// 读取上次保存的 AccessToken
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// A stored token that is still valid is only formatted by updateTokenView here; no server
		// login happens until the user taps the Weibo icon.
		if (mAccessToken.isSessionValid()) {
			updateTokenView(true);
		}
	}

	/**
	 * QQ登录初始化
	 */
	private void configQQLogin() {
		// QQAuth and Tencent are both created from the same app id and the application context.
		mQQAuth = QQAuth.createInstance(LetvLoginSdkManager.QQ_APP_ID, getApplicationContext());
		mTencent = Tencent.createInstance(LetvLoginSdkManager.QQ_APP_ID, getApplicationContext());
	}

	/**
	 * The login button starts disabled and the watcher enables it later. One watcher class is
	 * added to all three fields, and each instance recomputes every field's state, so the order of
	 * edits does not matter.
	 */
	private void initUI() {
		LoginSuccess.getInstance().initContext(this);
		mImgEye = (ImageView) findViewById(R.id.plaintext_imageview);
		mImgVf = (ImageView) findViewById(R.id.vc_image);
		mImgQQLogin = (ImageView) findViewById(R.id.qq_loginicon_imageView);
		mImgWXLogin = (ImageView) findViewById(R.id.weixin_loginicon_imageView);
		mImgSinaLogin = (ImageView) findViewById(R.id.sina_loginicon_imageView);
		mTextViewNotevfLogin = (TextView) findViewById(R.id.notevflogin_textView);
		mTextViewRegister = (TextView) findViewById(R.id.register_now_textView);// 立即注册
		mTextViewForgetPassword = (TextView) findViewById(R.id.forget_password_textView);// 忘记密码
		mBtLogin = (Button) findViewById(R.id.login_button);// 手机登录按钮
		mBtLogin.setEnabled(false);
		mBtLogin.setBackgroundResource(R.drawable.btn_enable);
		mViewIncludeGetvf = findViewById(R.id.includ_getvfCode); // 验证码整体
		mThirdLoginIconLayout = (RelativeLayout) findViewById(R.id.third_login_icon_layout);
		mImgTopIcon = (ImageView) findViewById(R.id.top_icon);// 顶部图标
		mEditAccount = (EmailAutoCompleteTextView) findViewById(R.id.account_edittext);// 账号编辑框
		mImgBackLogin = (ImageView) findViewById(R.id.imageView_loginActivity_Back);
		mImgClose = (ImageView) findViewById(R.id.imageView_loginActivity_Close);
		mPhoneCodeRelativeLayout = (RelativeLayout) findViewById(R.id.phone_code_relativelayout); // 手机国家代码
		mPhoneCodeImageView = (ImageView) findViewById(R.id.phone_code_imageview);
		mEditPassword = (ClearEditText) findViewById(R.id.password_edittext);
		mEditPassword.setFilters(new InputFilter[] { filter }); // 设置密码输入不能输入空格
		mEditGetvfCode = (ClearEditText) findViewById(R.id.getvfCode_edittext);
		mTextViewNumberLine = (TextView) findViewById(R.id.login_number_line_tv);
		mTextViewPasswordLine = (TextView) findViewById(R.id.password_line_tv);
		mTextViewVfCodeLine = (TextView) findViewById(R.id.getvfCode_line_tv);
		mImageAccount = (ImageView) findViewById(R.id.login_number_imageview);
		mImagePassword = (ImageView) findViewById(R.id.password_imageview);
		mImageGetvfCode = (ImageView) findViewById(R.id.getvfCode_imageview);
		mLayout = (RelativeLayout) findViewById(R.id.button_loading_layout);

		mImgBackLogin.setOnClickListener(this);
		mImgClose.setOnClickListener(this);
		mImgEye.setOnClickListener(this);
		mImgVf.setOnClickListener(this);
		mImgQQLogin.setOnClickListener(this);
		mImgWXLogin.setOnClickListener(this);
		mImgSinaLogin.setOnClickListener(this);
		mTextViewNotevfLogin.setOnClickListener(this);
		mTextViewRegister.setOnClickListener(this);
		mTextViewForgetPassword.setOnClickListener(this);
		mPhoneCodeRelativeLayout.setOnClickListener(this);
		mBtLogin.setOnClickListener(this);
		mEditAccount.addTextChangedListener(new LoginOnTextChangeListener());
		mEditPassword.addTextChangedListener(new LoginOnTextChangeListener());
		mEditGetvfCode.addTextChangedListener(new LoginOnTextChangeListener());

		initView(); // 界面初始化
	}

	/**
	 * Loads the current area's code and flag, asks for missing permissions, applies the prefill
	 * extras, then sets visibility for the third-party row, SMS login, logo and back/close buttons
	 * from area, language and launch flags.
	 */
	private void initView() {
		CountryAreaBeanList.CountryAreaBean currentAreaInfo = LetvUtils.getCurrentAreaInfo();
		mSelectedCountryCode = currentAreaInfo.getCountryAreaId();
		mCountryImageURL = currentAreaInfo.getCountryAreaImage();
		ImageSDCardCacheHelper.getInstance().loadImage(currentAreaInfo.getCountryAreaImage(),
				new ImageSDCardCacheHelper.ImageDownloadCallBack() {
					@Override
					public void onImageDownload(Bitmap bitmap) {
						if (null != bitmap) {
							mPhoneCodeImageView.setImageBitmap(bitmap);
						}

					}
				});
		// On API 23 and later it collects only the missing PERMS. For each one already granted it
		// fills the phone number if READ_PHONE_STATE is held, so with all four granted the number
		// is written four times; the missing ones are then requested together under request code
		// 111.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> list_deniedPermission = new ArrayList<String>();
			for (int i = 0; i < PERMS.length; i++) {
				if (!LetvUtils.hasPermission(getApplicationContext(), PERMS[i])) {
					list_deniedPermission.add(PERMS[i]);
				} else {
					if (LetvUtils.hasPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
						setPhoneNumberToAccount();
					}
				}
			}
			if (list_deniedPermission.size() != 0) {
				ActivityCompat.requestPermissions(this,
						list_deniedPermission.toArray(new String[list_deniedPermission.size()]), 111);
			}
		} else {
			// Before API 23 permissions are granted at install, so the number is read straight
			// away.
			setPhoneNumberToAccount();
		}
		// A non-empty USERNAME wins, and ISFIRSTPAGE is read only when no user name was passed;
		// getExtras is expected to be non-null here because only the five-argument lunch sets
		// hasBundle.
		if (mHasBundle) {
			String userName = getIntent().getExtras().getString("USERNAME");
			if (!TextUtils.isEmpty(userName)) {
				mEditAccount.setText(userName);
			} else {
				mIsFirstPage = getIntent().getExtras().getBoolean("ISFIRSTPAGE");
			}
		}
		// 大陆区域且开启第三方登录
		if (LetvLoginSdkManager.thirdPartLogin && "CN".equals(LetvLoginSdkManager.CURRENTAREA)) {
			mThirdLoginIconLayout.setVisibility(View.VISIBLE);
		}
		// 如果是大陆
		if ("CN".equals(LetvLoginSdkManager.CURRENTAREA)) {
			mTextViewNotevfLogin.setVisibility(View.VISIBLE);
		}
		if ("zh-cn".equals(LetvLoginSdkManager.LANGUAGE)) {
			mImgTopIcon.setImageResource(R.drawable.logo_cn);
		} else if ("zh-hk".equals(LetvLoginSdkManager.LANGUAGE)) {
			mImgTopIcon.setImageResource(R.drawable.logo_hk);
		} else if ("en-us".equals(LetvLoginSdkManager.LANGUAGE)) {
			mImgTopIcon.setImageResource(R.drawable.logo_en);
		}
		// On a first page both buttons are hidden; otherwise a true flag shows close only and a
		// false flag shows back only.
		if (!mIsFirstPage) {
			if (mGoBackAndCloseIsShowFlag) {
				mImgBackLogin.setVisibility(View.GONE);
				mImgClose.setVisibility(View.VISIBLE);
			} else {
				mImgBackLogin.setVisibility(View.VISIBLE);
				mImgClose.setVisibility(View.GONE);
			}
		} else {
			mImgBackLogin.setVisibility(View.GONE);
			mImgClose.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty number from LetvUtils leaves the field and the selector untouched; otherwise it
	 * fills the account, shows the country-code selector and switches to the filled account icon.
	 */
	private void setPhoneNumberToAccount() {
		String nativePhoneNumber = LetvUtils.getNativePhoneNumber(getApplicationContext());
		if (!TextUtils.isEmpty(nativePhoneNumber)) {
			mEditAccount.setText(nativePhoneNumber);
			mPhoneCodeRelativeLayout.setVisibility(View.VISIBLE);
			mImageAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_input));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageView_loginActivity_Back || id == R.id.imageView_loginActivity_Close) {
			// 返回或关闭
			finish();
		} else if (id == R.id.plaintext_imageview) {
			// 切换密文
			mPasswordFlag = (mPasswordFlag ? false : true);
			if (mPasswordFlag) {
				mImgEye.setImageResource(R.drawable.eye_light);
				mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示密码
				Editable text = mEditPassword.getText();
				Selection.setSelection(text, text.length()); // 设置光标到最后
			} else {
				mImgEye.setImageResource(R.drawable.eye_default);
				mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐含密码
				Editable text = mEditPassword.getText();
				Selection.setSelection(text, text.length()); // 设置光标到最后
			}
		} else if (id == R.id.vc_image) {
			// Tapping the verification image fetches a new image and cookie id.
			getRequestGetverificationTask();
		} else if (id == R.id.qq_loginicon_imageView) {
			// QQ登录
			DataReportUtil.getInstance().reportEvent(
					LetvLoginSdkManager.platName + "_page_login_click_qq",
					LetvLoginSdkManager.platName + "_page_login_click_qq");
			// Uses QQ SSO when the installed client supports it; otherwise opens the web sign-in
			// page under OAUTH_BASE with the "appqq" type.
			if (!NetworkUtils.isNetworkAvailable()) {
				UITools.showToast(this, R.string.net_no);
			} else if (mTencent.isSupportSSOLogin(this)) {
				onQQClickLogin();
			} else {
				LogInfo.log("ZSM", "qq login url ==" + "http://sso.example/oauth/appqq");
				LetvThirdLoginActivity.launch(this, OAUTH_BASE + "/oauth/appqq",
						getResources().getString(R.string.login_qq), "appqq");
			}
		} else if (id == R.id.weixin_loginicon_imageView) {
			// 微信登录
			DataReportUtil.getInstance().reportEvent(
					LetvLoginSdkManager.platName + "_page_login_click_wechat",
					LetvLoginSdkManager.platName + "_page_login_click_wechat");
			if (!NetworkUtils.isNetworkAvailable()) {
				UITools.showToast(this, R.string.net_no);
			} else if (!api.isWXAppInstalled()) {
				UITools.showToast(this, R.string.login_not_install_weixin);// 没有安装微信
			} else {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				api.sendReq(req); // 发起请求,弹出授权界面
			}
		} else if (id == R.id.sina_loginicon_imageView) {
			// 新浪登录
			DataReportUtil.getInstance().reportEvent(
					LetvLoginSdkManager.platName + "_page_login_click_sina",
					LetvLoginSdkManager.platName + "_page_login_click_sina");
			if (!NetworkUtils.isNetworkAvailable()) {
				UITools.showToast(this, R.string.net_no);
			} else if (LetvUtils.packageIsExist(this, LoginConstant.PACKAGE_NAME_SINA)) {
				// 创建微博 SDK 接口实例
				mSsoHandler = new SsoHandler(LetvLoginActivity.this, mAuthInfo);
				// 执行授权，授权结果由 AuthListener 回调
				mSsoHandler.authorize(new AuthListener());
			} else {
				LetvThirdLoginActivity.launch(this, OAUTH_BASE + "/oauth/appsina",
						getResources().getString(R.string.login_weibo), "appsina");
			}
		} else if (id == R.id.notevflogin_textView) {
			// 验证码登录
			DataReportUtil.getInstance().reportEvent(
					LetvLoginSdkManager.platName + "_page_login_click_SMSlogin",
					LetvLoginSdkManager.platName + "_page_login_click_SMSlogin");
			MessageLoginActivity.lunch(this, false);
		} else if (id == R.id.register_now_textView) {
			// 立即注册
			DataReportUtil.getInstance().reportEvent(
					LetvLoginSdkManager.platName + "_page_login_click_signup",
					LetvLoginSdkManager.platName + "_page_login_click_signup");
			LetvRegisterActivity.lunch(this, false);
		} else if (id == R.id.forget_password_textView) {
			// 忘记密码
			DataReportUtil.getInstance().reportEvent(
					LetvLoginSdkManager.platName + "_page_login_click_resetpassword",
					LetvLoginSdkManager.platName + "_page_login_click_resetpassword");
			FindPasswordWebview.lunch(this);
		} else if (v == mPhoneCodeRelativeLayout) {
			// 弹出国家列表
			if (!NetworkUtils.isNetworkAvailable()) {
				UITools.showToast(this, R.string.net_no);
			} else {
				// The picker returns result code 8192 with IMAGEDATA and COUNTRYCODE extras, which
				// onActivityResult applies.
				ChooseCountryAreaActivity.lunch(this, mCountryImageURL);
			}
		} else if (id == R.id.login_button) {
			DataReportUtil.getInstance().reportEvent(
					LetvLoginSdkManager.platName + "_page_login_click_login",
					LetvLoginSdkManager.platName + "_page_login_click_login");
			// Shows the loading layout and disables the button before validation; each failure
			// path below restores the label, hides the loader and re-enables it, and on the
			// network path the doLoginTask callback does the same.
			mBtLogin.setText("");
			mLayout.setVisibility(View.VISIBLE);
			mBtLogin.setEnabled(false);
			if (checkLogin()) {
				if (!NetworkUtils.isNetworkAvailable()) {
					mBtLogin.setText(R.string.phone_login);
					mLayout.setVisibility(View.GONE);
					mBtLogin.setEnabled(true);
					UITools.showToast(this, R.string.net_no);
				} else {
					doLoginTask();
				}
			} else {
				mBtLogin.setText(R.string.phone_login);
				mLayout.setVisibility(View.GONE);
				mBtLogin.setEnabled(true);
			}
		}
	}

	/**
	 * Strips a country prefix the user typed into a phone account. With code "86" and account
	 * "8612345678901" (no '@' or '+', longer than 2, starts with "86") it becomes "12345678901".
	 * With code "0086" and account "+8612345", countryCode2 is "86", the length 8 exceeds 5 and
	 * characters 1..2 are "86", so it becomes "12345".
	 */
	private void doLoginTask() {
		int countryCodeLength = mSelectedCountryCode.length();
		String countryCode2 = mSelectedCountryCode.replaceFirst("^0+", "");
		if (!mAccountName.contains("@") && !"+".equals(mAccountName.substring(0, 1))
				&& mAccountName.length() > countryCodeLength
				&& mSelectedCountryCode.equals(mAccountName.substring(0, countryCodeLength))) {
			mAccountName = mAccountName.substring(countryCodeLength);// 去掉区号
			LogInfo.log("YDD", "mAccountName==" + mAccountName);
		} else if ("+".equals(mAccountName.substring(0, 1))
				&& mAccountName.length() > countryCodeLength + 1
				&& countryCode2.equals(mAccountName.substring(1, countryCode2.length() + 1))) {
			mAccountName = mAccountName.substring(countryCode2.length() + 1);// 去掉区号
		}
		// Email accounts are sent as typed; a phone account is sent with the selected code in
		// front, except "0086", which sends no prefix. For example, code "852" and "12345678" give
		// "85212345678".
		GetResponseTask.getGetResponseTaskInstance().getLoginTask(
				LetvUtils.getGSMInfo(LetvLoginActivity.this),
				mAccountName.contains("@") ? mAccountName : (mSelectedCountryCode.equals("0086") ? "" : mSelectedCountryCode) + mAccountName,
				mPassword, mVerificationCode, mVerCookeid, "1.0", new SimpleResponse<UserBean>() {

					@Override
					public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean response,
							DataHull dataHull, VolleyResponse.NetworkResponseState state) {
						// The button is restored before anything else, so it comes back even when
						// response is null.
						mBtLogin.setText(R.string.phone_login);
						mLayout.setVisibility(View.GONE);
						mBtLogin.setEnabled(true);
						if (null != response) {
							// Status 1 saves the account name (already stripped of its prefix),
							// uid and SSO token, then passes the UserBean to LoginSuccess. Status
							// 0 is handled only when a message is present, and other statuses
							// change nothing else.
							if (response.getStatus() == 1) {
								DataReportUtil.getInstance().reportEvent(
										LetvLoginSdkManager.platName + "_page_login_result_loginsuccess",
										LetvLoginSdkManager.platName + "_page_login_result_loginsuccess");
								UITools.showToast(LetvLoginActivity.this, R.string.login_success,
										LetvLoginSdkManager.loginShowControl);
								// 保存
								ConductAccountInfo.getInstance().saveUserInfo(LetvLoginActivity.this, mAccountName,
										response.getUid(), response.getSsoTK());
								LoginSuccess.getInstance().callBack(response);
							} else if (response.getStatus() == 0) {
								DataReportUtil.getInstance().reportEvent(
										LetvLoginSdkManager.platName + "_page_login_result_loginfail",
										LetvLoginSdkManager.platName + "_page_login_result_loginfail");
								if (!TextUtils.isEmpty(response.getMessage())) {
									// Error 1035 means an image code is needed: the button is
									// disabled until the watcher sees the new field filled. The
									// first time, the code block is revealed and an image fetched;
									// after that, the server message is shown, a new image is
									// fetched and the underline turns red.
									if (response.getErrorCode() == 1035) {
										mBtLogin.setEnabled(false);
										mBtLogin.setBackgroundResource(R.drawable.btn_enable);
										mBtLogin.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
										if (View.GONE == mViewIncludeGetvf.getVisibility()) {
											mViewIncludeGetvf.setVisibility(View.VISIBLE);
											getRequestGetverificationTask();// 请求验证码
											UITools.showToast(LetvLoginActivity.this, R.string.login_vf_hint_text);
										} else {
											UITools.showToast(LetvLoginActivity.this, response.getMessage());
											getRequestGetverificationTask();// 请求验证码
											mTextViewVfCodeLine.setBackgroundResource(android.R.color.holo_red_light);
										}
									} else if (response.getErrorCode() == 1003) {// 帐户被冻结
										accountFreeze();
									} else {
										UITools.showToast(LetvLoginActivity.this, response.getMessage());
									}
								}
							}
						}
					}

				});

	}

	/**
	 * Builds the dialog text from the title, content and YES keys. Confirming opens the
	 * password-reset page, and cancelling just dismisses.
	 */
	private void accountFreeze() {
		Map<String, String> alertContent = new HashMap<String, String>();
		alertContent.put("title",
				getResources().getString(R.string.account_freeze_prompt_dialog_title));
		alertContent.put("content",
				getResources().getString(R.string.account_freeze_prompt_dialog_content));
		alertContent.put("YES",
				getResources().getString(R.string.account_freeze_prompt_dialog_Yesbutton));
		new PromptDialog(this, true, alertContent, new PromptDialog.PromptDialogCallback() {
			@Override
			public void onclick() {
				FindPasswordWebview.lunch(LetvLoginActivity.this);
			}
		}, new PromptDialog.PromptDialogCancelCallback() {

			@Override
			public void onclick() {

			}
		}).show();
	}

	/**
	 * Checks only the password format and, when the code block is visible, that the code is not
	 * empty; an empty account never reaches here because the watcher keeps the button disabled
	 * until the account has text.
	 */
	private boolean checkLogin() {
		boolean checkLoginState = false;
		if (!LetvUtils.passwordFormat(mPassword)) {
			UITools.showToast(this, getString(R.string.login_password_hintpass_text));
			mTextViewPasswordLine.setBackgroundResource(android.R.color.holo_red_light);
			mEditPassword.requestFocus();
		} else if (mViewIncludeGetvf.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(mEditGetvfCode.getText().toString())) {
			UITools.showToast(this, getString(R.string.login_vf_hint_text));
			mTextViewVfCodeLine.setBackgroundResource(android.R.color.holo_red_light);
		} else {
			checkLoginState = true;
		}

		return checkLoginState;
	}

	/**
	 * 请求验证码
	 */
	private void getRequestGetverificationTask() {
		if (!NetworkUtils.isNetworkAvailable()) {
			UITools.showToast(this, R.string.net_no);
		} else {
			GetResponseTask.getGetResponseTaskInstance().getGetverification(this, new VfResponseCallback() {

				@Override
				public void responseBitmap(Bitmap mBitmapVf, String cookieId) {
					mImgVf.setImageBitmap(mBitmapVf);
					mImgVf.setScaleType(ImageView.ScaleType.FIT_START);
					mVerCookeid = cookieId;
				}

			});
		}
	}

	// QQ登陆相关
	public void onQQClickLogin() {
		if (!mTencent.isSessionValid()) {
			mTencent.loginWithOEM(this, SCOPE, new BaseUiListener(), "10000144", "10000144", "xxxx");// 登录
		} else {
			mTencent.logout(this);
		}
	}

	// QQ登陆
	private void doQQLoginTask() {
		// Sends the QQ token and openid stored by BaseUiListener together with the app id; status
		// 1 passes the user to LoginSuccess, and status 0 shows the server message if there is
		// one.
		GetResponseTask.getGetResponseTaskInstance().qqLoginTask(access_token, mOpenidString,
				LetvLoginSdkManager.QQ_APP_ID, new SimpleResponse<UserBean>() {

					@Override
					public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean response,
							DataHull dataHull, VolleyResponse.NetworkResponseState state) {
						super.onNetworkResponse(request, response, dataHull, state);
						LogInfo.log("==Y==QQ==", state + "==!=" + dataHull.message);
						if (null != response) {
							if (response.getStatus() == 1) {
								UITools.showToast(LetvLoginActivity.this, R.string.login_success,
										LetvLoginSdkManager.loginShowControl);
								LoginSuccess.getInstance().callBack(response);
							} else if (response.getStatus() == 0) {
								if (!TextUtils.isEmpty(response.getMessage())) {
									UITools.showToast(LetvLoginActivity.this, response.getMessage());
								}
							}
						}
					}
				});
	}

	// 新浪微博登录
	private void doSinaLoginTask() {
		// Exchanges the Weibo token and uid for an account; results are handled the same way as in
		// doQQLoginTask.
		GetResponseTask.getGetResponseTaskInstance().sinaWeiboLoginTask(mAccessToken.getToken(),
				mAccessToken.getUid(), new SimpleResponse<UserBean>() {
					@Override
					public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean response, DataHull dataHull,
							VolleyResponse.NetworkResponseState state) {
						super.onNetworkResponse(request, response, dataHull, state);
						if (null != response) {
							if (response.getStatus() == 1) {
								UITools.showToast(LetvLoginActivity.this, R.string.login_success,
										LetvLoginSdkManager.loginShowControl);
								LoginSuccess.getInstance().callBack(response);
							} else if (response.getStatus() == 0) {
								if (!TextUtils.isEmpty(response.getMessage())) {
									UITools.showToast(LetvLoginActivity.this, response.getMessage());
								}
							}
						}
					}
				});
	}

	/**
	 * Only a valid parsed token is saved and then used for the server login; an invalid one shows
	 * a toast, with the returned code added when present, and returns before doSinaLoginTask.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 显示 Token
				updateTokenView(false);
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(LetvLoginActivity.this, mAccessToken);
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LetvLoginActivity.this, message, Toast.LENGTH_LONG).show();
				return;
			}
			// 调用新浪登录接口
			doSinaLoginTask();

		}

		@Override
		public void onCancel() {
			Toast.makeText(LetvLoginActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LetvLoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 显示 Token 信息
	 * 
	 * @param hasExisted
	 *            是否已存在合法的 token 信息
	 */
	private void updateTokenView(boolean hasExisted) {
		// Formats the token's expiry time with the yyyy/MM/dd HH:mm:ss pattern and puts it with
		// the token into the localised format string, adding the "already exists" text in front
		// when hasExisted is true.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAccessToken
				.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);

		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
		}
	}

	/**
	 * Result 8192 applies the picked country code and flag. Result 250 comes from a child screen
	 * that completed login: it notifies the registered callback, forwards the same data to this
	 * screen's caller and finishes. Any other result, 8192 included, goes to Tencent for QQ
	 * request codes 11101 and 10102, and to the Weibo SSO handler if one was started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogInfo.log("ZSM login success onActivityResult resultCode ==" + resultCode + " data == " + data);
		// 国家地区选择回调
		if (resultCode == 8192) {
			Bundle extras = data.getExtras();
			mCountryImageURL = extras.getString("IMAGEDATA");

			mSelectedCountryCode = extras.getString("COUNTRYCODE");
			ImageSDCardCacheHelper.getInstance().loadImage(mCountryImageURL, new ImageSDCardCacheHelper.ImageDownloadCallBack() {

				@Override
				public void onImageDownload(Bitmap bitmap) {
					if (null != bitmap) {
						mPhoneCodeImageView.setImageBitmap(bitmap);
					}

				}
			});
		}
		// 登陆成功回调
		if (resultCode == 250) {
			LogInfo.log("ZSM login success onActivityResult ======== ");
			LoginSuccessCallBack loginSuccess = LoginSuccess.getInstance().getmLoginSuccessCallBack();
			if (null != loginSuccess) {
				loginSuccess.loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS,
						(UserBean) data.getExtras().get("userBean"));
			}
			setResult(250, data);
			finish();
		} else {
			if (requestCode == 11101 || requestCode == 10102) {
				Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
			}
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Error and cancel are ignored. onComplete expects a JSONObject; if openid or access_token is
	 * missing, the JSONException is only printed and no server login happens.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			try {
				mOpenidString = values.getString("openid");
				access_token = values.getString("access_token");
				doQQLoginTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recomputes everything from all three fields on each edit: the shared fields, each field's
	 * icon, whether the country-code selector shows, and whether login is allowed.
	 */
	class LoginOnTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			mAccountName = mEditAccount.getText().toString().trim();
			mPassword = mEditPassword.getText().toString().trim();
			mVerificationCode = mEditGetvfCode.getText().toString().trim();

			if (!TextUtils.isEmpty(mAccountName)) {
				mImageAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_input));
				// The selector shows when the account passes accountNameFormat, or when it starts
				// with "+" and is either just "+" or has a valid remainder; otherwise it is
				// hidden.
				if (LetvUtils.accountNameFormat(mAccountName)) {
					mPhoneCodeRelativeLayout.setVisibility(View.VISIBLE);
				} else if ("+".equals(mAccountName.substring(0, 1))
						&& (mAccountName.length() == 1 || LetvUtils.accountNameFormat(mAccountName.substring(1)))) {
					mPhoneCodeRelativeLayout.setVisibility(View.VISIBLE);
				} else {
					mPhoneCodeRelativeLayout.setVisibility(View.GONE);
				}
			} else {
				mImageAccount.setImageDrawable(getResources().getDrawable(R.drawable.account));
				mPhoneCodeRelativeLayout.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mPassword)) {
				mImagePassword.setImageDrawable(getResources().getDrawable(R.drawable.password_input));
			} else {
				mImagePassword.setImageDrawable(getResources().getDrawable(R.drawable.password));
			}
			if (!TextUtils.isEmpty(mVerificationCode)) {
				mImageGetvfCode.setImageDrawable(getResources().getDrawable(
						R.drawable.verificationcode_imageview_input));
			} else {
				mImageGetvfCode.setImageDrawable(getResources().getDrawable(R.drawable.verificationcode_imageview));
			}
			// Both account and password must be non-empty; while the code block is visible the
			// code must also be filled, and while it is gone the first two are enough. Underlines
			// are reset to grey here, clearing any red set by checkLogin.
			if (!TextUtils.isEmpty(mAccountName) && !TextUtils.isEmpty(mPassword)) {
				mTextViewNumberLine.setBackgroundResource(R.color.letv_color_b7b7b7);
				mTextViewPasswordLine.setBackgroundResource(R.color.letv_color_b7b7b7);
				if (mViewIncludeGetvf.getVisibility() == View.VISIBLE) { // 显示验证码
					mTextViewVfCodeLine.setBackgroundResource(R.color.letv_color_b7b7b7);
					if (!TextUtils.isEmpty(mVerificationCode)) { // 验证码不为空
						btnLoginCanEnable();
					} else {
						btnLoginCannotEnable();
					}
				} else if (mViewIncludeGetvf.getVisibility() == View.GONE) { // 不显示验证码
					btnLoginCanEnable();
				}
			} else {
				btnLoginCannotEnable();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}

		/**
		 * Disabled state uses the same background and text colour that initUI and the 1035 branch
		 * set.
		 */
		private void btnLoginCannotEnable() {
			mBtLogin.setEnabled(false);
			mBtLogin.setBackgroundResource(R.drawable.btn_enable);
			mBtLogin.setTextColor(getResources().getColor(R.color.login_color_8dc6ed));
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		private void btnLoginCanEnable() {
			mBtLogin.setEnabled(true);
			mBtLogin.setBackgroundResource(R.drawable.btn_blue_selecter);
			mBtLogin.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On API 15 the LoginSuccess release is skipped; on all versions the static toast
		// reference in UITools is cleared.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			LoginSuccess.getInstance().releaseActivity();
		}
		UITools.mToast = null;
	}
}
