/*
 * Lets the user sign in again with an account already stored in the Android AccountManager,
 * instead of typing credentials. The static entry point sends the caller either here or to the
 * credential login screen. On creation, each stored account's name, uid, sso token and login count
 * is read into mSelectList, and the list view shows the first one or two entries, or all of them
 * once the user expands it. Tapping an entry checks its sso token with the server, fetches the
 * profile by uid, returns it as a serialized UserBean with result code 250 and notifies the shared
 * login callback. A token failure with error code 1014 opens a dialog that either re-logs in that
 * account by password or removes it from the device and the list.
 */
package com.letv.loginsdk.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.JudgeLoginBean;
import com.letv.loginsdk.bean.PersonalInfoBean;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.ConductAccountInfo;
import com.letv.loginsdk.utils.DataReportUtil;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.NetworkUtils;
import com.letv.loginsdk.utils.ShowAccountNumberAdapter;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.view.MyListView;
import com.letv.loginsdk.view.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetvLoginShareActivity extends Activity implements View.OnClickListener {

    private ImageView mBackImageView; // 返回按钮
    private TextView mOtherLoginTextView;// 其他帐号登录
    private LinearLayout mLayoutMoreAccount;
    private TextView mMoreAccountTextView;// 更多帐号登录
    /**
     * Sso token of the entry last tapped, set in the item click handler before itemClickLogin
     * reads it. It is then saved to preferences, put on the result and the UserBean, and used to
     * delete the account when its token fails.
     */
    private String mSsotk;
    private ImageView mImageView;
    private MyListView mListView;
    /**
     * One map per stored account with keys KEY_LOGIN_NAME, KEY_LOGIN_UID, KEY_LOGIN_SSOTOKEN and
     * KEY_LOGIN_NUM. Row positions index straight into this list in both collapsed and expanded
     * mode.
     */
    private List<Map<String, String>> mSelectList = new ArrayList<Map<String, String>>();
    /**
     * While false, at most two accounts are shown. The more-account text or the pulldown image
     * sets it to true, after which the adapter receives the whole list.
     */
    private boolean mFlagMoreAccount = false; // 判断是否点击更多帐号
    private ShowAccountNumberAdapter mAdapter;
    private TextView mAccountTextView;
    private View mLoadingView;
    /**
     * A single instance reused for the result; it is filled from the profile response just before
     * it is returned.
     */
    private UserBean mUserBean = new UserBean();
    private String mAccountName;
    private LinearLayout mServicePhoneLayout;
    private TextView mServicePhone;
    /**
     * Position of the tapped row, read again by the token-failure dialog to find the account name
     * to pre-fill for re-login.
     */
    private int mItemClickPosition;
    /**
     * Row view of the tapped entry, animated out if that account is deleted.
     */
    private View mView;

    /**
     * 启动登录页面 首先判断系统中是否有帐号,如没有存在则启动登录页面，存在则启动共享登录页面
     * 
     * @param activity
     */
    public static void lunch(Activity activity) {
        // Falls back to the credential login screen when the array is null or empty, or when
        // reading any account's data throws. In that case this screen is never started.
        Account[] account = ConductAccountInfo.getInstance().getAccount(activity);
        // 如果有帐号显示帐号选择界面
        if (account != null && account.length > 0) {
                if (account.length > 0) {
                    // 如果有帐号显示帐号选择界面
                    AccountManager accountmanager = AccountManager.get(activity);
                    for (int i = 0; i < account.length; i++) {
                        try {
                            // The value is discarded; the read is only a probe that throws if this
                            // app cannot read the account's data.
                            accountmanager.getUserData(account[i], "LoginName");
                        } catch (Exception e) {
                            LogInfo.log("YDD", "==账户显示前catch：===" + e.toString());
                            LetvLoginActivity.lunch(activity, true);
                            return;
                        }
                    }

                    LogInfo.log("YDD", "==账户显示：===" + account.length);
                    Intent intent = new Intent(activity, LetvLoginShareActivity.class);
                    // Started for result so that a 250 result carrying the UserBean reaches the
                    // calling activity.
                    activity.startActivityForResult(intent, 0);
                }
        } else {
            // 如果没有帐号显示输入帐号界面
            LetvLoginActivity.lunch(activity, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letv_login_share);

        // initUI must run first because it fills mSelectList, which getHasLoginAccount reads.
        initUI();

        // 获取显示帐号信息
        getHasLoginAccount();

    }

    private void initUI() {
        mBackImageView = (ImageView) findViewById(R.id.imageView_loginShareActivity_Back);
        mOtherLoginTextView = (TextView) findViewById(R.id.otheraccount_textView);
        mMoreAccountTextView = (TextView) findViewById(R.id.moreaccount_textView);
        mImageView = (ImageView) findViewById(R.id.imageView_pulldown);
        mServicePhoneLayout = (LinearLayout) findViewById(R.id.service_phone_layout);
        // The service phone row is made visible only when the current area is "CN"; otherwise it
        // keeps the visibility set in the layout.
        if ("CN".equals(LetvLoginSdkManager.CURRENTAREA)) {
            mServicePhoneLayout.setVisibility(View.VISIBLE);
        }
        mServicePhone = (TextView)findViewById(R.id.service_phonenumber);
        mServicePhone.setPaintFlags(mServicePhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mListView = (MyListView) findViewById(R.id.listView_show_account);
        // The list and the more-account row stay hidden until getHasLoginAccount or the account
        // count decides to show them.
        mListView.setVisibility(View.GONE);

        // 更多帐号登录
        mLayoutMoreAccount = (LinearLayout) findViewById(R.id.linearlayout_moreaccount);
        mLayoutMoreAccount.setVisibility(View.GONE);

        mBackImageView.setOnClickListener(this);
        mOtherLoginTextView.setOnClickListener(this);
        mMoreAccountTextView.setOnClickListener(this);
        mServicePhone.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        // 如果有帐号显示帐号选择界面、根据用户名LoginName在使用getUserData
        // 方法获取用户名、userId、token
        try {
            AccountManager accountMgr = AccountManager.get(this);
            Account[] account = ConductAccountInfo.getInstance().getAccount(this);
            // If getAccount returns null, reading length throws and the catch leaves mSelectList
            // empty, so no list is shown. An exception part-way through the loop keeps the maps
            // already added.
            if (account.length > 0) {
                LogInfo.log("YDD", "==账户显示：===" + account.length);
                // Iterates in reverse, so accounts [A, B, C] become list entries [C, B, A].
                for (int i = account.length - 1; i >= 0; i--) {
                    String userName = accountMgr.getUserData(account[i], "LoginName");
                    String userUid = accountMgr.getUserData(account[i], "UID");
                    String ssotokenstr = accountMgr.getUserData(account[i], "SsoToken");
                    String LoginNum = accountMgr.getUserData(account[i], "Login_num");
                    LogInfo.log("YDD", "【" + i + "】账户名：" + userName + "  LoginNum:"
                            + LoginNum);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("KEY_LOGIN_NAME", userName);
                    map.put("KEY_LOGIN_UID", userUid);
                    map.put("KEY_LOGIN_SSOTOKEN", ssotokenstr);
                    map.put("KEY_LOGIN_NUM", LoginNum);
                    mSelectList.add(map);
                }
            }
        } catch (Exception e) {
            LogInfo.log("YDD  AccountManager", "changeList Exception: " + e.toString());
        }
        
        LogInfo.log("YDD===", "share listsize---"+mSelectList.size());
        // The more-account row is offered only when there are more than two accounts, because the
        // collapsed view already shows two. For example, three accounts show the row and display
        // only C and B.
        if (mSelectList.size() > 2) {
            mLayoutMoreAccount.setVisibility(View.VISIBLE);
        }
    }

    private void getHasLoginAccount() {
        // With an empty list nothing is shown and no click listener is set. onClick calls this
        // again after expanding; each call builds a new adapter and re-registers the listener.
        if (mSelectList.size() >= 1) {
            mListView.setVisibility(View.VISIBLE);
            if (mFlagMoreAccount) {
                mAdapter = new ShowAccountNumberAdapter(mSelectList, this);
            } else {
                // The collapsed list holds the same map objects as the first one or two entries of
                // mSelectList. Because of this, a row position is also a valid index into
                // mSelectList.
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                list.add(mSelectList.get(0));
                if (mSelectList.size() >= 2) {
                    list.add(mSelectList.get(1));
                }
                mAdapter = new ShowAccountNumberAdapter(list, this);
            }
            
            mListView.setDividerHeight(0);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName + "_page_share_click_login",
                            LetvLoginSdkManager.platName + "_page_share_click_login");
                    // The row's views are kept in fields so the network callback can restore them.
                    // Until then the row shows the loading view and blank text.
                    mLoadingView = view.findViewById(R.id.text_loading_layout);
                    mAccountTextView = (TextView) view.findViewById(R.id.button_item_showaccount);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mAccountTextView.setText("");
                    mItemClickPosition = position;
                    mView = view;
                    mSsotk = mSelectList.get(position).get("KEY_LOGIN_SSOTOKEN");
                    mAccountName = mSelectList.get(position).get("KEY_LOGIN_NAME");
                    itemClickLogin();
                }
            });
        }
    }

    private void itemClickLogin() {
        // Without a network connection the row is restored at once and no request is sent.
        boolean isAvailable = NetworkUtils.isNetworkAvailable();
        if (!isAvailable) {
            UITools.showToast(this, R.string.net_no);
            mLoadingView.setVisibility(View.GONE);
            mAccountTextView.setText(mAccountName);
        } else {
            GetResponseTask.getGetResponseTaskInstance().judgeLoginTask(mSsotk,
                    new SimpleResponse<JudgeLoginBean>() {

                        @Override
                        public void onNetworkResponse(VolleyRequest<JudgeLoginBean> request, JudgeLoginBean result,
                                DataHull hull, VolleyResponse.NetworkResponseState state) {
                            LogInfo.log("YDD判断账号是否登录 返回 == " + state);
                            // The row is restored on every response, before the state is checked.
                            mLoadingView.setVisibility(View.GONE);
                            mAccountTextView.setText(mAccountName);
                            if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                                // A successful response with a null result only restores the row,
                                // and the screen stays open.
                                if (result != null) {
                                    DataReportUtil.getInstance().reportEvent(
                                            LetvLoginSdkManager.platName + "_page_share_result_LoginSucces",
                                            LetvLoginSdkManager.platName + "_page_share_result_LoginSucces");
                                    LogInfo.log("YDD判断账号是否登录 返回 == " + state + "  result ==" +
                                    result.uid);
                                    // The token is stored in preferences and set on the result
                                    // before the profile request starts.
                                    PreferencesManager.getInstance().setSso_tk(mSsotk);
                                    result.setSsoTK(mSsotk);
                                    UITools.showToast(LetvLoginShareActivity.this, R.string.login_success,
                                            LetvLoginSdkManager.loginShowControl);
                                    getUserInfoTask(result.uid);
                                }
                            } else {
                                // Error code 1014 is routed to the token-failure dialog. Any other
                                // failure shows the server message only if it is non-empty.
                                if (hull.errMsg == 1014) {
                                    accountTokenFailure(mItemClickPosition);
                                } else {
                                    if (!TextUtils.isEmpty(hull.message)) {
                                        UITools.showToast(LetvLoginShareActivity.this, hull.message);
                                    }
                                }
                            }
                            }

                    });
        }
    }

    /**
     * Builds a dialog from title, content and YES texts. Its confirm callback reopens credential
     * login with the tapped account's name, and its cancel callback removes the account from the
     * device and from the list.
     */
    private void accountTokenFailure(final int position) {
        //如果token失效，弹出对话框提示用户，“是”跳转到帐号登录填写用户名、密码； “否”按钮 删除列表中该帐号，如果没有其他帐号的时候 跳到帐号输入页面
        Map<String, String> mDialogMap = new HashMap<String, String>();
        mDialogMap.put("title",
                getResources().getString(R.string.account_token_failure_dialog_title));
        mDialogMap.put("content",
                getResources().getString(R.string.account_token_failure_dialog_content));
        mDialogMap.put("YES",
                getResources().getString(R.string.account_token_failure_dialog_Yesbutton));

        PromptDialog dialog = new PromptDialog(this, false, mDialogMap, new PromptDialog.PromptDialogCallback() {

            @Override
            public void onclick() {
                LetvLoginActivity.lunch(LetvLoginShareActivity.this, false, true,
                        mSelectList.get(mItemClickPosition).get("KEY_LOGIN_NAME"), false);
            }
        }, new PromptDialog.PromptDialogCancelCallback() {

            @Override
            public void onclick() {
                // The account count is re-read from AccountManager when the dialog is cancelled.
                // With exactly one account left, credential login opens and this screen finishes.
                Account[] account = ConductAccountInfo.getInstance().getAccount(LetvLoginShareActivity.this);
                if (account.length == 1) {
                    LogInfo.log("YDD","account.length是1");
                    LetvLoginActivity.lunch(LetvLoginShareActivity.this, false);
                    finish();
                }
                // The stored account is deleted by matching its sso token, then its row is
                // animated out.
                ConductAccountInfo.getInstance().deleteAccountData(LetvLoginShareActivity.this, mSsotk);
                deleteCell(mView, position);

            }
        });
        dialog.show();
    }

    /**
     * Removal from mSelectList waits for onAnimationEnd, so the row slides out first. index must
     * still point at the same entry when the animation ends.
     */
    private void deleteCell(final View v, final int index) {  
        Animation.AnimationListener al = new Animation.AnimationListener() {  
  
            @Override  
            public void onAnimationEnd(Animation arg0) {  
                mSelectList.remove(index);  
                // After removal the adapter is pointed at the full mSelectList.
                mAdapter.setList(mSelectList);
                mAdapter.notifyDataSetChanged();  
                LogInfo.log("YDD", " mSelectList == " + mSelectList.size() + " mAdapter ==  " + mAdapter.getCount());
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
  
            @Override  
            public void onAnimationStart(Animation animation) {  
            }  
        };  
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.out_to_right);  
        if (al != null) {  
            anim.setAnimationListener(al);  
        }  
        v.startAnimation(anim);  
    }  
    
    @Override
    public void onClick(View v) {
        // Back finishes without setting a result. "Other account" opens credential login without
        // finishing this screen, so a result from it arrives through onActivityResult.
        int id = v.getId();
        if (id == R.id.imageView_loginShareActivity_Back) {
            finish();
        } else if (id == R.id.otheraccount_textView) {
            LetvLoginActivity.lunch(this, false);
        } else if (mLayoutMoreAccount.getVisibility() == View.VISIBLE && id == R.id.moreaccount_textView) {
            mLayoutMoreAccount.setVisibility(View.GONE);
            mFlagMoreAccount = true;
            getHasLoginAccount();
        
        } else if (id == R.id.imageView_pulldown) {
            mLayoutMoreAccount.setVisibility(View.GONE);
            mFlagMoreAccount = true;
            getHasLoginAccount();
        } else if (id == R.id.service_phonenumber) {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
            Intent dialIntent = new Intent();
            dialIntent.setAction(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + "400 555 0100"));
            startActivity(dialIntent);
        }

    }

    /**
     * Only the cache callback is overridden, so the profile is handled only when it arrives with
     * CacheResponseState.SUCCESS. Other states are ignored and the screen stays open.
     */
    private void getUserInfoTask(String uid) {
        // 单点登录时调用获取信息的接口
        GetResponseTask.getGetResponseTaskInstance().getUserInfoByUid(uid, new SimpleResponse<PersonalInfoBean>() {
            @Override
            public void onCacheResponse(VolleyRequest<PersonalInfoBean> request, PersonalInfoBean result,
                    DataHull hull, VolleyResponse.CacheResponseState state) {
                if (state == VolleyResponse.CacheResponseState.SUCCESS) {
                    if (result != null) {
                        // 获取个人信息后将需要的信息配置快速登录中使用的实体类中并返回给调用方
                        LogInfo.log("YDD", "username" + result.getUsername());
                        // Copies the profile fields into mUserBean and adds the sso token of the
                        // tapped account.
                        mUserBean.setUsername(result.getUsername());
                        mUserBean.setUid(result.getUid());
                        mUserBean.setStatus(result.getStatus());
                        mUserBean.setPicture(result.getPicture());
                        mUserBean.setPicture200x200(result.getPicture200x200());
                        mUserBean.setPicture70x70(result.getPicture70x70());
                        mUserBean.setPicture50x50(result.getPicture50x50());
                        mUserBean.setNickname(result.getNickname());
                        mUserBean.setMobile(result.getMobile());
                        mUserBean.setEmail(result.getEmail());
                        mUserBean.setSsoTK(mSsotk);

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        LogInfo.log("YDD", "username" + mUserBean.getUsername());
                        bundle.putSerializable("userBean", mUserBean);
                        intent.putExtras(bundle);
                        // Result code 250 with the bundle key "userBean" is the success contract;
                        // onActivityResult below checks for the same code.
                        LetvLoginShareActivity.this.setResult(250, intent);
                        // 返回使用了快速登录的实体类对象
                        LoginSuccessCallBack mLoginSuccessCallBack = LoginSuccess.getInstance()
                                .getmLoginSuccessCallBack();
                        // The shared login callback is optional; when none is registered only the
                        // activity result is delivered.
                        if (mLoginSuccessCallBack != null) {
                            mLoginSuccessCallBack.loginSuccessCallBack(
                                    LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, mUserBean);
                        }

                        finish();
                    } else {
                        // A null profile with a successful cache state shows the no-network toast
                        // and keeps the screen open.
                        UITools.showToast(LetvLoginShareActivity.this, R.string.net_no);

                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 250 result from the credential login screen is passed unchanged to this screen's
        // caller, and the screen closes. The caller therefore gets the same result whichever
        // screen completed the login, while any other result leaves this screen open.
        if (resultCode == 250 && data != null) {
            setResult(250, data);
            finish();
        }
    }

}
