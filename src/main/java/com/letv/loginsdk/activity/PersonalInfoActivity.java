/*
 * Shows the signed-in user's profile page and saves each edit to the server as soon as it is made.
 * The page loads the profile by uid and fills the nickname, gender, birthday, area and avatar from
 * it. A tap on a row opens a popup or another activity, and its callback sends one update request,
 * then shows the new value once the server reports success. The avatar flow runs through
 * onActivityResult: a picked or captured picture is cropped, saved and uploaded, and the
 * UpdateHeadTask callbacks show the outcome. The static mFrom flag, set by lunch, decides whether
 * the page shows the password and logout rows or the skip and done controls used after sign-up.
 */
package com.letv.loginsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.LoginSdkLogout;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.webview.ModifyPasswordActivity;
import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.AreaBean;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.PersonalInfoBean;
import com.letv.loginsdk.bean.UpdateUserInfoBean;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.task.PopWindowCallback;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.parser.AreaParser;
import com.letv.loginsdk.utils.DataReportUtil;
import com.letv.loginsdk.utils.ImageSDCardCacheHelper;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.UITools;
import com.letv.loginsdk.utils.UpdateHeadTask;
import com.letv.loginsdk.view.AddressAreaPopwindow;
import com.letv.loginsdk.view.CircleImageView;
import com.letv.loginsdk.view.DatePickerPopwindow;
import com.letv.loginsdk.view.LetvGenderPopWindow;
import com.letv.loginsdk.view.PromptDialog;
import com.letv.loginsdk.view.PublicLoadLayout;
import com.letv.loginsdk.view.SelectHeadPicPopwindow;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, PopupWindow.OnDismissListener, UpdateHeadTask.UpdateHeadCallback {
    /**
     * Page wrapper from PublicLoadLayout that shows and hides the loading state for the profile
     * and area requests; popups are anchored to mRooView instead.
     */
    private PublicLoadLayout mRootView;
    private RelativeLayout mModifyPassowordLayout;//修改密码
    private RelativeLayout mLogoutLayout;//注销
    private String mUid;
    private RelativeLayout mNickNameLayout, mGenderLayout, mBirthdayLayout;
    private TextView mNickNameText, mGenderTv, mBirthdayTv, mAreaTv, mModifyPasswordTopLine, mModifyPasswordBottomLine;
    private TextView mLogoutTopLine, mLogoutBottomLine, mPersonalPaddingTv;
    private CircleImageView mCircleImageView;
    private RelativeLayout mAdressAreaLayout;
    /**
     * Area list kept after the first successful fetch, so later taps on the area row open the
     * picker without another request.
     */
    private AreaBean mAreaBean;
    private ImageView mBtnBack;
    private LinearLayout mRooView;
    private SelectHeadPicPopwindow mSelectHeadPicPopwindow;
    /**
     * Last cropped avatar bitmap taken from the crop result before it is saved and uploaded.
     */
    private Bitmap bmap;
    /**
     * Profile from the last successful cache response; stays null until then, and the password row
     * checks it before acting.
     */
    private PersonalInfoBean mPersonalInfoBean;
    private TextView mSkipTv;//跳过
    private Button mUpdateUserInfoBtn;//注册成功后返回到个人信息界面的完成按钮

    public static final int FROM_REGISTER = 88;
    public static final int FROM_NARMAL = 99;
    /**
     * Static, so it is shared by every instance and keeps its last value; each lunch overload sets
     * it before the activity starts, and setViewClick reads it to choose which rows to show.
     */
    public static int mFrom = FROM_NARMAL;//标记是否从注册界面跳转过来的


    /**
     * Entry point for a normal visit: with an empty uid or token it only shows a toast and starts
     * nothing; otherwise it resets mFrom and starts the page with request code 0.
     */
    public static void lunch(Activity activity, String uid, String sso_token) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sso_token)) {
            UITools.showToast(activity, R.string.bring_paramers_error);
            return;
        }
        mFrom = FROM_NARMAL;
        Intent intent = new Intent(activity, PersonalInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("sso_token", sso_token);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 注册成功跳转到个人信息
     *
     * @param activity
     * @param uid
     * @param sso_token
     * @param flag      用于判断是否是由注册界面跳转而来的
     */
    public static void lunch(Activity activity, String uid, String sso_token, int flag) {
        // Same checks as the normal entry point, but this overload marks the visit as coming from
        // sign-up so the skip and done controls appear.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sso_token)) {
            UITools.showToast(activity, R.string.bring_paramers_error);
            return;
        }
        // Set before startActivity so that onCreate in the new instance already sees the sign-up
        // mode.
        mFrom = FROM_REGISTER;
        Intent intent = new Intent(activity, PersonalInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("sso_token", sso_token);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is wrapped in a PublicLoadLayout, so initUI must run after setContentView for
        // the findViewById calls to find their views.
        mRootView = PublicLoadLayout.createPage(this, R.layout.personal_info_activity);
        setContentView(mRootView);
        initUI();
    }

    private void initUI() {
        // Expects the extras that lunch puts in the intent; if the activity is started with no
        // extras, getExtras() returns null and this line throws.
        mUid = getIntent().getExtras().getString("uid");
        // Starts a country-area request with a plain SimpleResponse; its result is not stored
        // here, and the area picker gets its data from getAreaData instead.
        GetResponseTask.getGetResponseTaskInstance().getCountryAreaTask(new SimpleResponse<>());
        mModifyPassowordLayout = (RelativeLayout) this
                .findViewById(R.id.modify_password_layout);
        mModifyPasswordTopLine = (TextView) this.findViewById(R.id.modify_password_layout_line);
        mModifyPasswordBottomLine = (TextView) this.findViewById(R.id.modify_password_layout_bottomline);
        mLogoutLayout = (RelativeLayout) this.findViewById(R.id.logout_layout);
        mLogoutTopLine = (TextView) this.findViewById(R.id.logout_layout_line);
        mLogoutBottomLine = (TextView) this.findViewById(R.id.logout_layout_bottomline);
        mNickNameLayout = (RelativeLayout) this.findViewById(R.id.nickname_layout);
        mNickNameText = (TextView) this.findViewById(R.id.nick_name);
        mGenderTv = (TextView) this.findViewById(R.id.gender_textview);
        mBirthdayTv = (TextView) this.findViewById(R.id.birthday_textview);
        mAreaTv = (TextView) this.findViewById(R.id.area_textview);
        mCircleImageView = (CircleImageView) this.findViewById(R.id.head_iamgeview);
        mGenderLayout = (RelativeLayout) this.findViewById(R.id.gender_layout);
        mRooView = (LinearLayout) this.findViewById(R.id.personal_info_activity);
        mAdressAreaLayout = (RelativeLayout) this.findViewById(R.id.address_area_layout);
        mBirthdayLayout = (RelativeLayout) this.findViewById(R.id.birthday_layout);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mPersonalPaddingTv = (TextView) findViewById(R.id.personal_padding_tv);
        mSkipTv = (TextView) findViewById(R.id.skip_tv);
        mUpdateUserInfoBtn = (Button) findViewById(R.id.update_userinfo_btn);
        setViewClick();
    }

    private void setViewClick() {
        mModifyPassowordLayout.setOnClickListener(this);
        mLogoutLayout.setOnClickListener(this);
        mNickNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mAdressAreaLayout.setOnClickListener(this);
        mBirthdayLayout.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mCircleImageView.setOnClickListener(this);
        mSkipTv.setOnClickListener(this);
        mUpdateUserInfoBtn.setOnClickListener(this);
        mSelectHeadPicPopwindow = new SelectHeadPicPopwindow(this);
        // The done button starts disabled with the btn_enable background; each edit handler below
        // enables it and gives it the blue style.
        mUpdateUserInfoBtn.setEnabled(false);
        mUpdateUserInfoBtn.setBackgroundResource(R.drawable.btn_enable);
        // The logout row and its dividers are shown only when the SDK-wide logoutIsShow switch is
        // on; sign-up mode hides them again below.
        if (LetvLoginSdkManager.logoutIsShow) {
            mLogoutLayout.setVisibility(View.VISIBLE);
            mLogoutTopLine.setVisibility(View.VISIBLE);
            mLogoutBottomLine.setVisibility(View.VISIBLE);
        }
        // Runs after the logout check so that sign-up mode always wins and hides the logout row
        // even when logoutIsShow is on.
        if (mFrom == FROM_REGISTER) {
            //隐藏修改密码，退出，显示跳过和完成
            mSkipTv.setVisibility(View.VISIBLE);
            mUpdateUserInfoBtn.setVisibility(View.VISIBLE);
            mModifyPassowordLayout.setVisibility(View.GONE);
            mModifyPasswordTopLine.setVisibility(View.GONE);
            mModifyPasswordBottomLine.setVisibility(View.GONE);
            mLogoutLayout.setVisibility(View.GONE);
            mLogoutTopLine.setVisibility(View.GONE);
            mLogoutBottomLine.setVisibility(View.GONE);
        }
        // The profile load starts only after every listener and visibility choice is set, so the
        // callback can fill views that are already in their final state.
        getUserInfoTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the dimming overlay each time the page returns to the front, for example after the
        // nickname or password activity closes, or after a result that skipped its own hide.
        mPersonalPaddingTv.setVisibility(View.GONE);
    }

    private void getUserInfoTask() {
        mRootView.loading(false);
        // Only the cache callback is overridden, so the fields are filled from whatever the
        // request layer delivers through onCacheResponse; any other state shows the no-network
        // toast.
        GetResponseTask.getGetResponseTaskInstance().getUserInfoByUid(mUid, new SimpleResponse<PersonalInfoBean>() {
            @Override
            public void onCacheResponse(VolleyRequest<PersonalInfoBean> request, PersonalInfoBean cacheData, DataHull hull,
                                        VolleyResponse.CacheResponseState cacheResponseState) {
                mRootView.finish();
                if (cacheResponseState == VolleyResponse.CacheResponseState.SUCCESS) {
                    if (cacheData != null) {
                        mPersonalInfoBean = cacheData;
                        if (!TextUtils.isEmpty(cacheData.getNickname())) {
                            mNickNameText.setText(cacheData.getNickname());
                        }
                        // Gender code 2 shows the women label and 1 the men label; any other code
                        // leaves the text as the layout set it.
                        if (cacheData.getGender() == 2) {
                            mGenderTv.setText(getString(R.string.personalinfo_women));

                        } else if (cacheData.getGender() == 1) {
                            mGenderTv.setText(getString(R.string.personalinfo_men));
                        }
                        // A birthday that is empty or the literal text "null" leaves the field
                        // blank rather than printing it.
                        if (!TextUtils.isEmpty(cacheData.getBirthday()) && !"null".equals(cacheData.getBirthday())) {
                            mBirthdayTv.setText(cacheData.getBirthday());
                        }
                        // Uses a substring test, so an address such as "Province null" whose city
                        // part came back as null is also skipped.
                        if (!TextUtils.isEmpty(cacheData.getAddress()) && !cacheData.getAddress().contains("null")) {
                            mAreaTv.setText(cacheData.getAddress());
                        }
                        LogInfo.log("ZSM getUrl==" + cacheData.getPicture());
                        // The avatar loads asynchronously; a null bitmap keeps the current image.
                        ImageSDCardCacheHelper.getInstance().loadImage(cacheData.getPicture(), new ImageSDCardCacheHelper.ImageDownloadCallBack() {
                            @Override
                            public void onImageDownload(Bitmap bitmap) {
                                if (bitmap != null) {
                                    mCircleImageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } else {
                    UITools.showToast(PersonalInfoActivity.this, R.string.net_no);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        //修改昵称、性别、地区、生日时启用完成按钮
        if (v == mNickNameLayout) {
            DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName + "_" + "page_userinfo_click_Nickname", LetvLoginSdkManager.platName + "_" + "page_userinfo_click_Nickname");
            // This check is a separate if, not part of the else-if chain below, so the done button
            // is enabled as soon as the nickname row is tapped, before any change is saved.
            mUpdateUserInfoBtn.setEnabled(true);
            mUpdateUserInfoBtn.setBackgroundResource(R.drawable.btn_blue_selecter);
            mUpdateUserInfoBtn.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
            ModifyNickNameActivity.lunch(mNickNameText.getText() + "", mUid, this);
        }
        // Changing the password needs the loaded profile to have a mobile number or an email;
        // accounts with neither, such as third-party logins, only get a tip.
        if (v == mModifyPassowordLayout) {
            DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName + "_" + "page_userinfo_click_ResetPassword", LetvLoginSdkManager.platName + "_" + "page_userinfo_click_ResetPassword");
            if (mPersonalInfoBean == null) {
                UITools.showToast(this, R.string.net_no);
            } else if (TextUtils.isEmpty(mPersonalInfoBean.getMobile()) && TextUtils.isEmpty(mPersonalInfoBean.getEmail())) {
                UITools.showToast(this, R.string.third_part_login_tip);
            } else {
                ModifyPasswordActivity.lunch(PreferencesManager.getInstance().getSso_tk(), this);
            }
        } else if (v == mAdressAreaLayout) {
            // The first tap fetches the area list and shows the loading state; getAreaData opens
            // the picker when the data arrives.
            if (mAreaBean != null) {
                areaPopwindow();
            } else {
                mRootView.loading(true);
                getAreaData();
            }
        } else if (v == mBtnBack || v == mSkipTv || v == mUpdateUserInfoBtn) {
            // Back, skip and done all just close the page, because every edit has already been
            // sent to the server by its own handler.
            finish();
        } else if (v == mBirthdayLayout) {
            // The overlay dims the page while a popup is open; it is hidden by the callback, by
            // onDismiss or by onResume.
            mPersonalPaddingTv.setVisibility(View.VISIBLE);
            DatePickerPopwindow birthdayPopWindow = new DatePickerPopwindow(mBirthdayTv.getText().toString(), this, new PopWindowCallback() {

                @Override
                public void getCallBackData(String returnvalue) {
                    //更改日期
                    mPersonalPaddingTv.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(returnvalue)) {
                        // The picker returns the date as year-month-day text; a value that does
                        // not split into exactly three parts is ignored without a message.
                        String[] birthday = returnvalue.split("-");
                        int mLength = 3;
                        if (birthday.length == mLength) {

                            //生日值应该小于当前日期
                            if (isDateBeforeToday(birthday)) {
                                updateBirthday(returnvalue);
                            } else {
                                //给予用户提示
                                UITools.showToast(PersonalInfoActivity.this, getResources().
                                        getString(R.string.personalinfo_birthday_over_current_date));
                            }
                        }
                    }
                }
            });
            // The dismiss listener is set after showing so that closing the popup without choosing
            // also hides the overlay.
            birthdayPopWindow.showPopupWindow(mRooView);
            birthdayPopWindow.setOnDismissListener(this);
        } else if (v == mGenderLayout) {
            mPersonalPaddingTv.setVisibility(View.VISIBLE);
            LetvGenderPopWindow popWindow = new LetvGenderPopWindow(mGenderTv.getText().toString(), this, new PopWindowCallback() {
                @Override
                public void getCallBackData(String returnvalue) {
                    mPersonalPaddingTv.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(returnvalue)) {
                        // The gender popup returns its display label, and updateGender turns that
                        // label into a numeric code.
                        updateGender(returnvalue);
                    }
                }
            });
            popWindow.showPopupWindow(mRooView);
            popWindow.setOnDismissListener(this);
        } else if (v == mCircleImageView) {
            // The head picture popup is created once in setViewClick and reused; its camera and
            // gallery results come back through onActivityResult.
            mPersonalPaddingTv.setVisibility(View.VISIBLE);
            mSelectHeadPicPopwindow.showPopupWindow(mRooView);
            mSelectHeadPicPopwindow.setOnDismissListener(this);
        } else if (v == mLogoutLayout) {
            // The dialog reads its texts from the map keys title, content and YES.
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", getResources().getString(R.string.logout_prompt_dialog_title));
            map.put("content", getResources().getString(R.string.logout_prompt_dialog_content));
            map.put("YES", getResources().getString(R.string.logout_prompt_dialog_yesbutton));
            PromptDialog dialog = new PromptDialog(this, false, map, new PromptDialog.PromptDialogCallback() {
                @Override
                public void onclick() {
                    DataReportUtil.getInstance().reportEvent(LetvLoginSdkManager.platName + "_" + "page_userinfo_click_Signout", LetvLoginSdkManager.platName + "_" + "page_userinfo_click_Signout");
                    LoginSdkLogout loginSdkLogout = new LoginSdkLogout();
                    loginSdkLogout.logout(PersonalInfoActivity.this);
                    // Result code 251 tells the activity that called lunch that the user logged
                    // out here.
                    setResult(251);
                    finish();
                }
            }, new PromptDialog.PromptDialogCancelCallback() {
                @Override
                public void onclick() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Needs mAreaBean to be non-null, so it is called only from onClick when the list is already
     * cached or from the area fetch callback after success.
     */
    private void areaPopwindow() {
        mPersonalPaddingTv.setVisibility(View.VISIBLE);
        AddressAreaPopwindow popWindow = new AddressAreaPopwindow(
                mAreaBean, this, new PopWindowCallback() {
            @Override
            public void getAreaCallBackData(String province, String city) {
                LogInfo.log("ZSM getAddressArea  == " + province + "  city ==" + city);
                mPersonalPaddingTv.setVisibility(View.GONE);
                // An empty province means nothing was picked, so no request is sent; the city is
                // sent as given.
                if (!TextUtils.isEmpty(province)) {
                    updateArea(province, city);
                }
            }
        });
        popWindow.showPopupWindow(mRooView);
        popWindow.setOnDismissListener(this);
    }

    private void updateArea(final String province, final String city) {
        // The done button turns blue before the request is sent, so it stays enabled even if the
        // update then fails.
        mUpdateUserInfoBtn.setEnabled(true);
        mUpdateUserInfoBtn.setBackgroundResource(R.drawable.btn_blue_selecter);
        mUpdateUserInfoBtn.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
        GetResponseTask.getGetResponseTaskInstance().updateAreaInfo(mUid, province, city, new SimpleResponse<UpdateUserInfoBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean result, DataHull hull,
                                          VolleyResponse.NetworkResponseState networkResponseState) {
                if (networkResponseState == VolleyResponse.NetworkResponseState.SUCCESS) {
                    mAreaTv.setText(province + " " + city);
                } else {
                    UITools.showToast(PersonalInfoActivity.this, R.string.net_no);
                }
            }
        });
    }

    private void updateGender(String gender) {
        mUpdateUserInfoBtn.setEnabled(true);
        mUpdateUserInfoBtn.setBackgroundResource(R.drawable.btn_blue_selecter);
        mUpdateUserInfoBtn.setTextColor(getResources().getColor(R.color.letv_color_ffffff));

        //女为2，男为1
        int sex;
        // Any label other than the women label becomes code 1, for example the men label yields 1
        // and the women label yields 2.
        if (gender.equals(getString(R.string.personalinfo_women))) {
            sex = 2;
        } else {
            sex = 1;
        }
        final String genderName = gender;
        GetResponseTask.getGetResponseTaskInstance().updateUserGenderInfo(mUid, sex, new SimpleResponse<UpdateUserInfoBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean result, DataHull hull,
                                          VolleyResponse.NetworkResponseState networkResponseState) {
                if (networkResponseState == VolleyResponse.NetworkResponseState.SUCCESS) {
                    mGenderTv.setText(genderName);
                } else {
                    UITools.showToast(PersonalInfoActivity.this, R.string.net_no);
                }
            }
        });
    }

    private void updateBirthday(final String birthday) {
        mUpdateUserInfoBtn.setEnabled(true);
        mUpdateUserInfoBtn.setBackgroundResource(R.drawable.btn_blue_selecter);
        mUpdateUserInfoBtn.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
        GetResponseTask.getGetResponseTaskInstance().updateUserBirthday(mUid, birthday, new SimpleResponse<UpdateUserInfoBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean result, DataHull hull,
                                          VolleyResponse.NetworkResponseState networkResponseState) {
                // On success the view shows the requested birthday text as sent; any other state
                // shows the server message from hull instead of the generic no-network toast.
                switch (networkResponseState) {
                    case SUCCESS:
                        LogInfo.log("updateBirthday success ");
                        mBirthdayTv.setText(birthday);
                        break;
                    default:
                        UITools.showToast(PersonalInfoActivity.this, hull.message);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before hiding the overlay; onResume hides it when the page
        // comes back to the front.
        if (resultCode == RESULT_CANCELED)
            return;
        mPersonalPaddingTv.setVisibility(View.GONE);
        LogInfo.log("ZSM requestcode " + requestCode);
        // Request codes of the avatar flow: 3 brings a picked image URI, 4 a camera capture, and 5
        // the cropped image that is uploaded.
        final int PhotoRequeCode = 3;
        final int ResultRequeCode = 4;
        final int PhotoHeadImageRequeCode = 5;
        if (requestCode == PhotoRequeCode) {
            if (data == null) {
                LogInfo.log("ZSM 1  data为空  ");
            } else {
                Uri uri = data.getData();
                // A gallery pick is not uploaded directly; it goes back through crop, whose result
                // returns under code 5.
                mSelectHeadPicPopwindow.crop(uri);
            }
        } else if (requestCode == ResultRequeCode) {
            LogInfo.log("ZSM 头像上传 拍照 =1= " + SelectHeadPicPopwindow.imageUri);
            Uri imageUri = SelectHeadPicPopwindow.imageUri;
            // With no stored capture URI, the camera's thumbnail bitmap in the "data" extra is
            // saved to a file and that path is cropped instead.
            if (imageUri == null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // When imageUri is null this branch reads data.getExtras() without checking
                    // data for null.
                    Bitmap photo = (Bitmap) extras.get("data");
                    String path = mSelectHeadPicPopwindow.savePic(photo);
                    Uri uri = Uri.parse(path);
                    mSelectHeadPicPopwindow.crop(uri);
                } else {
                    Toast.makeText(getApplicationContext(), "err****",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                mSelectHeadPicPopwindow.crop(imageUri);
            }
        } else if (requestCode == PhotoHeadImageRequeCode) {
            if (data == null) {
                LogInfo.log("ZSM 3  data为空  ");
            } else {
                if (data != null) {
                    // The crop result carries the bitmap as the "data" parcelable extra; it is
                    // saved to a file so that UpdateHeadTask can upload it from that path.
                    bmap = (Bitmap) data.getParcelableExtra("data");
                    String path = mSelectHeadPicPopwindow.savePic(bmap);
                    LogInfo.log("ZSM 头像上传  path == " + path);
                    String headPicUrl = LoginSdkApi.getInstance().getUploadHeadUrl();
                    // The task is given this activity as its callback, so the upload result comes
                    // back through updateHeadSuccess or updateHeadFailure.
                    new UpdateHeadTask(headPicUrl, path, this);
                }
            }
        } else if (resultCode == 4096) {
            //昵称修改成功后关闭当前界面
            finish();
        }
    }

    @Override
    public void onDismiss() {
        // Shared by the birthday, gender, area and head picture popups, so closing any of them
        // removes the dimming overlay.
        mPersonalPaddingTv.setVisibility(View.GONE);
    }

    /**
     * 获取地区列表数据
     */
    private void getAreaData() {
        // Network only, so each call fetches a fresh list; the result is parsed by AreaParser and
        // then cached in mAreaBean by the callback.
        new LetvRequest<>(AreaBean.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setUrl(LoginSdkApi.getInstance()
                .getAreaUrl()).setParser(new AreaParser()).setCallback(
                new SimpleResponse<AreaBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<AreaBean> request, AreaBean result,
                                                  DataHull hull,
                                                  VolleyResponse.NetworkResponseState networkResponseState) {
                        LogInfo.log("ZSM AreaParser NetworkResponseState== " + networkResponseState);

                        //请求结束即关闭dialog
                        mRootView.finish();
                        // Both a success state and a parsed result are required; a success with a
                        // null result is treated like a failure, so the next tap tries the request
                        // again.
                        if (networkResponseState == VolleyResponse.NetworkResponseState.SUCCESS && result != null) {
                            mAreaBean = result;
                            areaPopwindow();
                        } else {
                            UITools.showToast(PersonalInfoActivity.this, R.string.net_no);
                        }
                    }
                }).add();
    }

    /**
     * 头像上传成功
     *
     * @param status
     * @param image_url
     */
    @Override
    public void updateHeadSuccess(int status, String image_url) {
        // Only status 1 reloads the avatar from the returned URL; any other status changes nothing
        // and shows no message.
        if (status == 1) {
            LogInfo.log("ZSM", "updateHeadSuccess status == " + status);
            ImageSDCardCacheHelper.getInstance().loadImage(image_url, new ImageSDCardCacheHelper.ImageDownloadCallBack() {
                @Override
                public void onImageDownload(Bitmap bitmap) {
                    if (bitmap != null) {
                        mCircleImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * 头像上传失败
     *
     * @param reason
     */
    @Override
    public void updateHeadFailure(String reason) {
        // A reason from the server is shown as is; an empty one falls back to the generic upload
        // failure text.
        if (!TextUtils.isEmpty(reason)) {
            UITools.showToast(this, reason);
        } else {
            UITools.showToast(this, getResources().getString(R.string.personalinfo_update_head_image_failure));
        }
    }

    /**
     * 验证所选日期是否在今天之前
     *
     * @param birthday 年、月、日
     * @return
     */
    private boolean isDateBeforeToday(String[] birthday) {
        // Despite its name, the check also accepts today's date, so only a date after today
        // returns false.
        boolean dateBeforeToday = true;
        final int yearIndex = 0;
        final int monthIndex = 1;
        final int dayIndex = 2;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare it with the picker's month, which
        // counts from 1.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DATE);
        int selectedYear = Integer.parseInt(birthday[yearIndex]);
        int selectedMonth = Integer.parseInt(birthday[monthIndex]);
        int selectedDay = Integer.parseInt(birthday[dayIndex]);
        // Compares year, then month, then day; the first field that differs decides the result.
        if (selectedYear < currentYear) {
            dateBeforeToday = true;
        } else if (selectedYear == currentYear) {
            if (selectedMonth < currentMonth) {
                dateBeforeToday = true;
            } else if (selectedMonth == currentMonth) {
                // Same year and month: a selected day equal to today's day returns true and one
                // day later returns false.
                if (selectedDay <= currentDay) {
                    dateBeforeToday = true;
                } else {
                    dateBeforeToday = false;
                }
            } else {
                dateBeforeToday = false;
            }
        } else {
            dateBeforeToday = false;
        }
        return dateBeforeToday;
    }

    /**
     * 用户授权回调接口
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission and its grant result are checked; if none were granted,
        // nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意
            // A granted camera permission resumes the photo capture through the popup's
            // takePhotoClick.
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                mSelectHeadPicPopwindow.takePhotoClick();
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {//拒绝

        }
    }
}
