/*
 * Holds one process-wide login-result relay. A caller registers the Activity hosting the login
 * flow through initContext, and may register a LoginSuccessCallBack. callBack then hands the
 * UserBean both to that Activity's result and to the callback before finishing the Activity. Both
 * references stay in the singleton until releaseActivity clears them.
 */
package com.letv.loginsdk.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.utils.LogInfo;

public class LoginSuccess {

	private Activity mActivity;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile LoginSuccess mLoginSuccess = null;
	private LoginSuccessCallBack mLoginSuccessCallBack;

	private LoginSuccess() {
	}

	public static LoginSuccess getInstance() {
		if (mLoginSuccess == null) {
			synchronized (LoginSuccess.class) {
				if (mLoginSuccess == null) {
					mLoginSuccess = new LoginSuccess();
				}
			}
		}
		return mLoginSuccess;
	}

	public void initContext(Activity context) {
		this.mActivity = context;
	}

	/**
	 * 将登录结果返回给当前 Activity，通知回调后关闭该 Activity
	 * 
	 * @param bean
	 */
	public  void callBack(UserBean bean) {
		LogInfo.log("ZSM callBack userBean =="+bean);
		// With no registered Activity the call does nothing, so the callback is not invoked
		// either.
		if (null != mActivity) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putSerializable("userBean", bean);
			intent.putExtras(bd);
			mActivity.setResult(250, intent);
			LoginSuccessCallBack loginSuccessCallBack=LoginSuccess.getInstance().getmLoginSuccessCallBack();
			if (loginSuccessCallBack!=null) {
				loginSuccessCallBack.loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, bean);
			}
			mActivity.finish();
			
		}
	}

	public void releaseActivity() {
		mActivity = null;
		mLoginSuccessCallBack=null;

	}
	public LoginSuccessCallBack getmLoginSuccessCallBack() {
		return mLoginSuccessCallBack;
	}

	public void setmLoginSuccessCallBack(LoginSuccessCallBack mLoginSuccessCallBack) {
		this.mLoginSuccessCallBack = mLoginSuccessCallBack;
	}

}
