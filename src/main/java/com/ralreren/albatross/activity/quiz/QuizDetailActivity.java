/*
 * Shows one quiz's details, fetched by the id in the "quiz_id" extra, lets the user place a
 * fixed-amount bet on an option, and tells the caller whether a bet went through. The setup hooks
 * register EventBus, read the id and bind the views. initData2 then starts the refresh layout and
 * loads the user's balance. loadQuiz, which only onRefresh calls, hands the parsed quiz to
 * showQuiz, which stores it in the quiz field and redraws every section. showBetDialog leads to
 * placeBet, which on success edits that same quiz object in place and calls showQuiz again.
 * betSucceeded decides whether leaving the screen returns RESULT_OK.
 */
package com.ralreren.albatross.activity.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.quiz.QuizOptionAdapter;
import com.ralreren.albatross.adapter.quiz.QuizOptionAdapter2;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.HttpRespResultEntity;
import com.ralreren.albatross.entity.quiz.Bet;
import com.ralreren.albatross.entity.quiz.Lottery;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.PasswordCache;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * 竞猜详情
 */
public class QuizDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * 数据
     */
    private Quiz quiz;
    /**
     * Read from the intent in handleArguments and appended to ApiUrls.quizUrlPrefix in loadQuiz;
     * it is null when the extra is absent.
     */
    private String quizId;
    /**
     * Key-value cache that hasCachedPasscode reads saved passcodes from.
     */
    private ACache cacheManager;

    /**
     * Balance truncated to an int by loadUserCoins; it stays 0 until a load succeeds, so
     * hasEnoughCoins is false for any positive quota before then.
     */
    private int userCoins = 0;
    /**
     * Lets the bet dialog tell "balance unknown" apart from "balance too low"; only a successful
     * parse sets it, and nothing resets it to false.
     */
    private boolean coinsLoaded = false;         // 是否已获取用户银行
    /**
     * Set only after a successful bet; onLeftClick and onKeyDown then report RESULT_OK.
     */
    private boolean betSucceeded = false;        // 是否投注成功

    /**
     * 布局
     */
    private AutoSwipeRefreshLayout refreshLayout;
    /**
     * Its vertical scroll offset decides whether pull-to-refresh is enabled, as set in
     * initListeners.
     */
    private ScrollView scrollView;
    /**
     * 公开竞猜显示中奖信息
     */
    private RelativeLayout winLayout;       // 中奖或者未中奖
    /**
     * Shows either the per-winner share (win banner) or the preset quota (lose banner) once the
     * quiz is settled.
     */
    private TextView earnCoinsView;

    private TextView eventView;
    private TextView titleView;
    private TextView statusView;
    private TextView timeView;
    private TextView coinView;
    private TextView questionView;
    private TextView rulesView;
    private ImageView shareView;
    /**
     * Shows a locked or unlocked icon only for passcode-protected quizzes; see showQuiz.
     */
    private ImageView lockView;

    /**
     * Lists the quiz's options through QuizOptionAdapter2.
     */
    private RecyclerView optionList;
    /**
     * Bettors per option, filled only for public quizzes that have at least one bettor.
     */
    private RecyclerView bettorList;

    /**
     * 公开竞猜结算
     */
    private TextView resultTeamView;
    private TextView resultProfitView;
    private TextView resultDividedView;

    /**
     * One shared instance for both lists; showQuiz removes it before adding it, because showQuiz
     * runs on every refresh and after each bet, and dividers would otherwise stack.
     */
    private HorizontalDividerItemDecoration dividerDecoration;

    /**
     * 弹框
     */
    private BottomSheetDialog betDialog;

    @Override
    public void handleArguments(Bundle bundle) {
        // Paired with unregister in onDestroy; while registered, onLogin receives login events.
        EventBus.getDefault().register(this);
        // The only source of the quiz id; every loadQuiz call uses it.
        quizId = getIntent().getStringExtra("quiz_id");
        cacheManager = ACache.get(this);
        // White dividers at the community comment divider height, built once and reused on every
        // redraw.
        dividerDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.community_comment_divider_height)
                .colorResId(R.color.white).build();
    }

    @Override
    public int getLayoutId() {return R.layout.activity_quiz_detail;}

    @Override
    public void initViews() {
        setMiddleText("竞猜详情");
        setRightVisible(false);
        // This activity is its refresh listener, so each pull or auto refresh goes through
        // onRefresh to loadQuiz.
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        winLayout = (RelativeLayout) findViewById(R.id.layout_win);
        earnCoinsView = (TextView) findViewById(R.id.tv_earn_coins);

        eventView = (TextView) findViewById(R.id.tv_event);
        shareView = (ImageView) findViewById(R.id.iv_share);
        titleView = (TextView) findViewById(R.id.title);
        statusView = (TextView) findViewById(R.id.status);
        lockView = (ImageView) findViewById(R.id.iv_lock);
        timeView = (TextView) findViewById(R.id.time);
        coinView = (TextView) findViewById(R.id.tv_coin);
        questionView = (TextView) findViewById(R.id.question);
        optionList = (RecyclerView) findViewById(R.id.rv_option);
        bettorList = (RecyclerView) findViewById(R.id.rv_bettor);
        rulesView = (TextView) findViewById(R.id.tv_rules);

        resultTeamView = (TextView) findViewById(R.id.tv_result_team);
        resultProfitView = (TextView) findViewById(R.id.tv_result_profit);
        resultDividedView = (TextView) findViewById(R.id.tv_result_divided);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // loadQuiz is only reached through onRefresh, so this refresh starts the first load;
        // loadQuiz's onFinished stops the spinner.
        refreshLayout.autoRefresh();      //  自动刷新
        // Balance loads alongside the quiz so the bet dialog can check funds straight away.
        loadUserCoins();        // 加载用户银行
    }

    @Override
    public void initListeners() {
        // Re-evaluated on every scroll of the content.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (refreshLayout != null) {
                    // Swipe refresh is enabled only at scroll offset 0, so pulling down inside
                    // scrolled content scrolls up instead of reloading.
                    refreshLayout.setEnabled(scrollView.getScrollY() == 0);
                }
            }
        });
        shareView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the share icon is handled here; every other id goes to the base class.
        switch (v.getId()) {
            case R.id.iv_share:     //  分享
                // Sharing passes the quiz loaded by the last showQuiz, and only when a network is
                // available.
                if(!NetworkUtils2.isNetworkUnavailable(this)){
                    ShareLauncher.shareQuiz(this, quiz);
                }
                break;
            default:
                super.onClick(v);
                return;
        }
    }

    /*******************************************
     * 获取详情
     *******************************************/
    private void loadQuiz() {
        // Sends the current user id so the response can carry per-user flags such as
        // loginUserIsBet.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", UserUtils.getUserId(this));

        // The details URL is the fixed prefix followed directly by the quiz id.
        HttpUtils.get(ApiUrls.quizUrlPrefix + quizId, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                onResponse((String) result);
            }

            // Plain helper inside the callback, called only from onSuccess with the raw response
            // string.
            public void onResponse(String response) {
                HttpRespObjectEntity<Quiz> entity = GsonUtils.fromJson2(response, new TypeToken<HttpRespObjectEntity<Quiz>>() {
                }.getType());
                // Only code 1 with non-null data is shown; other codes or unparseable bodies are
                // ignored silently and the previous screen stays.
                if (entity != null && entity.getCode() == 1) {
                    Quiz data = entity.getData();
                    if (data != null) {
                        showQuiz(data);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("~~~ onError = " + ex.toString());
                // Shows a network error; onFinished still runs afterwards and stops the spinner.
                NetworkUtils3.showNetworkError(QuizDetailActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the spinner always
                // stops here.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 设置详情界面
     */
    private void showQuiz(Quiz quiz) {
        // Later calls read the quiz from this field, including share, openBettors and the redraw
        // after a bet.
        this.quiz = quiz;

        // 是否是公开竞猜
        boolean isPublic = "PUBLIC".equals(quiz.getType());
        // The public section is only ever made visible here, never hidden again.
        if (isPublic) {
            findViewById(R.id.layout_public).setVisibility(View.VISIBLE);
        }

        // 赛事名称, 标题
        eventView.setText(quiz.getEventName());
        titleView.setText(quiz.getTitle());

        // 状态
        switch (quiz.getStatus()) {
            case "IN_PROGRESS":
                // In progress and the user hasn't bet: still open for betting.
                if (!quiz.isLoginUserIsBet()) {
                    statusView.setText("待投注");
                    statusView.setBackgroundColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_tag_bg2));
                } else {
                    // The user has bet, but if the user is the banker the tag still reads open for
                    // betting; anyone else sees waiting for the draw.
                    if (quiz.getBanker() != null && UserUtils.getUserId(this).equals(quiz.getBanker().getUserId())) {
                        statusView.setText("待投注");
                        statusView.setBackgroundColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_tag_bg2));
                    } else {
                        statusView.setText("待开奖");
                        statusView.setBackgroundColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_tag_bg2));
                    }
                }
                break;
            case "PRE_LOTTERY":
                statusView.setText("待开奖");
                statusView.setBackgroundColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_tag_bg2));
                break;
            case "POST_LOTTERY":
                statusView.setText("已开奖");
                statusView.setBackgroundColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_tag_bg2));

                // Settled quizzes reveal the result section.
                findViewById(R.id.layout_result).setVisibility(View.VISIBLE);

                List<Option> optionList = quiz.getQuestion().getOptions();
                // Finds the index of the winning option (keyOptionId); the same index picks the
                // team letter shown.
                for (int i = 0; i < optionList.size(); i++) {
                    if (StringUtil.isEqual(quiz.getQuestion().getKeyOptionId(), optionList.get(i).getId())) {
                        resultTeamView.setText(NetworkUtils2.getOptionLetter(QuizDetailActivity.this, i) + "队");

                        if(quiz.isLoginUserIsBet()){
                            // Banner height is width / 3.93 truncated, e.g. a 1080 px wide screen
                            // gives 1080 / 3.93 = 274.8, so 274 px.
                            int screenWidth = NetworkUtils2.getScreenWidth(QuizDetailActivity.this);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 3.93));
                            winLayout.setLayoutParams(params);
                            winLayout.setVisibility(View.VISIBLE);

                            // The option-level flag says whether the user's bet was on the winner:
                            // win banner with the per-winner share, otherwise lose banner with the
                            // preset quota (the stake).
                            if (optionList.get(i).isLoginUserIsBet()) {
                                winLayout.setBackgroundResource(R.mipmap.guess_image_banner);
                                earnCoinsView.setTextColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_win_coins));
                                earnCoinsView.setText(formatWinCoins(QuizDetailActivity.this.quiz.getLotteryResult()));
                            } else {
                                winLayout.setBackgroundResource(R.mipmap.guess_image_banner_lose);
                                earnCoinsView.setTextColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.text_item_title));
                                earnCoinsView.setText(String.valueOf(QuizDetailActivity.this.quiz.getPresetQuota()));
                            }
                            // Leaves the loop once the winner is found and the user has bet; if
                            // the user hasn't bet, the loop runs through the remaining options
                            // without effect.
                            break;
                        }
                    }
                }
                // Pool totals: coins put in by losers and coins actually earned by winners.
                resultProfitView.setText(quiz.getLotteryResult().getLoserInputCoins() + "乐高币");
                resultDividedView.setText(quiz.getLotteryResult().getWinnerActualEarnings() + "乐高币");
                break;
            case "CANCELLED":
                statusView.setText("已取消");
                statusView.setBackgroundColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_tag_bg3));
                break;
            default:
                statusView.setText("已锁定");
                statusView.setBackgroundColor(ContextCompat.getColor(QuizDetailActivity.this, R.color.quiz_tag_bg3));
                break;
        }

        // 是否加密
        if (quiz.isPasscodeRequired()) {
            if (UserUtils.getUserId(this).equals(quiz.getBanker().getUserId())) {
                lockView.setImageResource(R.mipmap.guess_ic_nopassword);
                lockView.setBackgroundResource(R.color.quiz_tag_bg1);
            } else if (!hasCachedPasscode(quiz) && !quiz.isLoginUserIsBet()) {
                lockView.setImageResource(R.mipmap.guess_ic_password);
                lockView.setBackgroundResource(R.color.quiz_lock_bg);
            } else {
                lockView.setImageResource(R.mipmap.guess_ic_nopassword);
                lockView.setBackgroundResource(R.color.quiz_tag_bg1);
            }
            lockView.setVisibility(View.VISIBLE);
        } else {
            lockView.setVisibility(View.GONE);
        }

        // formatEndTime needs a time string of at least 16 characters.
        timeView.setText(formatEndTime(quiz.getEndTime()));
        questionView.setText(quiz.getQuestion().getStem());
        coinView.setText(String.valueOf(quiz.getPresetQuota()));

        // A new adapter is built on each redraw, so it always reflects the current quiz object.
        QuizOptionAdapter2 adapter = new QuizOptionAdapter2(this, true, quiz);
        optionList.setLayoutManager(new LinearLayoutManager(this));
        // Remove first so repeated showQuiz calls keep a single divider decoration.
        optionList.removeItemDecoration(dividerDecoration);
        optionList.addItemDecoration(dividerDecoration);
        optionList.setAdapter(adapter);

        // 公开竞猜 投注人列表
        if (isPublic) {
            // 是否全是0
            boolean zero = true;
            // The bettor list is shown only if some option has a non-zero aggregated bettor count;
            // otherwise the list and its divider are hidden.
            for (Option option : quiz.getQuestion().getOptions()) {
                if (option.getAggregatedBettorsCount() != 0) {
                    zero = false;
                    break;
                }
            }
            // 设置列表
            if (!zero) {
                QuizOptionAdapter optionAdapter = new QuizOptionAdapter(this, quiz);
                bettorList.setLayoutManager(new LinearLayoutManager(this));
                bettorList.removeItemDecoration(dividerDecoration);
                bettorList.addItemDecoration(dividerDecoration);
                bettorList.setAdapter(optionAdapter);
            } else {
                findViewById(R.id.divide_involved).setVisibility(View.GONE);
                bettorList.setVisibility(View.GONE);
            }

            rulesView.setText(getResources().getString(R.string.quiz_rules_public));
            // The exposure event fires on every showQuiz call, so refreshes and post-bet redraws
            // count again.
            AnalyticsUtil.trackEvent("app::quizdetail::public"); // 公开竞猜曝光
        } else {
            rulesView.setText(getResources().getString(R.string.quiz_rules_private));
            AnalyticsUtil.trackEvent("app::quizdetail::private"); // 私有竞猜曝光
        }
    }

    /*******************************************
     * 下注相关
     *******************************************/

    /**
     * 判断是否有缓存
     *
     * @return true 有缓存
     */
    private boolean hasCachedPasscode(Quiz quiz) {
        // Checks for a saved passcode that still matches the quiz's. The key is quiz id plus user
        // id; only when that entry is absent or unparseable does it try the quiz id alone.
        boolean hasCache = false;

        String passwordStr = cacheManager.getString(quiz.getId()+UserUtils.getUserId(this));
        PasswordCache cache = GsonUtils.fromJson2(passwordStr, new TypeToken<PasswordCache>() {}.getType());
        if (cache != null) {
            String password = cache.getPassword();
            // A match needs a non-empty cached password equal to quiz.getPasscode(); a
            // non-matching per-user entry does not trigger the fallback lookup.
            if (!TextUtils.isEmpty(password) && quiz.getPasscode().equals(password)) {
                hasCache = true;
            }
        } else {
            // 没有按用户缓存时, 再查只以竞猜ID为key的缓存
            passwordStr = cacheManager.getString(String.valueOf(quiz.getId()));
            cache = GsonUtils.fromJson2(passwordStr, new TypeToken<PasswordCache>() {}.getType());
            if (cache != null) {
                String password = cache.getPassword();
				// Same test as the per-user branch, written negated: true only when the password
				// is non-empty and equal.
				hasCache = !(TextUtils.isEmpty(password) || !quiz.getPasscode().equals(password));
			}
        }

        return hasCache;
    }

    /**
     * 显示投注Dialog
     */
    public void showBetDialog(final Quiz quiz, final int position) {
        // A new dialog on each call replaces the field, which the confirm handler and placeBet use
        // to dismiss it.
        betDialog = new BottomSheetDialog(this);

        View view = LayoutInflater.from(this).inflate(R.layout.quiz_bottom_bet, null);
        ((TextView) view.findViewById(R.id.title)).setText(quiz.getEventName());
        ((TextView) view.findViewById(R.id.question)).setText(quiz.getQuestion().getStem());

        // position indexes the quiz's option list and also picks the option letter, so it must be
        // within the list.
        final Option option = quiz.getQuestion().getOptions().get(position);
        ((TextView) view.findViewById(R.id.option)).setText("投注项 : " + NetworkUtils2.getOptionLetter(QuizDetailActivity.this, position) + "." + option.getDescription());

        // The stake is always the quiz's preset quota; the user cannot pick an amount.
        final int presetQuota = quiz.getPresetQuota();
        TextView coins = ((TextView) view.findViewById(R.id.coins));
        coins.setText("投注 : " + presetQuota + "乐高币");
        coins.getPaint().setFakeBoldText(true); // 加粗

        Button confirm = (Button) view.findViewById(R.id.confirm);
        // Sets the initial label from three states: logged in with enough coins (confirm), logged
        // in but short (pay, with tips shown), or not logged in (login).
        if (UserUtils.isLoginOrPrompt(QuizDetailActivity.this, false)) {
            if (hasEnoughCoins(presetQuota)) {
                view.findViewById(R.id.tips).setVisibility(View.GONE);
                confirm.setBackgroundResource(R.drawable.color_quiz_create_btn);
                confirm.setText(getResources().getString(R.string.quiz_confirm));
            } else {
                view.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                confirm.setText(getResources().getString(R.string.quiz_pay));
            }
        } else {
            view.findViewById(R.id.tips).setVisibility(View.GONE);
            confirm.setText(getResources().getString(R.string.quiz_login));
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is checked again at click time, since login or balance may change while
                // the dialog is open (onLogin reloads coins).
                if (!NetworkUtils2.isNetworkUnavailable(QuizDetailActivity.this)) {
                    if (UserUtils.isLoginOrPrompt(QuizDetailActivity.this, true)) {
                        if (hasEnoughCoins(presetQuota)) {
                            placeBet(quiz, option);
                        } else if (!coinsLoaded) {    // 余额未获取, 重新加载
                            loadUserCoins();
                            NetworkUtils3.showNetworkError(QuizDetailActivity.this);
                        } else {    // 充值
                            if ("PUBLIC".equals(quiz.getType())) {
                                AnalyticsUtil.trackEvent("app::quizdetail::public::recharge"); // 公开竞猜充值 数量
                            }
                            ActivityNavigator.openRecharge(QuizDetailActivity.this);
                        }
                    } else {
                        // Login check failed with prompting on: the dialog is closed and dropped.
                        betDialog.dismiss();
                        betDialog = null;
                    }
                }
            }
        });
        betDialog.setContentView(view);
        betDialog.show();
    }

    /**
     * 下注, post bet对象
     */
    private void placeBet(final Quiz quiz, final Option option) {
        // Bet body: chosen option id, preset quota as the amount, quiz id, and a bettor carrying
        // only the user id.
        Bet bet = new Bet();
        bet.setChosenOptionId(option.getId());
        bet.setCoinsAmount(quiz.getPresetQuota());
        bet.setQuizId(quiz.getId());

        UserBean user = new UserBean();
        user.setUserId(UserUtils.getUserId(QuizDetailActivity.this));
        bet.setBettor(user);

        // POSTs the bet as a JSON body to the bets URL formatted with the quiz id, with no query
        // params.
        HttpUtils.post(String.format(ApiUrls.quizBetsFormat, quiz.getId()), null, GsonUtils.toJson2(bet), new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                onResponse((String) result);
            }

            public void onResponse(String response) {
                LogUtils.log("~~~bet onSuccess = " + response);
                HttpRespResultEntity entity = GsonUtils.fromJson2(response, new TypeToken<HttpRespResultEntity>() {}.getType());
                if (entity != null) {
                    if (entity.getCode() == 1) {
                        ToastUtils.showToast(QuizDetailActivity.this, R.string.quiz_bet_success);

                        // Updates the local model instead of reloading: the quiz moves to
                        // pre-lottery, the quiz and option get user-has-bet flags, and a
                        // placeholder bet holding only the user's avatar is put first in the
                        // option's bettors with the count raised by one.
                        quiz.setStatus("PRE_LOTTERY");     // 状态修改
                        quiz.setLoginUserIsBet(true);
                        option.setLoginUserIsBet(true);

                        UserBean involvedBettor = new UserBean();
                        involvedBettor.setAvatarUri(UserUtils.getAvatarUrl(QuizDetailActivity.this));
                        Bet involvedBet = new Bet();
                        involvedBet.setBettor(involvedBettor);
                        List<Bet> involvedBets = option.getInvolvedBets();
                        involvedBets.add(0, involvedBet);
                        option.setAggregatedBettorsCount(option.getAggregatedBettorsCount() + 1);

                        // Redraws from the edited object, so the status tag, lock and bettor list
                        // show the new bet at once.
                        showQuiz(quiz);                                   //  重新设置界面
                        betSucceeded = true;
                        // The user may already have closed the dialog, so it is dismissed only if
                        // still showing.
                        if (betDialog != null && betDialog.isShowing()) {
                            betDialog.dismiss();
                            betDialog = null;
                        }

                        if ("PUBLIC".equals(quiz.getType())) {
                            AnalyticsUtil.trackEvent("app::quizdetail::public::bet"); // 公开竞猜投注
                        } else {
                            AnalyticsUtil.trackEvent("app::quizdetail::private::bet"); // 私有竞猜投注
                        }
                    } else {
                        ToastUtils.showToast(QuizDetailActivity.this, R.string.quiz_bet_failed);
                    }
                } else {
                    ToastUtils.showToast(QuizDetailActivity.this, R.string.quiz_bet_failed);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error whose text contains "已下注" (already bet) gets its own toast; every other
                // error gets the generic failure toast.
                if (ex.toString().contains("已下注")) {
                    ToastUtils.showToast(QuizDetailActivity.this, R.string.quiz_bet_already);
                } else {
                    ToastUtils.showToast(QuizDetailActivity.this, R.string.quiz_bet_failed);
                }
                LogUtils.log("~~~bet onError = " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {
                // Reloads the balance after every bet attempt, whatever the outcome, so later fund
                // checks see any deduction.
                loadUserCoins();
            }
        });
    }

    /*******************************************
     * helper
     *******************************************/

    /**
     * 加载用户银行
     */
    private void loadUserCoins() {
        // The user id in this URL comes from UserCenterPrefs, while bets and quiz loads use
        // UserUtils.getUserId.
        HttpUtils.get(String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(this).getUserId()), new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                onResponse((String) result);
            }

            public void onResponse(String response) {
                if (StringUtil.isNotEmpty(response)) {
                    HttpRespObjectEntity<String> entity = GsonUtils.fromJson2(response, new TypeToken<HttpRespObjectEntity<String>>() {}.getType());
                    if (entity != null && entity.getData() != null) {
                        try {
                            // The balance arrives as a numeric string, parsed as a float and
                            // truncated, e.g. "12.9" becomes 12; a parse failure leaves userCoins
                            // and coinsLoaded as they were.
                            userCoins = (int) Float.parseFloat(entity.getData());
                            coinsLoaded = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the dialog's not-loaded branch handles the retry.
                LogUtils.log("~~~ coins onError = " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * 是否有足够的乐币下注
     */
    private boolean hasEnoughCoins(int presetQuota) {return presetQuota <= userCoins;}

    /**
     * 计算中奖
     */
    private String formatWinCoins(Lottery lottery) {
        // Per-winner share: the winners' total actual earnings divided by the winner count.
        return String.valueOf(lottery.getWinnerActualEarnings() / lottery.getWinnersCount());
    }

    /*******************************************
     * listener
     *******************************************/

    /**
     * 打开投注人列表
     */
    public void openBettors(int position) {
        // Opens the bettor list for one option with its count, its letter label and its bettor
        // entries.
        Intent intent = new Intent(QuizDetailActivity.this, BettorsActivity.class);
        intent.putExtra("count", quiz.getQuestion().getOptions().get(position).getAggregatedBettorsCount());
        intent.putExtra("option", NetworkUtils2.getOptionLetter(QuizDetailActivity.this, position) + "选项");
        // The cast requires getInvolvedBets to return an ArrayList, since
        // putParcelableArrayListExtra takes only an ArrayList of Parcelables.
        ArrayList<Bet> list = (ArrayList<Bet>) quiz.getQuestion().getOptions().get(position).getInvolvedBets();
        intent.putParcelableArrayListExtra("list", list);
        startActivity(intent);
    }

    /*******************************************
     * refresh
     *******************************************/

    @Override
    public void onRefresh() {loadQuiz();}

    /*******************************************
     * utils
     *******************************************/
    private String formatEndTime(String time) {
        // Swaps dashes for dots and keeps characters 5 to 15, e.g. an input shaped "yyyy-MM-dd
        // HH:mm:ss" gives "MM.dd HH:mm".
        String s = time.replace("-", ".");
        return "截止时间: " + s.substring(5, 16);
    }

    /*******************************************
     * subscribe
     *******************************************/

    /**
     * 登录成功需要刷新用户银行
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserBean userBean) {
        // A new login changes whose balance applies, so it is reloaded for the bet dialog's
        // checks.
        LogUtils.log("~~~~~~~ onLogin = " + userBean.getUserId());
        loadUserCoins();
    }

    @Override
    protected void onLeftClick() {
        // Tells the caller a bet was placed so it can refresh; otherwise the result stays at its
        // default.
        if (betSucceeded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first, non-repeated back press; the event still goes to super after
        // finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (betSucceeded) {
                setResult(RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in handleArguments so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
}
