/*
 * Drives the "me" tab: it shows login state, nickname and avatar, and routes taps to the login,
 * logout, order, dynamics and about screens. initData paints the logged-in state once. Later
 * logins arrive as a UserEntity event through EventBus, which is registered in initParams and
 * unregistered in onDestroy. Logging out through the confirm dialog resets the header views
 * locally and posts true on EventBus for other subscribers.
 */
package com.ralreren.albatross.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.activity.mine.MineAboutActivity;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.entity.user.UserEntity;
import com.ralreren.albatross.utils.CacheUtils;
import com.ralreren.albatross.utils.ClickUtils;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.user.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页“我”页面的视图加载
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    private TextView noLoginText;
    private TextView nickNameText;
    private TextView exitLoginText;

    private LinearLayout orderLayout;
    private LinearLayout aboutLayout;
    private LinearLayout dynamicAboutLayout;

    private SimpleDraweeView headerImage;
    /**
     * Set in initParams and used by onClick for intents and for the login-flag read.
     */
    private Context context;

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        return view;
    }

    @Override
    public void initView(View view) {
        headerImage = (SimpleDraweeView) view.findViewById(R.id.header_image_id);

        noLoginText = (TextView) view.findViewById(R.id.no_login_id);
        nickNameText = (TextView) view.findViewById(R.id.nick_name_id);
        exitLoginText = (TextView) view.findViewById(R.id.exit_login_in_id);

        orderLayout = (LinearLayout) view.findViewById(R.id.mine_order_id);
        aboutLayout = (LinearLayout) view.findViewById(R.id.mine_about_id);
        dynamicAboutLayout = (LinearLayout) view.findViewById(R.id.mine_about_dynamic_id);
    }

    @Override
    public void initParams(Bundle params) {
        context = getActivity();
        // Pairs with the unregister in onDestroy. The subscribing method is onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData(LayoutInflater inflater) {
        // Only the logged-in case changes views. When logged out, the views keep the visibility
        // they were inflated with.
        boolean isLogin = UserUtils.isLogin(getActivity());
        if (isLogin) {
            dynamicAboutLayout.setVisibility(View.VISIBLE);
            noLoginText.setVisibility(View.GONE);
            nickNameText.setText(UserUtils.getNickname(getActivity()));
            exitLoginText.setVisibility(View.VISIBLE);
            headerImage.setImageURI(UserUtils.getAvatar(getActivity()));
        }
    }

    @Override
    public void bindListeners() {
        headerImage.setOnClickListener(this);
        noLoginText.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        exitLoginText.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        dynamicAboutLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks ClickUtils.isFastClick before acting and skips taps it reports as too
        // rapid.
        switch (v.getId()) {
            case R.id.header_image_id:
            case R.id.no_login_id:
                // This branch reads the cached login_state flag rather than UserUtils.isLogin. The
                // login screen opens only while that flag is false.
                if (!CacheUtils.getBoolean(context, "file_user_data", "login_state", false) && !ClickUtils.isFastClick()) {
                    startActivity(new Intent(context, LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.bottom_top_in, 0);
                }
                break;
            case R.id.exit_login_in_id:
                if (!ClickUtils.isFastClick() && UserUtils.isLogin(getActivity())) {
                    new ConfirmDialog(getActivity(), getString(R.string.logout), getString(R.string.logout_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                // Only the OK button acts. Any other button id leaves the login
                                // state and views untouched.
                                case R.id.btn_ok:
                                    UserUtils.logout(getActivity());
                                    exitLoginText.setVisibility(View.GONE);
                                    noLoginText.setVisibility(View.VISIBLE);
                                    nickNameText.setVisibility(View.GONE);
                                    dynamicAboutLayout.setVisibility(View.GONE);
                                    headerImage.setImageURI(Uri.EMPTY);
                                    // Posts a Boolean event so other subscribers can react to the
                                    // logout. This fragment subscribes only to UserEntity.
                                    EventBus.getDefault().post(true);

                                    //埋点
                                    StatisticsUtils.onEvent("app::me::logout");
                                    break;
                            }
                        }
                    }).show();
                }
                break;
            case R.id.mine_order_id:
                if (!ClickUtils.isFastClick()) {
                    //埋点
                    StatisticsUtils.onEvent("app::me::rss");

                    RaceRouter.startOrderActivity(context);
                }
                break;
            case R.id.mine_about_dynamic_id:
                if (!ClickUtils.isFastClick()) {
                    //埋点
                    StatisticsUtils.onEvent("app::me::dynamic");
                    // Opens the current user's own dynamics, passing their id, nickname and
                    // avatar.
                    RaceRouter.startDynamicActivity(getActivity(), UserUtils.getUserId(getActivity()), UserUtils.getNickname(getActivity()), UserUtils.getAvatar(getActivity()));
                }
                break;
            case R.id.mine_about_id:
                if (!ClickUtils.isFastClick()) {
                    //埋点
                    StatisticsUtils.onEvent("app::me::about_us");
                    startActivity(new Intent(context, MineAboutActivity.class));
                }
                break;
        }
    }

    /**
     * Called by EventBus when a UserEntity is posted. A null entity is ignored. With the default
     * thread mode it runs on the posting thread, so the post has to come from the main thread for
     * these view updates.
     */
    @Subscribe
    public void onEventMainThread(UserEntity userEntity) {
        if (userEntity != null) {
            noLoginText.setVisibility(View.GONE);
            // Makes the nickname visible again, undoing the GONE that the logout handler sets.
            nickNameText.setVisibility(View.VISIBLE);
            nickNameText.setText(userEntity.getNickname());
            exitLoginText.setVisibility(View.VISIBLE);
            dynamicAboutLayout.setVisibility(View.VISIBLE);
            headerImage.setImageURI(userEntity.getAvatarUri());
        }
    }
}
