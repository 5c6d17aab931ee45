/*
 * Issues the login SDK's HTTP requests through one shared instance. Each public method builds a
 * LetvRequest from a LoginSdkApi URL, a parser for the result type and a callback, then queues it
 * with add(). Most callbacks log the state and pass request, result, hull and state on to the
 * caller's SimpleResponse. getCurrentDomainName and getServiceData instead keep the result,
 * writing the domain, the area data and a clock offset into LetvLoginSdkManager,
 * PreferencesManager and HurlStack. Images take a separate path: a RequestGetverification
 * AsyncTask downloads the bytes with an Apache HttpClient, reads the captchaId cookie through
 * getCaptchaId, and hands the bitmap and id to a VfResponseCallback on the UI thread.
 */
package com.letv.loginsdk.network.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.AgreementBean;
import com.letv.loginsdk.bean.ChechMobBean;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.CountryAreaBeanList;
import com.letv.loginsdk.bean.CurrentCountryInfoBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.GSMInfo;
import com.letv.loginsdk.bean.GetServiceDataBean;
import com.letv.loginsdk.bean.GetverificationBean;
import com.letv.loginsdk.bean.JudgeLoginBean;
import com.letv.loginsdk.bean.PersonalInfoBean;
import com.letv.loginsdk.bean.UpdateUserInfoBean;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.volley.HurlStack;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyRequest.RequestManner;
import com.letv.loginsdk.network.volley.VolleyResponse.CacheResponseState;
import com.letv.loginsdk.network.volley.VolleyResponse.NetworkResponseState;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.AgreementParser;
import com.letv.loginsdk.parser.CheckMobParder;
import com.letv.loginsdk.parser.ClientSendCodeParser;
import com.letv.loginsdk.parser.CountryAreaParser;
import com.letv.loginsdk.parser.CurrentCountryInfoParser;
import com.letv.loginsdk.parser.GetServiceDataParser;
import com.letv.loginsdk.parser.GetverificationParser;
import com.letv.loginsdk.parser.JudgeLoginParser;
import com.letv.loginsdk.parser.PersonalInfoParser;
import com.letv.loginsdk.parser.UpdateUserInfoParser;
import com.letv.loginsdk.parser.UserBeanParser;
import com.letv.loginsdk.utils.ImageSDCardCacheHelper;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.UITools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton that issues the login SDK's network requests. Most methods log the result and pass it
 * on unchanged to the caller's SimpleResponse. Captcha and head images are downloaded by an
 * AsyncTask and delivered to the VfResponseCallback passed with that request.
 */
public class GetResponseTask {

    /**
     * Volatile is needed for the double-checked locking in getGetResponseTaskInstance: a thread
     * that passes the unsynchronized null check must see a fully constructed instance, not a
     * reference published before its constructor finished.
     */
    private static volatile GetResponseTask mGetResponseTask;

    /**
     * Holds the callback from the latest getGetverification or getHeadBitmap call. Each call
     * overwrites it, because all callers share the singleton.
     */
    private VfResponseCallback mVfResponseCallback;


    /**
     * Private, so the only way to get an instance is getGetResponseTaskInstance.
     */
    private GetResponseTask() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static GetResponseTask getGetResponseTaskInstance() {
        if (null == mGetResponseTask) {
            synchronized (GetResponseTask.class) {
                if (null == mGetResponseTask) {
                    mGetResponseTask = new GetResponseTask();
                }
            }
        }
        return mGetResponseTask;
    }

