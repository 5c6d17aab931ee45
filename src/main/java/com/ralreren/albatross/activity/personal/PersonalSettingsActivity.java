/*
 * Settings screen offering an update check, feedback, an app-store rating link, the about page and
 * logout. All clicks go through onClick, which ignores rapid repeats and records an analytics
 * event for most actions. A local broadcast receiver, registered in initData2 and unregistered in
 * onDestroy, checks the login state again so the logout button shows only while the user is logged
 * in. Logout asks for confirmation, then logs out through LoginService, deletes the stored
 * TeachingTagsEntity rows and closes the screen.
 */
package com.ralreren.albatross.activity.personal;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.teaching.TeachingTagsEntity;
import com.ralreren.albatross.services.LoginService;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.UpdateManager;
import com.ralreren.component.feedback.FeedbackAgent;

public class PersonalSettingsActivity extends BaseActivity implements UpdateManager.UpdateListener {
    private TextView logoutButton;
    private LinearLayout aboutLayout;
    private LinearLayout feedbackLayout;
    private RelativeLayout updateLayout;
    /**
     * The receiver is kept in a field so the same instance can be unregistered in onDestroy.
     */
    public LoginStatusReceiver loginStatusReceiver = new LoginStatusReceiver();
    private LinearLayout gradeLayout;

    @Override
    public void handleArguments(Bundle data) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_settings;
    }

    @Override
    public void initViews() {
        logoutButton = (TextView) findViewById(R.id.personal_logout);
        aboutLayout = (LinearLayout) findViewById(R.id.personal_about);
        feedbackLayout = (LinearLayout) findViewById(R.id.personal_feedback);
        updateLayout = (RelativeLayout) findViewById(R.id.personal_update);
        gradeLayout= (LinearLayout) findViewById(R.id.goto_grade);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setRightVisible(false);
        setMiddleText(getString(R.string.personal_settings_title));
        TextView version = (TextView) findViewById(R.id.tv_version);
        // The version label is the version_prefix string resource formatted with the app's version
        // name.
        version.setText(getResources().getString(R.string.version_prefix, DeviceUtils.getVersionName(this)));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LoginStatusReceiver.LOGIN_STATUS_NOTIFICATION);
        // Registering through LocalBroadcastManager means only broadcasts sent within the app's
        // own process reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginStatusReceiver, intentFilter);
        // Sets the starting state, because the receiver reacts only to later broadcasts.
        refreshLogoutVisibility();
    }

    @Override
    public void initListeners() {
        // All five views share this activity as their listener and are told apart by id in
        // onClick.
        logoutButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils2.isFastClick()) {
            switch (v.getId()) {
                case R.id.personal_update:
                    AnalyticsUtil.trackEvent("app::profile::setting::update");
                    checkUpdate();
                    break;
                case R.id.personal_feedback:
                    showFeedback();
                    AnalyticsUtil.trackEvent("app::profile::setting::feedback");
                    break;
                case R.id.goto_grade:
                    // Opens the store listing through a market: URI built from
                    // DeviceUtils.getProcessName. If no app handles that URI, the
                    // ActivityNotFoundException is only logged.
                    Uri uri = Uri.parse("market://details?id=" + DeviceUtils.getProcessName(this));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.personal_about:
                    openAbout();
                    AnalyticsUtil.trackEvent("app::profile::setting::about_us_enrty");
                    break;
                case R.id.personal_logout:
                    confirmLogout();
                    AnalyticsUtil.trackEvent("app::profile::setting::logout");
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    private void openAbout() {
        Intent intent = new Intent(this, PersonalAboutActivity.class);
        startActivity(intent);

    }

    private void showFeedback() {
        // The feedback component is set up on each click with the OSS token from the stored
        // account and the purple_title theme colour.
        FeedbackAgent.init(UserCenterPrefs.getInstance(this).getOssToken())
                .setThemeColor(com.ralreren.albatross.R.color.purple_title)
                .startFeedback(this);
    }

    private void checkUpdate() {
        // A new UpdateManager is created for each click with this activity as its listener;
        // onFallback below shows the noupdate toast.
        UpdateManager manager = new UpdateManager(this);
        manager.setListener(this);
        manager.checkUpdate();
    }

    private void confirmLogout() {
        UserCenterPrefs account = UserCenterPrefs.getInstance(this);
        boolean isLoggedIn = account.isLoggedIn();
        // When no user is logged in the click does nothing; refreshLogoutVisibility hides the
        // button in that state.
        if (isLoggedIn) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getString(R.string.logout));
            dialog.setContent(getString(R.string.logout_confirm));

            dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // The dialog is dismissed before logout and finish, so it does not outlive the
                    // activity.
                    dialog.dismiss();
                    AnalyticsUtil.trackEvent("app::me::logout");
                    LoginService.logout2(PersonalSettingsActivity.this, 0);
                    // A failure to delete the stored tags is only logged; the screen still closes
                    // after logout.
                    try {
                        XDbManager.getInstance().deleteAll(TeachingTagsEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    // CHECK UPDATE 回调
    @Override
    public void onFallback() {
        ToastUtils.showRes(this, R.string.noupdate);
    }

    /**
     * 设置退出按钮显示与隐藏
     */
    private void refreshLogoutVisibility() {
        boolean isLoggedIn = UserCenterPrefs.getInstance(this).isLoggedIn();
        logoutButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData2, so the receiver does not stay registered after
        // the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginStatusReceiver);
    }

    class LoginStatusReceiver extends BroadcastReceiver {
        static final String LOGIN_STATUS_NOTIFICATION = "com.ralreren.albatross.login.status";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the login-status action leads to a visibility refresh; other actions are
            // ignored.
            if (LOGIN_STATUS_NOTIFICATION.equals(intent.getAction())) {
                refreshLogoutVisibility();
            }
        }
    }
}
