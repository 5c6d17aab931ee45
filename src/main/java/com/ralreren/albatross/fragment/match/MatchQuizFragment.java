/*
 * Shows the quizzes of one match as a paged list with pull-to-refresh and load-more, and lets the
 * user unlock password-protected quizzes and place fixed-amount bets from a bottom sheet. A
 * refresh resets pageIndex and calls loadQuizList, whose response goes through buildQuizItems and
 * is then either set, appended or used to create the adapter. buildQuizItems adds a coin-balance
 * header row on the first page and one section header per quiz type. The fields myCoins,
 * pageIndex, hasMore and the two section flags carry state between these asynchronous callbacks.
 * The EventBus registration in loadArguments is undone in onDestroy.
 */
package com.ralreren.albatross.fragment.match;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.adapter.match.QuizAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.custom.dialog.QuizPasswordDialog;
import com.ralreren.albatross.custom.quiz.WrapContentLinearLayoutManager;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.HttpRespResultEntity;
import com.ralreren.albatross.entity.quiz.Bet;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.PasswordCache;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.CompetitionPrefs;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * 竞猜
 *
 */

public class MatchQuizFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Views
     */
    private AutoSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * data of list
     */
    private QuizAdapter adapter = null;

    /**
     * bottom sheet dialog
     */
    private BottomSheetDialog betDialog = null;

    /**
     * Held in a field because the verifier and cancel listener are built before build() returns,
     * and they reach the dialog through this field when they run.
     */
    private QuizPasswordDialog passwordDialog;

    /**
     * Disk cache holding unlocked quiz passwords. It is assigned in loadArguments, so
     * isPasswordCached and the password dialog depend on that running first.
     */
    private ACache cacheManager;

    /**
     * Both flags persist across pages, so each section header is added at most once per refresh.
     * Only a first-page build resets them.
     */
    private boolean hasPublicSection = false;
    private boolean hasPrivateSection = false;
    /**
     * -1 means the balance has not loaded yet. In that state hasEnoughCoins fails for any quota of
     * zero or more, and buildQuizItems leaves the header's coin amount unset.
     */
    private int myCoins = -1;

    /**
     * 分页加载
     */
    private int pageIndex = 0;
    /**
     * Copied from the hasNext of the last successful list response and read by
     * onLoadMoreRequested. A failed request leaves it unchanged.
     */
    private boolean hasMore = false;

    /**
     * 比赛ID
     */
    private String matchId;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_match_quiz, null);
    }

    @Override
    public void bindViews(View rootView) {
        refreshLayout = (AutoSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_quiz);
    }

    @Override
    public void loadArguments(Bundle savedInstanceState) {
        // Registered before any load so onLogin can refresh the balance. The matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);

        cacheManager = ACache.get(getActivity());

        // A match id passed in the arguments takes priority. Without arguments, the stored
        // competition id is used.
        if (getArguments() != null) {
            matchId = getArguments().getString("extra_match_id");
        } else {
            matchId = CompetitionPrefs.getCompetitionId(getActivity());
        }

        LogUtils.debug("~~~~~ matchID = " + matchId);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.divider_color)
                        .sizeResId(R.dimen.community_message_divider_height)
                        .build());

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The balance and the list load in parallel. If the balance arrives first, buildQuizItems
        // puts it into the header row. Otherwise loadMyCoins patches item 0 afterwards.
        loadMyCoins();

        // loadQuizList is only called from onRefresh and onLoadMoreRequested, so the first list
        // load is left to the refresh layout.
        refreshLayout.autoRefresh();
    }

    @Override
    public void initAfterCreate() {
    }

    /**
     * 加载竞猜列表
     */
    private void loadQuizList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // page is the zero-based pageIndex and each page asks for 20 quizzes.
        params.put("page", String.valueOf(pageIndex));
        params.put("match_id", matchId);
        params.put("size", String.valueOf(20));

        HttpUtils.get(ApiUrls.quizzesUrl, params, new Callback.CommonCallback() {

            // Set per request in onError and read in onFinished to choose between loadMoreFail and
            // loadMoreComplete.
            boolean failed = false;

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String content) {
                HttpRespObjectEntity<CommonEntity<Quiz>> response = GsonUtils.fromJson2(content, new TypeToken<HttpRespObjectEntity<CommonEntity<Quiz>>>() {
                }.getType());

                // Only code 1 with data is handled. Any other response leaves the list, pageIndex
                // and hasMore as they were.
                if (null != response && 1 == response.getCode() && null != response.getData()) {
                    // With an adapter attached, page 0 replaces all rows, including a fresh header
                    // row. Later pages append rows without a header.
                    if (null != adapter && null != recyclerView.getAdapter()) {
                        // 刷新
                        if (pageIndex == 0) {
                            List<Quiz> quizzes = buildQuizItems(false, response.getData().getContent());
                            adapter.setNewData(quizzes);
                        } else {// 加载更多
                            List<Quiz> quizzes = buildQuizItems(true, response.getData().getContent());
                            adapter.addData(quizzes);
                        }

                    } else {
                        // The first successful response creates and attaches the adapter, whatever
                        // pageIndex is.
                        List<Quiz> quizzes = buildQuizItems(false, response.getData().getContent());
                        adapter = new QuizAdapter(MatchQuizFragment.this, quizzes);
                        // 设置RecyclerView setAdapter
                        setupAdapter();
                    }

                    if (response.getData().getHasNext()) {
                        LogUtils.debug("has More = " + response.getData().getHasNext());
                        hasMore = true;
                    } else {
                        LogUtils.debug("has More = " + response.getData().getHasNext());
                        hasMore = false;
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Rolls back the page so the next load-more retries it. For example, a failed page
                // 2 sets pageIndex to 1, and the next request increments it back to 2.
                NetworkUtils3.handleRequestError(getActivity());
                failed = true;
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error. It re-enables the pull-to-refresh that
                // onLoadMoreRequested disabled.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true); // 开启下拉刷新
                // 首次加载失败时adapter尚未创建
                if (adapter != null) {
                    if (failed) {
                        adapter.loadMoreFail();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }


    /**
     * 获取我的竞猜币
     */
    private void loadMyCoins() {
        // The balances URL is formatted with the user id from UserCenterPrefs.
        HttpUtils.get(String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(getActivity()).getUserId()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String content) {
                if (StringUtil.isNotEmpty(content)) {
                    HttpRespObjectEntity<String> response = GsonUtils.fromJson2(content, new TypeToken<HttpRespObjectEntity<String>>() {
                    }.getType());
                    if (null != response && null != response.getData()) {
                        try {
                            // The balance comes as a string, is parsed as a float and then
                            // truncated. For example, "12.7" becomes 12. A parse failure is caught
                            // and leaves myCoins unchanged.
                            myCoins = (int) Float.parseFloat(response.getData());
                            LogUtils.debug("myConis = " + myCoins);
                            // Row 0 is the coin header built on refresh. It is updated in place so
                            // the rest of the list is not rebuilt.
                            if (null != adapter && null != recyclerView.getAdapter()) {
                                ((Quiz) adapter.getItem(0)).setCoinsAmount(myCoins);

                                adapter.notifyItemChanged(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed balance request leaves myCoins unchanged.
                NetworkUtils3.handleRequestError(getActivity());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 构建竞猜列表 加section标题
     */
    private List<Quiz> buildQuizItems(boolean loadingMore, List<Quiz> rawQuizzes) {
        // Stays null when the server sends no content list, and that null is what gets returned.
        List<Quiz> itemList = null;

        if (rawQuizzes != null) {
            itemList = new ArrayList<>();

            // 竞猜币跟随头部
            if (!loadingMore) {
                // Header row of item type 1. It takes the event name from the first quiz, or null
                // when the page is empty.
                Quiz coinsCount = new Quiz();
                coinsCount.setItemType(1);
                coinsCount.setEventName(rawQuizzes.isEmpty() ? null : rawQuizzes.get(0).getEventName());
                if (myCoins != -1) {
                    coinsCount.setCoinsAmount(myCoins);
                }
                itemList.add(coinsCount);

                // Resetting here makes the section headers reappear on every refresh, but not when
                // appending pages.
                hasPublicSection = false;
                hasPrivateSection = false;
            }

            // 根据竞猜类型,分section
            for (Quiz rawQuiz : rawQuizzes) {

                String eventName = rawQuiz.getEventName();

                // The first quiz of each type inserts its header just before it, so headers follow
                // arrival order. PUBLIC, PRIVATE, PUBLIC gives public header, q1, private header,
                // q2, q3. Other types get no header. A header is added even if the status check
                // below then drops that quiz.
                switch (rawQuiz.getType()) {
                    case "PUBLIC":
                        if (!hasPublicSection) {
                            hasPublicSection = true;
                            addSectionHeader("大厅竞猜", eventName, itemList);
                        }
                        break;
                    case "PRIVATE":
                        if (!hasPrivateSection) {
                            hasPrivateSection = true;
                            addSectionHeader("小桌擂台", eventName, itemList);
                        }

                        break;
                    default:
                        break;
                }
                // 重置密码
                if (rawQuiz.isPasscodeRequired()) {
                    if (UserUtils.getUserId(getActivity()).equals(rawQuiz.getBanker().getUserId())) {
                        rawQuiz.setHavePasswordCache(true);
                    } else {
                        if (isPasswordCached(rawQuiz) || rawQuiz.isLoginUserIsBet()) {
                            rawQuiz.setHavePasswordCache(true);
                        } else {
                            rawQuiz.setHavePasswordCache(false);
                        }
                    }
                }

                // Only these three statuses become visible rows (item type 3). Quizzes with any
                // other status are dropped.
                switch (rawQuiz.getStatus()) {
                    case "PRE_LOTTERY":
                    case "IN_PROGRESS":
                    case "POST_LOTTERY":
                        rawQuiz.setItemType(3);
                        itemList.add(rawQuiz);
                        break;
                    default:
                        break;
                }
            }
        }

        return itemList;
    }

    /**
     * 添加section标题
     *
     * @param key       section标题
     */
    private static void addSectionHeader(String key, String eventName, List<Quiz> itemList) {
        // Section header rows use item type 2 and carry the section title and the event name.
        Quiz quizSection = new Quiz();
        quizSection.setItemType(2);
        quizSection.setTitle(key);
        quizSection.setEventName(eventName);
        itemList.add(quizSection);
    }

    /**
     * Looks up the cache under the quiz id followed by the user id. Only if that lookup yields
     * null does it fall back to the quiz id alone. A cached password counts only if it is
     * non-empty and equals the quiz's current passcode, so a changed passcode locks the quiz
     * again.
     */
    private boolean isPasswordCached(Quiz rawQuiz) {
        boolean result = false;

        PasswordCache passwordCache1 = GsonUtils.fromJson2(cacheManager.getString(rawQuiz.getId() + UserUtils.getUserId(getActivity())), new TypeToken<PasswordCache>() {
        }.getType());
        if (null != passwordCache1) {
            String pwd1 = passwordCache1.getPassword();

            if (TextUtils.isEmpty(pwd1) || !rawQuiz.getPasscode().equals(pwd1)) {
                result = false;
            } else {
                result = true;
            }
        } else {
            // 回退: 仅以竞猜ID为键的密码缓存
            PasswordCache passwordCache2 = GsonUtils.fromJson2(cacheManager.getString(String.valueOf(rawQuiz.getId())), new TypeToken<PasswordCache>() {
            }.getType());
            if (null != passwordCache2) {
                String pwd2 = passwordCache2.getPassword();

                if (TextUtils.isEmpty(pwd2) || !rawQuiz.getPasscode().equals(pwd2)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 设置adapter
     */
    private void setupAdapter() {
        // 自定义加载更多视图
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // 自定义空视图
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        // The empty view is inflated against the RecyclerView's parent without being attached to
        // it.
        adapter.setEmptyView(view);

        // The adapter is attached before the load-more listener is set.
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(this);
    }

    /**
     * 私密房间 密码弹窗
     */
    public void openPasswordDialog(final Quiz rawQuiz, final boolean bet, final int option) {
        // Captured once. The verifier compares the typed text against this value and not against
        // later changes to the quiz.
        final String passcode = rawQuiz.getPasscode();
        LogUtils.debug("~~~openPasswordDialog");
        passwordDialog = new QuizPasswordDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle("房间已加锁")
                .setVerifier(new QuizPasswordDialog.PasswordVerifier() {
                    @Override
                    public boolean verify(String pwd) {
                        // On a match, the action that triggered the dialog continues: the bet
                        // sheet for the chosen option, or the quiz detail page. The password is
                        // then cached under the id-plus-user key, and the row is redrawn as
                        // unlocked.
                        if (passcode.equals(pwd)) {
                            passwordDialog.dismiss();

                            if (bet) {
                                showBetDialog(rawQuiz, option);
                            } else {
                                ActivityNavigator.goToQuizDetail(getActivity(), rawQuiz.getId());
                            }

                            // 缓存密码
                            PasswordCache passwordCache = new PasswordCache();
                            passwordCache.setQuizID(rawQuiz.getId());
                            passwordCache.setPassword(passcode);
                            cacheManager.put(rawQuiz.getId() + UserUtils.getUserId(getActivity()), GsonUtils.toJson2(passwordCache));

                            rawQuiz.setHavePasswordCache(true);
                            adapter.notifyItemChanged(adapter.getData().indexOf(rawQuiz));
                        }
                        // Tells the dialog whether the input was accepted. A wrong password leaves
                        // the dialog open.
                        return passcode.equals(pwd);
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passwordDialog.dismiss();
                    }
                })
                .build();

        // Dismissing the dialog, whether through success or cancel, toggles the soft keyboard.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtil.toggleKeyboard(getActivity());
            }
        });

        passwordDialog.show();
    }

    /**
     * 显示投注 对话框
     *
     * @param index 选项下标 [0-n]
     */
    public void showBetDialog(final Quiz quiz, final int index) {
        // Each call builds a new sheet and replaces the field, which placeBet later dismisses.
        betDialog = new BottomSheetDialog(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.quiz_bottom_bet, null);

        ((TextView) contentView.findViewById(R.id.title)).setText(quiz.getEventName());

        TextView question = (TextView) contentView.findViewById(R.id.question);
        question.setText(quiz.getQuestion().getStem());

        // index is the zero-based position in the question's options and also picks the option's
        // label.
        final Option option = quiz.getQuestion().getOptions().get(index);
        ((TextView) contentView.findViewById(R.id.option)).setText("投注项 : " + NetworkUtils2.getOptionLabel(getActivity(), index) + "." + option.getDescription());

        // The bet amount is fixed by the quiz, and the user cannot change it.
        final int presetQuota = quiz.getPresetQuota();
        TextView coinsTextView = (TextView) contentView.findViewById(R.id.coins);
        coinsTextView.setText("投注 : " + presetQuota + "乐高币");
        coinsTextView.getPaint().setFakeBoldText(true);

        Button opt = (Button) contentView.findViewById(R.id.confirm);
        // The button has three states. Logged in with enough coins gives confirm. Logged in but
        // short gives pay, with the tips shown. Logged out gives login. The check here passes
        // false, while the click handler passes true.
        if (UserUtils.isLoginOrPrompt(getActivity(), false)) {
            if (hasEnoughCoins(presetQuota)) { // 有钱,可以竞猜
                contentView.findViewById(R.id.tips).setVisibility(View.GONE);
                opt.setBackgroundResource(R.drawable.color_quiz_create_btn);
                opt.setText(getResources().getString(R.string.quiz_confirm));
            } else { // 没有钱,去赚钱
                contentView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                opt.setText(getResources().getString(R.string.quiz_pay));
            }
        } else { // 没有登陆,去登录
            contentView.findViewById(R.id.tips).setVisibility(View.GONE);
            opt.setText(getResources().getString(R.string.quiz_login));
        }

        opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and balance are checked again on click because either may have changed
                // while the sheet was open. A login event reloads myCoins through onLogin.
                if (UserUtils.isLoginOrPrompt(getActivity(), true)) {
                    // 有钱下注
                    if (hasEnoughCoins(presetQuota)) {
                        final List<Option> options = quiz.getQuestion().getOptions();
                        Option option = options.get(index);
                        placeBet(quiz, option);
                    } else { // 没有钱,跳转赚钱
                        ActivityNavigator.goToGolfTask(getActivity());
                    }
                } else {
                    // Not logged in: the sheet is closed and the field cleared.
                    betDialog.dismiss();
                    betDialog = null;
                }
            }
        });

        betDialog.setContentView(contentView);
        betDialog.show();
    }

    private boolean hasEnoughCoins(int coins) {
        // For example, a quota of 50 with myCoins 40 returns false. With myCoins still -1, it
        // returns false for any non-negative quota.
        return coins <= myCoins;
    }

    /**
     * 下注
     */
    private void placeBet(final Quiz quiz, final Option option) {
        // The request body carries the option id, the quiz's preset quota, the quiz id and the
        // current user as bettor.
        final Bet bet = new Bet();
        bet.setChosenOptionId(option.getId());
        bet.setCoinsAmount(quiz.getPresetQuota());
        bet.setQuizId(quiz.getId());
        final UserBean bettor = new UserBean();
        bettor.setUserId(UserUtils.getUserId(getActivity()));
        bet.setBettor(bettor);

        String url = String.format(ApiUrls.quizBetsFormat, quiz.getId());

        HttpUtils.post(url, null, GsonUtils.toJson2(bet), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String content) {
                LogUtils.debug("~~~bet onSuccess = " + content);
                HttpRespResultEntity response = GsonUtils.fromJson2(content, new TypeToken<HttpRespResultEntity>() {
                }.getType());
                if (null != response) {
                    // On code 1, the row is updated locally without reloading. The status becomes
                    // PRE_LOTTERY, the user is flagged as having bet, the option's involved bets
                    // are replaced by one entry holding the user's avatar, and its bettor count
                    // grows by one.
                    if (1 == response.getCode()) {
                        ToastUtils.show(getActivity(), R.string.quiz_bet_success);

                        // 更新竞猜状态
                        quiz.setStatus("PRE_LOTTERY");
                        quiz.setLoginUserIsBet(true);
                        option.setLoginUserIsBet(true);
                        // 提前显示头像
                        UserBean localUser = new UserBean();
                        localUser.setAvatarUri(UserUtils.getAvatarUrl(getActivity()));
                        Bet localBet = new Bet();
                        localBet.setBettor(localUser);
                        List<Bet> bets = new ArrayList<>();
                        bets.add(localBet);
                        option.setInvolvedBets(bets);
                        option.setAggregatedBettorsCount(option.getAggregatedBettorsCount() + 1);
                        adapter.notifyItemChanged(adapter.getData().indexOf(quiz));

                        // The sheet is closed only after a successful bet. On failure it stays
                        // open so the user can retry.
                        if (null != betDialog && betDialog.isShowing()) {
                            betDialog.dismiss();
                            betDialog = null;
                        }
                        // 统计
                        AnalyticsUtil.trackEvent("app::quiz::bet");
                    } else {
                        ToastUtils.show(getActivity(), R.string.quiz_bet_failed);
                    }
                } else {
                    ToastUtils.show(getActivity(), R.string.quiz_bet_failed);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error text containing the already-bet marker gets its own toast. Any other
                // error gets the generic failure toast.
                if (ex.toString().contains("已下注")) {
                    ToastUtils.show(getActivity(), R.string.quiz_bet_already);
                } else {
                    ToastUtils.show(getActivity(), R.string.quiz_bet_failed);
                }
                LogUtils.debug("~~~bet onError = " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The balance is reloaded after every outcome, so the header and later coin checks
                // reflect what the server charged.
                loadMyCoins();
            }
        });
    }

    private void resetPageIndex() {
        pageIndex = 0;
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 0.
        resetPageIndex();
        loadQuizList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while paging. It is turned back on in loadQuizList's
        // onFinished, or below when there is no next page.
        refreshLayout.setEnabled(false); // 禁用下拉刷新
        // The decision is deferred by 100 ms and posted on the RecyclerView. hasMore is read when
        // the runnable runs.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    // pageIndex is incremented before the request. onError undoes this if the
                    // request fails.
                    pageIndex++;
                    loadQuizList();
                } else {
                    // No next page: the adapter is told loading has ended, and the argument passed
                    // is true.
                    adapter.loadMoreEnd(true);
                    refreshLayout.setEnabled(true); // 开启下拉刷新
                }
            }
        }, 100L);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserBean userBean) {
        LogUtils.debug("~~~~~~~ onLogin = " + userBean.getUserId());
        loadMyCoins();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in loadArguments.
        EventBus.getDefault().unregister(this);
    }
}