    //获取当前国家区号
    public void getCurrentDomainName(String countryCcode) {
        // The caller gets nothing back here; the success path only updates static and stored
        // state. With NETWORK_ONLY, only onNetworkResponse is overridden.
        new LetvRequest<CurrentCountryInfoBean>(CurrentCountryInfoBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getDomainName(countryCcode))
                .setParser(new CurrentCountryInfoParser())
                .setCallback(new SimpleResponse<CurrentCountryInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<CurrentCountryInfoBean> request,
                                                  CurrentCountryInfoBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getCurrentDomainName onNetworkResponse == " + state);
                        // Any state other than SUCCESS is ignored, so the previous domain name and
                        // stored area values stay as they were.
                        if (state == NetworkResponseState.SUCCESS) {
                            if (null != result) {
                                // The country's SSO URL from the response replaces the static
                                // domainName on LetvLoginSdkManager.
                                LetvLoginSdkManager.domainName = result.getCountrySsoUrl();
                                // The stored image URL is read before the setters below overwrite
                                // it. That way the cached file of the old area image is removed.
                                // Doing it after the setters would look up the new URL instead.
                                String currentAreaImageUrl = PreferencesManager.getInstance().getCurrentAreaImageUrl();
                                if (!TextUtils.isEmpty(currentAreaImageUrl)) {
                                    ImageSDCardCacheHelper.removeFileFromSDCard(currentAreaImageUrl);
                                }
                                // The short name, area code and image URL are stored as a set from
                                // the same response, so they always describe one country.
                                PreferencesManager.getInstance().setCurrentAreaShortName(result.getCountryID());
                                PreferencesManager.getInstance().setCurrentAreaCode(result.getCountryCode());
                                PreferencesManager.getInstance().setCurrentAreaImageUrl(result.getCountryImage());
                            } else {
                                // A SUCCESS state with no parsed result shows the hull's message
                                // as a toast, using LetvLoginSdkManager.instance as the context.
                                UITools.showToast(LetvLoginSdkManager.instance, hull.message);
                            }
                        }
                    }
                })
                .add();

    }

    //获取服务器时间
    public void getServiceData() {
        // Fetches the server time to measure how far the device clock is from the server. The
        // result is stored, not returned.
        new LetvRequest<GetServiceDataBean>(GetServiceDataBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getServiceDataUrl())
                .setParser(new GetServiceDataParser())
                .setCallback(new SimpleResponse<GetServiceDataBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<GetServiceDataBean> request,
                                                  GetServiceDataBean result,
                                                  DataHull hull,
                                                  NetworkResponseState state) {
                        // On failure nothing is written, and any earlier offset in preferences and
                        // in HurlStack stays in effect.
                        if (state == NetworkResponseState.SUCCESS) {
                            if (null != result) {
                                // The offset is server seconds minus device seconds, with device
                                // milliseconds cut down to whole seconds by integer division.
                                // Example: stime 1700000005 and currentTimeMillis 1700000000900
                                // give 1700000005 − 1700000000 = 5.
                                PreferencesManager.getInstance().setSCTime((result.getStime() - System.currentTimeMillis() / 1000));
                                // The same difference is also put in the static HurlStack.mSCTime,
                                // so it is available in memory without reading preferences.
                                HurlStack.mSCTime = (result.getStime() - System.currentTimeMillis() / 1000);
                                // Records, in milliseconds, the device time at which the offset
                                // was measured.
                                PreferencesManager.getInstance().setClientTime(System.currentTimeMillis());
                            }
                        }
                    }
                })
                .add();

    }

    // 获取验证码和cookieid
    public void getGetverification(final Context context, final VfResponseCallback cb) {
        // The callback is also kept in a field of the shared instance, but each download task
        // carries its own callback, so an image is delivered to the caller that requested it.
        mVfResponseCallback = cb;
        // First of two steps: this JSON request yields the captcha image URL, and
        // RequestGetverification then downloads that image together with its captchaId cookie.
        new LetvRequest<GetverificationBean>(GetverificationBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getCaptchaUrl())
                .setParser(new GetverificationParser())
                .setCallback(new SimpleResponse<GetverificationBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<GetverificationBean> request,
                                                  GetverificationBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        if (state == NetworkResponseState.SUCCESS) {
                            if (null != result) {
                                LogInfo.log("ZSM == 获取图片验证码 url ==" + result.getUrl());
                                // A URL rejected by LetvUtils.checkURL is dropped, and cb is then
                                // never called. The same happens for a non-SUCCESS state or a null
                                // result.
                                if (LetvUtils.checkURL(result.getUrl())) {
                                    // The task gets cb itself, not the shared field, so a later
                                    // call cannot redirect this image.
                                    new RequestGetverification(cb).execute(result.getUrl());
                                }
                            }
                        }
                    }

                })
                .add();
    }

    /**
     * Reuses the captcha download task for any image URL. The cookie id passed to cb is null
     * unless the server sets a captchaId cookie. An invalid URL means cb is never called.
     */
    public void getHeadBitmap(String url, VfResponseCallback cb) {
        mVfResponseCallback = cb;
        // Only a URL accepted by LetvUtils.checkURL starts a download.
        if (LetvUtils.checkURL(url)) {
            new RequestGetverification(cb).execute(url);
        }
    }

    /**
     * 获取国家地区列表
     */
    public void getCountryAreaTask(final SimpleResponse<CountryAreaBeanList> simpleResponse) {
        // Pure pass-through: logs the state and forwards everything to the caller's callback
        // unchanged.
        new LetvRequest<CountryAreaBeanList>(CountryAreaBeanList.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getCountryArea())
                .setParser(new CountryAreaParser())
                .setCallback(new SimpleResponse<CountryAreaBeanList>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<CountryAreaBeanList> request,
                                                  CountryAreaBeanList result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getCountryAreaTask onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 手机号码获取验证码
     *
     * @param mobileNumber
     * @param captcha
     * @param captchaId
     * @param type
     * @param simpleResponse
     */
    public void getClientSendCodeTask(String mobileNumber, String captcha, String captchaId, String type, final SimpleResponse<ClientSendCodeBean> simpleResponse) {
        // All four arguments go only into the URL built by LoginSdkApi. No POST parameters are
        // added.
        new LetvRequest<ClientSendCodeBean>(ClientSendCodeBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getClientSendCodeUrl(mobileNumber, captcha, captchaId, type))
                .setParser(new ClientSendCodeParser())
                .setCallback(new SimpleResponse<ClientSendCodeBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request,
                                                  ClientSendCodeBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getClientSendCodeTask onNetworkResponse == " + state);
                        // hull.message is read before forwarding, so this callback depends on the
                        // hull being non-null.
                        LogInfo.log("ZSM", "getClientSendCodeTask hull == " + hull.message);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 根据邮箱获取验证码
     *
     * @param email
     * @param captcha
     * @param captchaId
     * @param simpleResponse
     */
    public void getClientSendEmailCodeTask(String email, String captcha, String captchaId, final SimpleResponse<ClientSendCodeBean> simpleResponse) {
        // Same flow and parser as the mobile variant, but the code is requested for an email
        // address and takes no type argument.
        new LetvRequest<ClientSendCodeBean>(ClientSendCodeBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getClientSendEmailCodeUrl(email, captcha, captchaId))
                .setParser(new ClientSendCodeParser())
                .setCallback(new SimpleResponse<ClientSendCodeBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ClientSendCodeBean> request,
                                                  ClientSendCodeBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getClientSendEmailCodeTask onNetworkResponse == " + state);
                        LogInfo.log("ZSM", "getClientSendEmailCodeTask hull == " + hull.message);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 检查手机号码是否存在
     *
     * @param mobileNumber
     * @param simpleResponse
     */
    public void getCheckMobileIsExit(String mobileNumber, final SimpleResponse<ChechMobBean> simpleResponse) {
        // The mobile and email existence checks share CheckMobParder and the ChechMobBean result
        // type; only the URL differs.
        new LetvRequest<ChechMobBean>(ChechMobBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().checkMobileExits(mobileNumber))
                .setParser(new CheckMobParder())
                .setCallback(new SimpleResponse<ChechMobBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ChechMobBean> request,
                                                  ChechMobBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getCheckMobileIsExit onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 检查邮箱是否存在
     *
     * @param email
     * @param simpleResponse
     */
    public void getCheckEmailIsExit(String email, final SimpleResponse<ChechMobBean> simpleResponse) {
        // The same as getCheckMobileIsExit, with the URL built from the email.
        new LetvRequest<ChechMobBean>(ChechMobBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().checkEmailExits(email))
                .setParser(new CheckMobParder())
                .setCallback(new SimpleResponse<ChechMobBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ChechMobBean> request,
                                                  ChechMobBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getCheckEmailIsExit onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 服务协议
     *
     * @param simpleResponse
     */
    public void getServiceAgreementAddress(final SimpleResponse<AgreementBean> simpleResponse) {
        // Requests the service agreement data and forwards the parsed AgreementBean unchanged.
        new LetvRequest<AgreementBean>(AgreementBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getServiceAgreementUrl())
                .setParser(new AgreementParser())
                .setCallback(new SimpleResponse<AgreementBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<AgreementBean> request,
                                                  AgreementBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getServiceAgreementAddress onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 根据uid获取详细信息
     *
     * @param uid
     */
    public void getUserInfoByUid(String uid, final SimpleResponse<PersonalInfoBean> simpleResponse) {
        // Uses NETWORK_THEN_CACHE, unlike every other request in this class. It is also the only
        // one that overrides and forwards onCacheResponse, so the caller may receive both a
        // network and a cache callback.
        new LetvRequest<PersonalInfoBean>(PersonalInfoBean.class)
                .setRequestType(RequestManner.NETWORK_THEN_CACHE)
                .setUrl(LoginSdkApi.getInstance().getUserByUidUrl(uid))
                .setParser(new PersonalInfoParser())
                .setCallback(new SimpleResponse<PersonalInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<PersonalInfoBean> request,
                                                  PersonalInfoBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "getUserInfoByUid onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }

                    // Cache results reach the caller through its own onCacheResponse, with the
                    // CacheResponseState unchanged.
                    @Override
                    public void onCacheResponse(VolleyRequest<PersonalInfoBean> request,
                                                PersonalInfoBean result, DataHull hull,
                                                CacheResponseState state) {
                        LogInfo.log("ZSM", "getUserInfoByUid onCacheResponse == " + state);
                        simpleResponse.onCacheResponse(request, result, hull, state);

                    }
                })
                .add();
    }

    /**
     * 更新用户性别信息
     */
    public void updateUserGenderInfo(String uid, int gender, final SimpleResponse<UpdateUserInfoBean> simpleResponse) {
        // The four profile updates share UpdateUserInfoParser and the UpdateUserInfoBean result
        // type. Each carries its new value only in the URL LoginSdkApi builds, and forwards the
        // response unchanged.
        new LetvRequest<UpdateUserInfoBean>(UpdateUserInfoBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getUpdateGenderUrl(uid, gender))
                .setParser(new UpdateUserInfoParser())
                .setCallback(new SimpleResponse<UpdateUserInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request,
                                                  UpdateUserInfoBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "updateUserGenderInfo onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 修改地址
     *
     * @param uid
     * @param province
     * @param city
     */
    public void updateAreaInfo(String uid, String province, String city, final SimpleResponse<UpdateUserInfoBean> simpleResponse) {
        // Province and city are sent together in one URL, so both are updated by a single request.
        new LetvRequest<UpdateUserInfoBean>(UpdateUserInfoBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getUpdateAddressAreaUrl(uid, province, city))
                .setParser(new UpdateUserInfoParser())
                .setCallback(new SimpleResponse<UpdateUserInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request,
                                                  UpdateUserInfoBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "updateAreaInfo onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 修改昵称
     *
     * @param uid
     * @param nickName
     */
    public void updateUserNickName(String uid, String nickName, final SimpleResponse<UpdateUserInfoBean> simpleResponse) {
        // Nickname update; same single-request pattern as the other profile updates.
        new LetvRequest<UpdateUserInfoBean>(UpdateUserInfoBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getUpdateNickNameUrl(uid, nickName))
                .setParser(new UpdateUserInfoParser())
                .setCallback(new SimpleResponse<UpdateUserInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request,
                                                  UpdateUserInfoBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "updateUserGenderInfo onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 修改生日
     *
     * @param uid
     * @param birthday
     */
    public void updateUserBirthday(String uid, String birthday, final SimpleResponse<UpdateUserInfoBean> simpleResponse) {
        // The birthday string goes into the URL as given; any formatting it needs is left to the
        // caller.
        new LetvRequest<UpdateUserInfoBean>(UpdateUserInfoBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setUrl(LoginSdkApi.getInstance().getUpdateBirthdayUrl(uid, birthday))
                .setParser(new UpdateUserInfoParser())
                .setCallback(new SimpleResponse<UpdateUserInfoBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request,
                                                  UpdateUserInfoBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "updateUserGenderInfo onNetworkResponse == " + state);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    /**
     * 新浪微博登陆
     *
     * @param token
     * @param uid
     * @param simpleResponse
     */
    public void sinaWeiboLoginTask(String token, String uid, final SimpleResponse<UserBean> simpleResponse) {
        // The three social-login methods differ only in the URL they build. Each delegates to
        // thirdPartLoginTask, which does the request and the parsing.
        thirdPartLoginTask(LoginSdkApi.getInstance().getSinaWeiboLoginUrl(token, uid), simpleResponse);
    }

    /**
     * QQ登陆
     *
     * @param accessToken
     * @param openId
     * @param appId
     * @param simpleResponse
     */
    public void qqLoginTask(String accessToken, String openId, String appId, final SimpleResponse<UserBean> simpleResponse) {
        thirdPartLoginTask(LoginSdkApi.getInstance().getQQLoginUrl(accessToken, openId, appId), simpleResponse);
    }

    /**
     * 微信登陆
     *
     * @param accessToken
     * @param openId
     * @param simpleResponse
     */
    public void weixinLoginTask(String accessToken, String openId, final SimpleResponse<UserBean> simpleResponse) {
        thirdPartLoginTask(LoginSdkApi.getInstance().getWeixinLoginUrl(accessToken, openId), simpleResponse);
    }

    /**
     * 三方登录
     *
     * @param url
     * @param simpleResponse
     */
    private void thirdPartLoginTask(String url, final SimpleResponse<UserBean> simpleResponse) {
        // Shared by all three social logins. VolleyNoCache and NETWORK_ONLY together mean each
        // login goes to the network and its UserBean is not written to a cache.
        new LetvRequest<UserBean>(UserBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setCache(new VolleyNoCache())
                .setUrl(url)
                .setParser(new UserBeanParser())
                .setCallback(new SimpleResponse<UserBean>() {
                    // Logs the state and hull message, then forwards; the hull must be non-null
                    // for the log line.
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserBean> request,
                                                  UserBean result, DataHull hull,
                                                  NetworkResponseState state) {
                        LogInfo.log("ZSM", "thirdPartLoginTask NetworkResponseState == " + state);
                        LogInfo.log("ZSM", "thirdPartLoginTask hull == " + hull.message);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                })
                .add();
    }

    public void getLoginTask(GSMInfo gsmInfo, String loginName, String password, String captcha, String captchaId, String plat, final SimpleResponse<UserBean> simpleResponse) {
        // Unlike the social logins, the credentials, captcha and device info travel as POST
        // parameters from getLoginParameter, not in the URL. The response is likewise kept out of
        // the cache.
        new LetvRequest<UserBean>(UserBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().getLoginBaseUrl())
                .addPostParams(LoginSdkApi.getInstance().getLoginParameter(gsmInfo, loginName, password, captcha, captchaId, plat))
                .setParser(new UserBeanParser())
                .setCallback(new SimpleResponse<UserBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull, NetworkResponseState state) {
                        LogInfo.log("YDD", "getLoginTask NetworkResponseState == " + state);
                        LogInfo.log("YDD", "getLoginTask hull == " + hull.message);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                }).add();
    }

    //判断登录
    public void judgeLoginTask(String ssoToken, final SimpleResponse<JudgeLoginBean> simpleResponse) {
        // The SSO token is sent as a POST parameter to the judge-login URL.
        new LetvRequest<JudgeLoginBean>(JudgeLoginBean.class)
                .setRequestType(RequestManner.NETWORK_ONLY)
                .setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().judgeLoginBaseUrl())
                .addPostParams(LoginSdkApi.getInstance().judgeLoginParameter(ssoToken))
                .setParser(new JudgeLoginParser())
                .setCallback(new SimpleResponse<JudgeLoginBean>() {
                    // Logs, then forwards the JudgeLoginBean unchanged to the caller.
                    @Override
                    public void onNetworkResponse(VolleyRequest<JudgeLoginBean> request, JudgeLoginBean result, DataHull hull, NetworkResponseState state) {
                        LogInfo.log("YDD", "getjudgeLoginTask NetworkResponseState == " + state);
                        LogInfo.log("YDD", "judgeLoginTask hull == " + hull.message);
                        simpleResponse.onNetworkResponse(request, result, hull, state);
                    }
                }).add();

    }

    /**
     * Pairs a downloaded bitmap with the captchaId cookie that came with it, so the two reach the
     * callback together.
     */
    private class RequestCodeImageData {
        public Bitmap bitmap;
        public String cookeid;
    }

    /**
     * doInBackground runs the blocking download off the UI thread. onPostExecute then runs on the
     * UI thread, so the callback can touch views directly.
     */
    private class RequestGetverification extends AsyncTask<String, Void, RequestCodeImageData> {

        /**
         * Fixed per task at construction, so concurrent downloads each report to their own
         * requester.
         */
        private final VfResponseCallback mCallback;

        RequestGetverification(VfResponseCallback cb) {
            mCallback = cb;
        }

        @Override
        protected RequestCodeImageData doInBackground(String... urlLink) {
            // Only the first URL is used; the callers always pass exactly one.
            String url = urlLink[0];
            HttpGet request = null;
            request = new HttpGet(url);
            // A new DefaultHttpClient per download means its cookie store holds only cookies set
            // during this request. getCaptchaId therefore sees no captchaId from an earlier
            // download.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(request);
                LogInfo.log("ZSM", " 获取图片验证码=" + response.getStatusLine().getStatusCode());
                // Any status other than 200 skips parsing and falls through to return null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    RequestCodeImageData result = new RequestCodeImageData();
                    // The cookie is read after execute, because the client stores response cookies
                    // while it handles the response.
                    result.cookeid = getCaptchaId(client);
                    HttpEntity entity = response.getEntity();
                    if (entity == null) {
                        LogInfo.log("ZSM", " 获取图片验证码 HttpEntity is null");
                    }
                    InputStream instream = null;
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                    try {
                        instream = entity.getContent();
                        int ch = 0;
                        // Copies the body in 1024-byte chunks until read returns −1. Example: a
                        // 2500-byte image takes reads of 1024, 1024 and 452, then −1.
                        byte[] buffer = new byte[1024];
                        while ((ch = instream.read(buffer)) != -1) {
                            bytestream.write(buffer, 0, ch);
                        }
                    } finally {
                        // Closing a ByteArrayOutputStream does not discard its bytes, so
                        // toByteArray below still returns the full body.
                        if (null != bytestream) {
                            bytestream.close();
                        }
                        if (null != instream) {
                            instream.close();
                        }
                    }
                    byte[] img = bytestream.toByteArray();
                    // decodeByteArray returns null when the bytes are not a decodable image.
                    // result.bitmap is then null, and onPostExecute drops the result.
                    result.bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                    return result;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                LogInfo.log("ZSM == 获取验证码错误：  " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                LogInfo.log("ZSM == 获取验证码错误：  " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return of result, so the client's
                // connections are released whether the download succeeded or failed.
                client.getConnectionManager().shutdown();
            }
            // Reached for a non-200 status or any caught exception.
            return null;
        }

        @Override
        protected void onPostExecute(RequestCodeImageData result) {
            super.onPostExecute(result);
            // The callback runs only for a non-null result with a decoded bitmap. Failures produce
            // no callback at all, so the caller gets no error signal.
            if (null != result && null != result.bitmap) {
                LogInfo.log("glh", "cookie= " + result.cookeid);
                if (mCallback != null) {
                    mCallback.responseBitmap(result.bitmap, result.cookeid);
                }
            }
        }

    }

    // 从cookie中取出captchaId，取最后一个匹配项
    private String getCaptchaId(HttpClient client) {
        // The cast holds because the only caller passes the DefaultHttpClient created in
        // doInBackground, which extends AbstractHttpClient.
        List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();
        String captchaId = null;
        // The loop never breaks, so a later match overwrites an earlier one. Example: cookies
        // named captchaId with values "a" then "b" give "b". With no match the result stays null.
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            if (!TextUtils.isEmpty(cookieName) && cookieName.equals("captchaId")) {
                captchaId = cookie.getValue();
            }
        }
        return captchaId;
    }

}
