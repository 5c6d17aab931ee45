/*
 * Entry points the host app calls to open the SDK's login, quick-login and nickname screens. Each
 * login entry first registers the caller's LoginSuccessCallBack in the LoginSuccess singleton, so
 * the callback is in place before any screen can report a login. login picks between the
 * personal-info page and the login-share screen. It decides from
 * LetvLoginSdkManager.useDefaultPersonalPage, the saved sso token and a server check of that
 * token. initLoginSDKCurrentArea changes the area used for the domain lookup.
 */
package com.letv.loginsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.letv.loginsdk.activity.LetvLoginActivity;
import com.letv.loginsdk.activity.LetvLoginShareActivity;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.activity.ModifyNickNameActivity;
import com.letv.loginsdk.activity.PersonalInfoActivity;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.JudgeLoginBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.callback.ModifyNickNameSuccess;
import com.letv.loginsdk.callback.ModifyNickNameSuccessCallBack;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.ShortcutNicknameDialog;

public class LoginSdk implements LoginSdkInterfece{

	/*登录接口*/
	@Override
	public void login(final Activity mContext,LoginSuccessCallBack mLoginSuccessCallBack) {
		LoginSuccess.getInstance().setmLoginSuccessCallBack(mLoginSuccessCallBack);
		final PreferencesManager instance = PreferencesManager.getInstance();
		String ssoToken = instance.getSso_tk();
		LogInfo.log("ZSM 登陆时的 ssoToken == "+ ssoToken);
		// When the default page is off or no token is saved, the login-share screen opens at once.
		// With a token but no network, only a toast appears and no screen opens. Otherwise
		// judgeLoginTask asks the server whether the token is still logged in.
		if (LetvLoginSdkManager.useDefaultPersonalPage) {
		    if(!TextUtils.isEmpty(ssoToken)){
            	 if(!NetworkUtils.isNetworkAvailable()){//网络是否可用
                     UITools.showToast(mContext,R.string.net_no);
         		}else{
					GetResponseTask.getGetResponseTaskInstance().judgeLoginTask(ssoToken, new SimpleResponse<JudgeLoginBean>(){
								@Override
								public void onNetworkResponse(
										VolleyRequest<JudgeLoginBean> request,JudgeLoginBean result, DataHull raw,
										com.letv.loginsdk.network.volley.VolleyResponse.NetworkResponseState state) {
									LogInfo.log("YDD判断账号是否登录 返回 == " + state);
									// A successful check with a result opens the personal-info
									// page for the returned uid and the saved token. A successful
									// check with a null result opens nothing.
									if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
										if (result != null) {
											LogInfo.log("YDD判断账号是否登录 返回 == " + state
													+ "  result =="
													+ result.getUid());
											PersonalInfoActivity.lunch(
													mContext,
											        result.getUid(),
													ssoToken);
										}
									} else {
										// errMsg 1014 clears the saved token, so the next login
										// skips the server check; any other failure shows the
										// server message. In both cases the login-share screen
										// opens.
										if (raw.errMsg == 1014) {
											instance.setSso_tk("");
											LogInfo.log("ZSM 登陆时的 ssoToken 失效后删除== "
													+ instance.getSso_tk());
										}else{
											UITools.showToast(mContext,raw.message);
										}
										LetvLoginShareActivity.lunch(mContext);
									}
								}
							});
				}
            }else{
            		LetvLoginShareActivity.lunch(mContext);
            }
        }else {
    		LetvLoginShareActivity.lunch(mContext);
        }		
			
	}
	
	
	/**
	 * 跳转到标准登录框（仅登录） 
	 */
	public void onlyLogin(Activity mContext,
						  boolean registIsShow,
						  boolean forgetPasswdIsShow,
						  LoginSuccessCallBack mLoginSuccessCallBack) {
		LoginSuccess.getInstance().setmLoginSuccessCallBack(mLoginSuccessCallBack);
		// The flags go to the activity in a different order from this method's parameters:
		// forgetPasswdIsShow first, then true and null, then registIsShow.
		LetvLoginActivity.lunch(mContext, forgetPasswdIsShow, true, null, registIsShow);
	}
	
	

	 /**
	 * 跳转到手机号快捷登录框（仅登录） 
	 */
	public void messageLogin(Activity mContext,
							 boolean registIsShow,
							 boolean forgetPasswdIsShow,
							 LoginSuccessCallBack mLoginSuccessCallBack) {
		LoginSuccess.getInstance().setmLoginSuccessCallBack(mLoginSuccessCallBack);
		// As in onlyLogin, forgetPasswdIsShow is passed before registIsShow.
		MessageLoginActivity.lunch(mContext, forgetPasswdIsShow,registIsShow);
	}



	/**
	 * 弹出第一次昵称不能为空弹框
	 */
	public void showModifyNicknameDialog(final Activity mContext,final boolean isModify, final String nickName,final String uid,ModifyNickNameSuccessCallBack mModifyNickNameSuccessCallBack) {
		// The dialog is shown with cancelling turned off, and its button opens
		// ModifyNickNameActivity with the given nickname and uid. The nickname callback goes into
		// the ModifyNickNameSuccess singleton.
		ShortcutNicknameDialog mShortcutNicknameDialog = new ShortcutNicknameDialog(mContext,isModify, new ShortcutNicknameDialog.ShortcutNicknameDialogCallback() {
			@Override
			public void onclick() {
				ModifyNickNameActivity.lunch(true, nickName, uid,mContext);
			}
		});
		mShortcutNicknameDialog.setCancelable(false);
		mShortcutNicknameDialog.show();
		ModifyNickNameSuccess.getInstance().setmCallBack(mModifyNickNameSuccessCallBack);
	}
	

	/**
     * 初始化海外域名地址
     */
	public void initLoginSDKCurrentArea(String area) {
        // The area is stored even when offline, but the domain lookup runs only with a network.
        // The offline toast uses LetvLoginSdkManager.instance, so initSDK must have run first.
        LetvLoginSdkManager.CURRENTAREA = area;
        if (!NetworkUtils.isNetworkAvailable()) {
        	UITools.showToast(LetvLoginSdkManager.instance,R.string.net_no);
        }else{
            GetResponseTask.getGetResponseTaskInstance().getCurrentDomainName(area);
        }
        
    }
	
}
