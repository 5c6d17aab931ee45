/*
 * Holds the login SDK's process-wide settings in static fields and runs the WX login flow. initSDK
 * stores the caller's context, platform name and display switches. It then asks GetResponseTask
 * for the domain of CURRENTAREA and for service data. initThirdLogin and showPersonInfo fill more
 * statics, and LoginSdk reads some of them, such as useDefaultPersonalPage. For WX,
 * getAccessTokenByCode swaps an authorization code for tokens and saves them through
 * WXShareprefrenceKeeper. It then calls doWXLoginTask, which logs in with the token and open id
 * and hands a successful UserBean to the LoginSuccess singleton.
 */
package com.letv.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.bean.WXLoginBean;
import com.letv.loginsdk.callback.InitThirdLoginInterface;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.RegisterShowPersonInfoInterface;
import com.letv.loginsdk.callback.WXLoginTaskInterface;
import com.letv.loginsdk.callback.getAccessTokenByCodeInterface;
import com.letv.loginsdk.db.WXShareprefrenceKeeper;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.parser.WxLoginParser;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.UITools;
import com.letv.tracker2.agnes.Agnes;

public class LetvLoginSdkManager implements InitThirdLoginInterface,RegisterShowPersonInfoInterface, WXLoginTaskInterface,getAccessTokenByCodeInterface{
    
    /**
     * Context stored by initSDK and null until then. LoginSdk.initLoginSDKCurrentArea uses it for
     * its no-network toast.
     */
    public static Context instance ;
    public static String platName = "";
    public static String key = "" ;
    public static boolean logInfControl = false;
    public static boolean logistShowControl = true;
    public static boolean loginShowControl = true;
    public static boolean logoutIsShow = true;
    public static boolean showFlag;
    public static boolean thirdPartLogin = true;
    public static boolean useDefaultPersonalPage = true;
    public static String CURRENTAREA = "CN";
    public static String LANGUAGE = "zh-cn";
    /**
     * Base API domain, read once at class load from the system property loginsdk.api.base, with a
     * fixed fallback when the property is unset.
     */
    public static String domainName = System.getProperty("loginsdk.api.base", "https://sso.example");
    /**
     * Third-party app credentials, null until initThirdLogin assigns them.
     */
    public static String REDIRECT_URL;
    public static String SINA_APP_KEY;
    public static String WX_APP_ID;
    public static String WX_APP_SECRET;
    public static String QQ_APP_ID;
    public static String QQ_APP_KEY;
    
    
    /**
     * Returns whatever initSDK stored, or null if initSDK has not run yet.
     */
    public static synchronized Context getInstance() {
        LogInfo.log("ZSM == LetvApplication onCreate 3 == "+instance);
            return instance;
    }
    
    /**
     *接受外部传进来的数据进行初始化
     */
    public static void initSDK(Context context,String platNameStr,boolean logControl,boolean loggerstIsShow,boolean loginIsShow,boolean logoutIsShow,boolean thirdPart,boolean personalInfo){
        // All settings are stored before the two GetResponseTask calls. The domain lookup is
        // passed CURRENTAREA as it stands at this moment, which is CN unless it was changed
        // earlier.
        instance = context;
        platName = platNameStr;
        logInfControl = logControl ;
        logistShowControl = loggerstIsShow ;
        loginShowControl = loginIsShow ;
        // Qualified with the class name because the parameter of the same name shadows the static
        // field; without it the parameter would only be assigned to itself.
        LetvLoginSdkManager.logoutIsShow = logoutIsShow ; 
        thirdPartLogin = thirdPart ;
        useDefaultPersonalPage =personalInfo ;
        GetResponseTask.getGetResponseTaskInstance().getCurrentDomainName(CURRENTAREA);
        GetResponseTask.getGetResponseTaskInstance().getServiceData();
        // Hands the context to the tracking singleton as well.
        Agnes.getInstance().setContext(context);        
    }
	
	/**
	 * Copies the QQ, SINA and WX credentials and the redirect URL into statics. Nothing is
	 * checked, so null or empty values are kept exactly as given.
	 */
	@Override
    public void initThirdLogin(String qq_app_id,String qq_app_key,String sina_app_key,String redirect_url,String wx_app_id,String wx_app_secret) {
            QQ_APP_ID = qq_app_id ;
            QQ_APP_KEY = qq_app_key ;
            SINA_APP_KEY = sina_app_key ;
            REDIRECT_URL = redirect_url ;
            WX_APP_ID = wx_app_id ;
            WX_APP_SECRET = wx_app_secret ;
  }
    
