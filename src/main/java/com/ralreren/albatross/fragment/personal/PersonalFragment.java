/*
 * Shows the user's profile tab (nickname, avatar, signature, medal and three relation counts) and
 * routes taps on its rows to other screens; for many rows a logged-out user is sent to login
 * instead. initViews registers loginReceiver for the local login-status broadcast and calls
 * refreshUserInfo. refreshUserInfo reads UserCenterPrefs and, when logged in, starts the profile,
 * score and medal requests; onDestroy unregisters the receiver. onResume reloads the relation
 * counts and posts a delayed message that hides the soft keyboard. UserCenterPrefs is the shared
 * state: the requests write signature, credit and medal into it, and the UI reads them back from
 * it.
 */
package com.ralreren.albatross.fragment.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.personal.medal.presenter.MedalPresenter;
import com.ralreren.albatross.activity.personal.medal.presenter.impl.MedalPresenterImpl;
import com.ralreren.albatross.activity.personal.medal.view.MedalView;
import com.ralreren.albatross.activity.personal.medal.view.PersonalMedalActivity;
import com.ralreren.albatross.activity.personal.PersonalSignatureActivity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.medal.MedalEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.entity.user.UserRelationBean;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.services.CommentService;
import com.ralreren.albatross.services.LoginService;
import com.ralreren.albatross.services.TaskAchievementService;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment {
    @BindView(R.id.layout_rss)
    RelativeLayout layoutRss;
    @BindView(R.id.layout_medal)
    RelativeLayout layoutMedal;
    @BindView(R.id.layout_challenger)
    RelativeLayout layoutChallenger;
    @BindView(R.id.layout_quiz)
    RelativeLayout layoutQuiz;
    @BindView(R.id.layout_coins)
    RelativeLayout layoutCoins;
    @BindView(R.id.layout_mall)
    RelativeLayout layoutMall;
    @BindView(R.id.layout_setting)
    RelativeLayout layoutSetting;
    /**
     * The three count labels hold a formatted number followed by a trailing two-character part;
     * applySpanStyles bolds everything except those last two characters.
     */
    @BindView(R.id.moment_count)
    TextView tvMomentCount;
    @BindView(R.id.follow_count)
    TextView tvFollowCount;
    @BindView(R.id.fans_count)
    TextView tvFansCount;
    @BindView(R.id.header)
    SimpleDraweeView ivHeader;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;
    /**
     * Visible only while logged out (see refreshUserInfo); tapping it opens the login screen.
     */
    @BindView(R.id.login_status)
    TextView tvNoLogin;
    @BindView(R.id.nick_name)
    TextView tvNickName;
    /**
     * Bound to the view with id layout_login_info; refreshUserInfo shows it only while logged in.
     */
    @BindView(R.id.layout_login_info)
    RelativeLayout layoutSignature;
    @BindView(R.id.tv_signature)
    TextView tvSignature;
    @BindView(R.id.layout_login_status)
    RelativeLayout layoutLoginStatus;
    @BindView(R.id.layout_user_relative)
    LinearLayout layoutUserRelative;
    /**
     * Shown only when logged in and a medal URL is stored in UserCenterPrefs; showMainMedal and
     * refreshUserInfo toggle it.
     */
    @BindView(R.id.medal)
    SimpleDraweeView imgMedal;
    /**
     * Tapping this, like the nickname, always opens the login screen, whatever the login state.
     */
    @BindView(R.id.edit_underwrite)
    ImageView ivEditUnderWrite;

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null parent, the attributes on the layout's root element that depend on a parent
        // are not applied; the returned view is not attached here.
        return inflater.inflate(R.layout.fragment_personal, null);
    }

    @Override
    public void bindViews(View view) {
        // Fills the @BindView fields and wires every @OnClick id to clickLayout through
        // PersonalFragment_ViewBinding; the views must be bound before initViews reads them.
        ButterKnife.bind(this, view);
    }


    @Override
    public void loadArguments(Bundle args) {

    }

    @Override
    public void initViews(LayoutInflater inflater) {
        // Styles the text the labels have from the layout, before any count has been loaded.
        applySpanStyles();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralreren.albatross.login.status");
        // Registered against the activity's LocalBroadcastManager; onDestroy unregisters the same
        // receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, intentFilter);
        // Fills the header straight away from whatever login state is already stored in
        // UserCenterPrefs.
        refreshUserInfo();
    }


    @Override
    public void initAfterCreate() {

    }

    /**
     * For each count label, wraps its current text in a new SpannableString and applies the bold
     * appearance from index 0 up to length minus 2; a 5-character text is styled over indices 0 to
     * 3. Calling setText with plain text drops the style, so this must run again after every text
     * change. The label text must be at least two characters long for the span range to be valid.
     */
    private void applySpanStyles() {
        SpannableString spannableString = new SpannableString(tvMomentCount.getText());
        TextAppearanceSpan leMsgSpan = new TextAppearanceSpan(getActivity(), R.style.PersonalRelationTextBold);
        // The same span instance is attached to all three labels.
        spannableString.setSpan(leMsgSpan, 0, tvMomentCount.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMomentCount.setText(spannableString);

        spannableString = new SpannableString(tvFollowCount.getText());
        spannableString.setSpan(leMsgSpan, 0, tvFollowCount.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvFollowCount.setText(spannableString);

        spannableString = new SpannableString(tvFansCount.getText());
        spannableString.setSpan(leMsgSpan, 0, tvFansCount.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvFansCount.setText(spannableString);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null) {
            // Pairs with the registration in initViews so the receiver stops getting broadcasts
            // after the fragment is destroyed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        }
    }


    /**
     * Single click handler for all 17 bound ids. Most entries check UserCenterPrefs.isLoggedIn and
     * open login when it is false; the signature, mall and settings entries skip that check.
     */
    @OnClick({R.id.moment_count, R.id.follow_count, R.id.fans_count, R.id.layout_rss, R.id.layout_medal,
            R.id.layout_challenger, R.id.layout_quiz, R.id.layout_coins, R.id.layout_mall, R.id.layout_setting,
            R.id.iv_signature, R.id.edit_underwrite, R.id.login_status, R.id.nick_name, R.id.tv_signature,
            R.id.layout_login_status, R.id.layout_header})
    void clickLayout(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_login_status:
            case R.id.layout_header:
            case R.id.login_status:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else if (id == R.id.layout_header) {
                    // The preview gets a one-element list containing the stored avatar URL.
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(UserCenterPrefs.getInstance(getActivity()).getUserIcon());
                    ActivityNavigator.goToPhotoPreview(getActivity(), urls);
                }
                break;
            case R.id.iv_signature:
            case R.id.tv_signature:
                // Started by the fragment so that onActivityResult below gets the new signature.
                startActivityForResult(new Intent(getActivity(), PersonalSignatureActivity.class), 2);
                break;
            case R.id.nick_name:
            case R.id.edit_underwrite:
                // These always go to login, even for a user who is already logged in.
                ActivityNavigator.goToLogin(getActivity());
                break;
            case R.id.moment_count:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    ActivityNavigator.goToUserMoments(getActivity(), UserCenterPrefs.getInstance(getActivity()).getUserId());
                }
                break;
            case R.id.follow_count:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    // Passes the fixed string "我" along with the stored user id; the fans entry
                    // below does the same.
                    ActivityNavigator.goToFollowing(getActivity(), UserCenterPrefs.getInstance(getActivity()).getUserId(), "我");
                }
                break;
            case R.id.fans_count:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    ActivityNavigator.goToFans(getActivity(), UserCenterPrefs.getInstance(getActivity()).getUserId(), "我");
                }
                break;
            case R.id.layout_rss:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                    // Returning here has the same effect as the break used by the other cases;
                    // there is nothing after the switch.
                    return;
                }
                ActivityNavigator.goToRss(getActivity());
                break;
            case R.id.layout_medal:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), PersonalMedalActivity.class);
                    getActivity().startActivity(intent);
                    // The analytics event is sent only after the medal screen has been started, so
                    // logged-out taps are not counted.
                    AnalyticsUtil.trackEvent("app::profile::my_medal_entry");
                }
                break;
            case R.id.layout_challenger:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    ActivityNavigator.goToPersonalChallenger(getActivity());
                }
                break;
            case R.id.layout_quiz:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    ActivityNavigator.goToPersonalQuiz(getActivity());
                }
                break;
            case R.id.layout_coins:
                if (!UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    ActivityNavigator.goToCoins(getActivity());
                }
                break;
            case R.id.layout_mall:
                // Mall and settings open whether or not the user is logged in.
                ActivityNavigator.goToCredits(getActivity());
                break;
            case R.id.layout_setting:
                ActivityNavigator.goToPersonalSettings(getActivity());
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogOut.debug("fragment...onResume");
        // Registers a callback with LoginService; when it completes and the user is logged in, the
        // stored id and name are used to reload user info.
        LoginService.onLoginSuccess(getActivity(), new LoginService.LoginCallback() {
            @Override
            public void onComplete() {
                if (UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                    UserCenterPrefs prefs = UserCenterPrefs.getInstance(getActivity());
                    LoginService.loadUserInfo(getActivity(), prefs.getUserId(), prefs.getUserName(), true);
                }
            }
        });
        // The counts are fetched again on every resume, so changes made on other screens show up
        // when the user returns.
        loadRelationCounts();
        // Hide the soft keyboard shortly after the fragment resumes
        Message message = Message.obtain();
        message.what = 1;
        // The value 1 in what is the only value messageHandler acts on; the 50 ms delay lets the
        // resume finish before the keyboard is hidden.
        messageHandler.sendMessageDelayed(message, 50);
    }

    /**
     * Created along with the fragment; loadMedal is called from refreshUserInfo, and the result
     * arrives in showMainMedal.
     */
    private MedalPresenter medalPresenter = new MedalPresenterImpl(new MedalView() {
        @Override
        public void showMedals(List<MedalEntity> medals) {

        }

        @Override
        public void showMainMedal(MedalEntity entity) {
            // Saves the medal's small icon URL to prefs, or an empty string when there is no
            // entity or no URL, so that prefs always match the latest answer.
            if (entity != null && !TextUtils.isEmpty(entity.getSmall_icon_url())) {
                imgMedal.setVisibility(View.VISIBLE);
                UserCenterPrefs.getInstance(getActivity()).setMedal(entity.getSmall_icon_url());
            } else {
                imgMedal.setVisibility(View.GONE);
                UserCenterPrefs.getInstance(getActivity()).setMedal("");
            }
            // Visibility is worked out again from prefs, which overrides the branch above; a
            // stored medal stays hidden while logged out.
            boolean isVisible = UserCenterPrefs.getInstance(getActivity()).isLoggedIn() && !TextUtils.isEmpty(UserCenterPrefs.getInstance(getActivity()).getMedal());
            imgMedal.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                // Loads the stored URL into a square that is 19 dp wide, converted to pixels for
                // the current screen density.
                ImageLoader2.getInstance().display(getActivity(), new ImageConfig.Builder().setSquareSize(DensityUtils.dpToPx(getActivity(), 19.0F)).setDraweeView(imgMedal).setUrl(UserCenterPrefs.getInstance(getActivity()).getMedal()).build());
            }
        }
    });
    /**
     * Created as an anonymous Handler, so messages are handled on the looper of the thread that
     * creates the fragment.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Uses the nickname view's window token to close any keyboard open on this
                    // window.
                    imm.hideSoftInputFromWindow(tvNickName.getWindowToken(),0);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 must match the one used in clickLayout when the signature editor is
        // started; only a RESULT_OK reply updates the label.
        if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
            // The new signature comes back in the "data" extra and is only shown here;
            // loadUserProfile writes the server's value to prefs.
            tvSignature.setText(data.getStringExtra("data"));
        }
    }

    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    public LoginReceiver loginReceiver = new LoginReceiver();

    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This check is the only filter: initViews registers just this action.
            if ("com.ralreren.albatross.login.status".equals(intent.getAction())) {
                refreshUserInfo();
                try {
                    KeyboardUtil.hideKeyboardDelayed(tvNickName);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Runs on every broadcast delivered while logged in, so reportNewUser may be called
            // more than once.
            if (UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
                TaskAchievementService.reportNewUser(getActivity());
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void refreshUserInfo() {
        // The broadcast can arrive while the view has not been created yet or has already been
        // torn down; without this guard the bound views would be used when they are not in place.
        if (getView() == null || getActivity() == null) {
            return;
        }
        boolean isLoggedIn = UserCenterPrefs.getInstance(getActivity()).isLoggedIn();
        if (isLoggedIn) {
            // Passes null as the second argument to CommentService.login.
            CommentService.login(getActivity(), null);
            // loadUserProfile stores the signature in prefs and shows it when it arrives.
            loadUserProfile();
            loadUserScore();
            medalPresenter.loadMedal(UserCenterPrefs.getInstance(getActivity()).getUserId());
        } else {
            // Hidden right away, because no medal request is made while logged out.
            imgMedal.setVisibility(View.GONE);
            showLoggedOutState();
        }

        // These three visibility lines run for both states, so each switch between login and
        // logout flips the header.
        layoutSignature.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        tvNoLogin.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        tvNickName.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        tvNickName.setText(UserCenterPrefs.getInstance(getActivity()).getNickName());
        // Uses the stored signature when it is not empty, otherwise the default text from the
        // string resource.
        String signature = StringUtil.isNotEmpty(UserCenterPrefs.getInstance(getActivity()).getSignature()) ? UserCenterPrefs.getInstance(getActivity()).getSignature() : getString(R.string.signature_default_self);
        tvSignature.setText(signature);
        // An empty avatar URL is set as Uri.EMPTY instead of being parsed.
        ivHeader.setImageURI(StringUtil.isEmpty(UserCenterPrefs.getInstance(getActivity()).getUserIcon()) ? Uri.EMPTY : Uri.parse(UserCenterPrefs.getInstance(getActivity()).getUserIcon()));
    }

    /**
     * Resets all three counts to "0" with the same format strings that loadRelationCounts uses.
     */
    private void showLoggedOutState() {
        tvMomentCount.setText(String.format(getString(R.string.personal_moment_count), "0"));
        tvFollowCount.setText(String.format(getString(R.string.personal_follow_count), "0"));
        tvFansCount.setText(String.format(getString(R.string.personal_fans_count), "0"));
        // setText above replaced the styled text, so the bold span has to be applied again.
        applySpanStyles();
    }

    /**
     * Does nothing while logged out. Otherwise it GETs relationsUrlPrefix plus the user id and
     * shows the moment, follow and fan counts from the response.
     */
    public void loadRelationCounts() {
        if (UserCenterPrefs.getInstance(getActivity()).isLoggedIn()) {
            HttpUtils.get(ApiUrls.relationsUrlPrefix + UserCenterPrefs.getInstance(getActivity()).getUserId(), null, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (!isAdded()) return; // answered after the tab was closed
                    parseRelationResponse((String) result);
                }

                public void parseRelationResponse(String responseString) {
                    if (StringUtil.isNotEmpty(responseString)) {
                        // Parses into HttpRespObjectEntity<UserRelationBean>; a response code of 1
                        // is treated as success, and any other code leaves the labels as they are.
                        HttpRespObjectEntity<UserRelationBean> response = GsonUtils.fromJson2(responseString, new TypeToken<HttpRespObjectEntity<UserRelationBean>>() {
                        }.getType());
                        if (response != null && response.getCode() == 1) {
                            tvMomentCount.setText(String.format(getString(R.string.personal_moment_count), String.valueOf(response.getData().getUser_moment_count())));
                            tvFollowCount.setText(String.format(getString(R.string.personal_follow_count), String.valueOf(response.getData().getUser_follow_count())));
                            tvFansCount.setText(String.format(getString(R.string.personal_fans_count), String.valueOf(response.getData().getUser_fan_count())));
                            // Same reason as in showLoggedOutState: the new plain text needs its
                            // span applied again.
                            applySpanStyles();
                        }
                    }
                }


                @Override
                public void onError(Throwable throwable, boolean b) {
                    if (!isAdded()) return; // answered after the tab was closed
                    // Shows the shared network-error notice; onCancelled and onFinished do
                    // nothing.
                    NetworkUtils3.showNetworkError(getActivity());

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * GETs usersUrlPrefix plus the user id to refresh the stored signature. refreshUserInfo has
     * already shown the old value from prefs, so this only replaces the label if the server sends
     * a non-empty signature.
     */
    private void loadUserProfile() {
        HttpUtils.get(ApiUrls.usersUrlPrefix + UserCenterPrefs.getInstance(getActivity()).getUserId(), null, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!isAdded()) return; // answered after the tab was closed
                parseUserResponse((String) result);
            }

            public void parseUserResponse(String responseString) {
                if (StringUtil.isNotEmpty(responseString)) {
                    HttpRespObjectEntity<UserBean> response = GsonUtils.fromJson2(responseString, new TypeToken<HttpRespObjectEntity<UserBean>>() {
                    }.getType());
                    if (response != null && response.getCode() == 1) {
                        if (response.getData() != null) {
                            // Stores whatever signature the server sent, including an empty one,
                            // so the next refreshUserInfo falls back to the default text.
                            UserCenterPrefs.getInstance(getActivity()).setSignature(response.getData().getSignature());
                            if (StringUtil.isNotEmpty(response.getData().getSignature())) {
                                tvSignature.setText(response.getData().getSignature());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (!isAdded()) return; // answered after the tab was closed
                NetworkUtils3.showNetworkError(getActivity());

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }
        );
    }

    /**
     * GETs the balance URL built from userBalancesFormat and the user id, and stores the balance
     * as credit in UserCenterPrefs.
     */
    private void loadUserScore() {
        HttpUtils.get(String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(getActivity()).getUserId()), new Callback.CommonCallback() {
            // Set only after a successful parse; onFinished uses it to tell whether the request
            // stored anything.
            boolean scoreSaved = false;

            @Override
            public void onSuccess(Object result) {
                parseScoreResponse((String) result);
            }

            public void parseScoreResponse(String responseString) {
                HttpRespObjectEntity<String> response = GsonUtils.fromJson2(responseString, new TypeToken<HttpRespObjectEntity<String>>() {
                }.getType());
                if (response != null && response.getData() != null) {
                    try {
                        // The data string is parsed as a float and truncated toward zero; "12.9"
                        // becomes 12. Text that is not a number throws NumberFormatException,
                        // which is caught and leaves scoreSaved false.
                        UserCenterPrefs.getInstance(getActivity()).setCredit((long) Float.parseFloat(response.getData()));
                        scoreSaved = true;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs last for every outcome, so an error, a cancellation, null data
                // or an unparseable number all reset the stored credit to 0.
                if (!scoreSaved) {
                    UserCenterPrefs.getInstance(getActivity()).setCredit(0);
                }
            }
        }
        );
    }
}
