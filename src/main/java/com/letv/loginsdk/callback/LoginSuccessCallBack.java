/*
 * Default login callback whose method does nothing, for subclasses to override; its state enum has
 * only LOGINSUCCESS.
 */
package com.letv.loginsdk.callback;

import com.letv.loginsdk.bean.LetvBaseBean;

public class LoginSuccessCallBack implements LoginSuccessCallBackInterface{

	@Override
	public void loginSuccessCallBack(LoginSuccessState state, LetvBaseBean bean) {
	}

	public enum LoginSuccessState{
		LOGINSUCCESS;
	}
}