    /**
     * Only records the flag in the static showFlag.
     */
    @Override
    public void showPersonInfo(boolean isShow) {
            showFlag = isShow;
    }

   /**
    * Logs in with a WX access token and open id through GetResponseTask. The callback runs when
    * the response arrives, so mContext must still be usable for toasts at that point.
    */
   @Override
   public void  doWXLoginTask(final String accessToken,final String openId, final Context mContext){
       GetResponseTask.getGetResponseTaskInstance().weixinLoginTask(accessToken, openId, new SimpleResponse<UserBean>(){
           /**
            * 获取Token成功之后的返回调用，进行登录操作
            */
           @Override
           public void onNetworkResponse( VolleyRequest<UserBean> request,UserBean result, DataHull rawData, VolleyResponse.NetworkResponseState state) {
               super.onNetworkResponse(request,result, rawData, state);
               LogInfo.log("==Y==WX=state=",""+state+"==!="+rawData.message);
               // Status 1 shows the success toast, gated by loginShowControl, and passes the
               // UserBean to the callback registered in LoginSuccess, for example by
               // LoginSdk.login. Status 0 shows the server message only when it is non-empty. Any
               // other status, or a null result, gives no feedback.
               if (result != null) {   
                   if (result.getStatus() == 1) {
                       UITools.showToast(mContext,R.string.login_success,loginShowControl);
                       LoginSuccess.getInstance().callBack(result);
                    } else if (result.getStatus() == 0) {
                            if (!TextUtils.isEmpty(result.getMessage())) {
                                    UITools.showToast(mContext, result.getMessage());
                            }
                    }    
               }
               };
                   });
   }

    /**
     * 用户微信认证返回码，授权成功通过网络获取令牌accesstoken
     * @param code
     * @param wx_app_id
     * @param wx_app_secret
     * @param mContext
     */

    @Override
    public void getAccessTokenByCode(final String code, String wx_app_id,
                                                        String wx_app_secret, final Context mContext) {
        // Builds a network-only request whose URL LoginSdkApi forms from the code, app id, secret
        // and grant type authorization_code. WxLoginParser turns the reply into a WXLoginBean.
        LogInfo.log("ZSM", "getAccessTokenByCode code == " + code+"  appid == "+wx_app_id);
        new LetvRequest<WXLoginBean>(WXLoginBean.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getWXTokenByCode(0,code, wx_app_id, wx_app_secret,"authorization_code"))
                .setParser(new WxLoginParser())
                .setCallback(new SimpleResponse<WXLoginBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<WXLoginBean> request,
                                                  WXLoginBean result,
                                                  DataHull rawData,
                                                  VolleyResponse.NetworkResponseState state) {
                        LogInfo.log("ZSM", "getAccessTokenByCode onNetworkResponse == " + state);
                        switch (state) {
                            case SUCCESS:
                                LogInfo.log("ZSM", "wxloginbean   " + result.toString());
                                // On success the access token, expiry and refresh token are
                                // written before doWXLoginTask starts the login with the new token
                                // and open id.
                                WXShareprefrenceKeeper.writeAccessToken(mContext, result.getmWxAccessToken());
                                WXShareprefrenceKeeper.writeExpiresin(mContext, result.getmWxExpiresIn());
                                WXShareprefrenceKeeper.writeRefreshToken(mContext, result.getmRefreshToken());
                                // After the login request is started, the calling screen is
                                // finished. This requires mContext to be an Activity, otherwise
                                // the cast throws.
                                LetvLoginSdkManager.this.doWXLoginTask(result.getmWxAccessToken(), result.getmOpenId(), mContext);
                                ((Activity)mContext).finish();
                                break;
                            // No network shows a toast; every other state is ignored here.
                            case NETWORK_ERROR:
                                UITools.showToast(mContext,R.string.net_no);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onErrorReport(VolleyRequest<WXLoginBean> request, String message) {
                        LogInfo.log("ZSM", "getAccessTokenByCode onErrorReport == " + message);
                        // Logs the message, then leaves the rest to SimpleResponse's default error
                        // handling.
                        super.onErrorReport(request, message);
                    }
                }).add();
    }
    
}
