/*
 * Shows the quizzes created by one user, passed in through the launching intent, as a paged list
 * grouped under event-name header rows, and lets the viewer unlock, bet on and open them. A
 * pull-to-refresh or the automatic refresh at startup resets the page to zero and fetches the
 * first page. Scrolling to the end fetches the next page. Each response is turned into header and
 * quiz rows by buildQuizItems, which shares the eventNames list across pages. The coin balance in
 * myCoins is loaded on resume and after every bet, and the bet dialog compares it against the
 * quiz's preset quota.
 */
package com.ralreren.albatross.activity.quiz;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.serach.QuizSearchAdapter;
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
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.OptionLabelUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own refresh, load-more and click listener, so paging state lives in fields shared by
 * the HTTP callbacks rather than being passed along.
 */
public class QuizSeachDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Besides refreshing, it is disabled while a load-more is pending so that a pull cannot reset
     * the page mid-request.
     */
    private AutoSwipeRefreshLayout swipeLayout;
    private RecyclerView quizList;
    private LinearLayout emptyLayout;
    private QuizSearchAdapter adapter = null;
    /**
     * Zero-based page index sent to the server; zero means the list is being replaced, any higher
     * value means rows are appended.
     */
    private int page = 0;
    /**
     * Copied from the last response's hasNext flag and read by the delayed load-more task to
     * decide between fetching and ending.
     */
    private boolean hasNextPage = FALSE;
    String userId = "";
    String nickname = "";
    TextView creatorName;
    private boolean loadingMore = FALSE;
    /**
     * Event names already given a header row; it is reset on the first page and kept across
     * appended pages so one event gets one header.
     */
    private List<String> eventNames;
    /**
     * Last balance parsed from the server, truncated to whole coins; stays 0 until a balance call
     * succeeds.
     */
    private int myCoins = 0;
    /**
     * Stores unlocked-quiz passwords under a key made of the quiz id followed by the current user
     * id.
     */
    private ACache cacheStore;
    private QuizPasswordDialog passwordDialog;
    /**
     * Kept so the confirm button and a successful bet can dismiss the sheet; set to null after
     * dismissal.
     */
    private BottomSheetDialog betDialog = null;

    @Override
    public void handleArguments(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_search_detail;
    }

    @Override
    public void initViews() {
        creatorName = (TextView) findViewById(R.id.tv_create_username);
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        quizList = (RecyclerView) findViewById(R.id.rv_quiz);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
    }


    @Override
    public void initData2(LayoutInflater inflater) {
        setRightVisible(false);
        setMiddleText("搜索结果");
        // Both extras are read unchecked; an absent userid leaves onRefresh skipping the request.
        userId = getIntent().getStringExtra("userid");
        nickname = getIntent().getStringExtra("nickname");
        cacheStore = ACache.get(this);
        LogUtils.debug("=========QUIZ_SEARCH_userid:" + userId);
        // Substitutes the nickname for every "M" in the resource text to build the creator
        // caption.
        creatorName.setText(getString(R.string.quiz_create_user).replace("M", nickname));
        quizList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        quizList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
            .colorResId(R.color.divider_color)
            .sizeResId(R.dimen.community_message_divider_height)
            .build());
        ((SimpleItemAnimator) quizList.getItemAnimator()).setSupportsChangeAnimations(FALSE);
        // Triggers onRefresh, so the first page is loaded here rather than in a separate call.
        swipeLayout.autoRefresh();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The balance is only fetched for a logged-in user; otherwise myCoins keeps its previous
        // value.
        if (UserUtils.isLogin(this)) {
            loadMyCoins();
        }
    }

    /**
     * Requests one page of 20 of the given user's quizzes, using the current page field, and
     * merges the result into the list. On success it replaces or appends rows, or builds the
     * adapter on the first load. On failure it rolls the page back.
     */
    private void loadQuizzes(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "IN_PROGRESS");
        params.put("is_banker", "1");
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(20));
        params.put("status", "IN_PROGRESS,PRE_LOTTERY,FINISHED,POST_LOTTERY");
        // The user id is placed into the path template, so the same id must be passed on every
        // page.
        String url = String.format(ApiUrls.userQuizzesFormat, userId);
        HttpUtils.get(url, params, new CommonCallback() {

            // Set by onError and read in onFinished, which runs after it, to pick between a failed
            // and a completed load-more state.
            boolean loadFailed = FALSE;

            @Override
            public void onSuccess(Object response) {
                handleSearchResponse((String) response);
            }

            public void handleSearchResponse(String response) {
                try {
                    HttpRespObjectEntity<CommonEntity<Quiz>> entity =
                        GsonUtils.fromJson2(response,
                            new TypeToken<HttpRespObjectEntity<CommonEntity<Quiz>>>() {
                            }.getType());
                    LogUtils.debug("=========QUIZ_SEARCH_details:" + response);
                    if (entity != null) {
                        if (entity.getCode() == 1) {
                            if (null != entity.getData()) {
                                // Both checks are required: the adapter object alone is not enough
                                // until setupAdapter has attached it to the RecyclerView.
                                if (adapter != null && quizList.getAdapter() != null) {
                                    // Page 0 comes from a refresh, so eventNames is reset and the
                                    // rows replace the list; later pages keep eventNames so an
                                    // event already shown gets no second header.
                                    if (page == 0) {
                                        List<Quiz> quizItems = buildQuizItems(FALSE, entity.getData().getContent());
                                        adapter.setNewData(quizItems);

                                    } else {
                                        List<Quiz> quizItems = buildQuizItems(TRUE, entity.getData().getContent());
                                        adapter.addData(quizItems);
                                    }
                                } else {
                                    List<Quiz> quizItems = buildQuizItems(FALSE, entity.getData().getContent());
                                    adapter = new QuizSearchAdapter(QuizSeachDetailActivity.this, quizItems);
                                    setupAdapter();
                                }
                                // When the server reports no further page, load-more is closed
                                // immediately instead of waiting for the next scroll.
                                if (entity.getData().getHasNext()) {
                                    hasNextPage = TRUE;
                                } else {
                                    hasNextPage = FALSE;
                                    adapter.loadMoreComplete();
                                }
                                quizList.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                emptyLayout.setOnClickListener(null);
                            }
                        } else {
                            // A non-1 code hides the list, but a null data object with code 1
                            // leaves the views as they were.
                            showEmptyState();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmptyState();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.showNetworkError(QuizSeachDetailActivity.this);
                // A failed first page has nothing to show, so the empty state appears. A failed
                // later page steps the index back, e.g. from 3 to 2, so the next load-more asks
                // for page 3 again.
                if (page == 0) {
                    showEmptyState();
                } else {
                    page--;
                }
                loadFailed = TRUE;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, re-enabling the swipe that onLoadMoreRequested
                // disabled.
                swipeLayout.setRefreshing(FALSE);
                swipeLayout.setEnabled(TRUE);
                // The adapter is only created after a first successful load
                if (adapter != null) {
                    if (loadFailed) {
                        adapter.loadMoreFail();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Registers the activity as the click handler of the empty view only while it is visible; a
     * successful load clears it again.
     */
    private void showEmptyState() {
        quizList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyLayout.setOnClickListener(this);
    }

    /**
     * Flattens server quizzes into display rows, inserting a header row before the first quiz of
     * each new non-empty event name. For example, quizzes with events A, A, B give header A, quiz,
     * quiz, header B, quiz. Quizzes whose status is outside the four listed values are dropped. A
     * null input returns null.
     */
    private List<Quiz> buildQuizItems(boolean moreData, List<Quiz> data) {
        List<Quiz> orderedData = null;
        if (data != null) {
            orderedData = new ArrayList<Quiz>();
            // Only a fresh first page resets the seen-names list; appended pages rely on it
            // already existing from an earlier call with false.
            if (!moreData) {
                eventNames = new ArrayList<String>();
            }
            for (Quiz quiz : data) {
                String eventName = quiz.getEventName();
                if (!eventNames.contains(eventName) && !"".equals(eventName)) {
                    eventNames.add(eventName);
                    addEventHeader(eventName, orderedData);
                }
                // Item type 2 marks a quiz row for the adapter, as opposed to type 1 for headers.
                switch (quiz.getStatus()) {
                    case "IN_PROGRESS":
                    case "PRE_LOTTERY":
                    case "POST_LOTTERY":
                    case "FINISHED":
                        quiz.setItemType(2);
                        orderedData.add(quiz);
                        break;
                }
            }
        }
        return orderedData;
    }


    @Override
    public void initListeners() {

    }

    /**
     * The header is a bare Quiz carrying only the event name, with item type 1 so the adapter
     * renders it differently.
     */
    private static void addEventHeader(String eventName, List<Quiz> orderedData) {
        //添加事件头布局
        Quiz eventHeadItem = new Quiz();
        eventHeadItem.setItemType(1);
        eventHeadItem.setEventName(eventName);
        orderedData.add(eventHeadItem);
    }

    /**
     * Called once, when the first successful response creates the adapter; later loads reuse it.
     */
    private void setupAdapter() {
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Inflated against the list's parent so layout params resolve, but not attached, since the
        // adapter owns the empty view.
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) quizList.getParent(), false);
        adapter.setEmptyView(emptyView);
        quizList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);

    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the response handler replace the data and rebuild eventNames.
        page = 0;
        if (StringUtil.isNotEmpty(userId)) {
            loadQuizzes(userId);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Blocks pull-to-refresh while the next page loads; onFinished or the no-more branch turns
        // it back on.
        swipeLayout.setEnabled(FALSE);
        // The 100 ms delay postpones the hasNextPage check and page increment until after the
        // current scroll callback.
        quizList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNextPage) {
                    page++;
                    loadQuizzes(userId);
                } else {
                    // No more pages: the footer shows the end state and no request is sent, so
                    // swipe must be re-enabled here.
                    adapter.loadMoreEnd();
                    swipeLayout.setEnabled(TRUE);
                }
            }
        }, 100);
    }

    /**
     * Prompts for a locked quiz's passcode before either opening its detail screen or, when toBet
     * is set, opening the bet sheet for the given option. The dialog keeps the reference in
     * passwordDialog so the callbacks can dismiss it.
     */
    public void showPasswordDialog(final Quiz quiz, final boolean toBet, final int optionIndex) {
        final String password = quiz.getPasscode();
        LogUtils.info("~~~openPasswordDialog");
        passwordDialog = new QuizPasswordDialog.Builder(this)
            .setCancelable(TRUE)
            .setTitle("房间已加锁")
            .setVerifier(new QuizPasswordDialog.PasswordVerifier() {
                @Override
                public boolean verify(String input) {
                    // The comparison is against the quiz's stored passcode; on a match the
                    // follow-up action runs before the password is cached.
                    if (password.equals(input)) {
                        passwordDialog.dismiss();
                        if (!toBet) {
                            ActivityNavigator.goToQuizDetail(QuizSeachDetailActivity.this, quiz.getId());
                        } else {
                            showBetDialog(quiz, optionIndex);
                        }
                        PasswordCache passwordCache = new PasswordCache();
                        LogUtils.info("setQuizID = " + quiz.getId());
                        passwordCache.setQuizID(quiz.getId());
                        passwordCache.setPassword(password);
                        // Caching under quiz id plus user id, e.g. quiz 42 and user 7 give key
                        // "427", scopes the unlock to the current account.
                        cacheStore.put(quiz.getId() + UserUtils.getUserId(QuizSeachDetailActivity.this), GsonUtils.toJson2(passwordCache));
                        quiz.setHavePasswordCache(TRUE);
                        // Redraws just this row so it reflects the cached-password flag; indexOf
                        // finds it by the object held in the adapter's data.
                        adapter.notifyItemChanged(adapter.getData().indexOf(quiz));
                    }
                    // The boolean tells the dialog whether the input was accepted; a mismatch
                    // leaves the dialog open.
                    return password.equals(input);
                }
            })
            .setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                }
            })
            .build();
        passwordDialog.show();
    }

    /**
     * Builds a bottom sheet showing the quiz, the chosen option and the fixed stake. Its button
     * label depends on login state and balance: confirm, pay or login.
     */
    public void showBetDialog(final Quiz quiz, final int optionIndex) {
        betDialog = new BottomSheetDialog(this);
        View betView = LayoutInflater.from(this).inflate(R.layout.quiz_bottom_bet, null);
        ((TextView) betView.findViewById(R.id.title)).setText(quiz.getEventName());
        ((TextView) betView.findViewById(R.id.question)).setText(quiz.getQuestion().getStem());
        // optionIndex indexes the question's option list directly and also produces the option
        // label.
        final Option option = quiz.getQuestion().getOptions().get(optionIndex);
        ((TextView) betView.findViewById(R.id.option)).setText("投注项 : " + OptionLabelUtils.getOptionLabel(this, optionIndex) + "." + option.getDescription());
        final int presetQuota = quiz.getPresetQuota();
        TextView coins = ((TextView) betView.findViewById(R.id.coins));
        coins.setText("投注 : " + presetQuota + "乐高币");
        coins.getPaint().setFakeBoldText(TRUE);
        Button confirmBtn = (Button) betView.findViewById(R.id.confirm);

        // Passing false checks login for the labels without prompting; the click handler below
        // passes true.
        if (UserUtils.isLoginOrPrompt(this, FALSE)) {
            if (hasEnoughCoins(presetQuota)) {
                betView.findViewById(R.id.tips).setVisibility(View.GONE);
                confirmBtn.setBackgroundResource(R.drawable.color_quiz_create_btn);
                confirmBtn.setText(getResources().getString(R.string.quiz_confirm));
            } else {
                betView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                confirmBtn.setText(getResources().getString(R.string.quiz_pay));
            }
        } else {
            betView.findViewById(R.id.tips).setVisibility(View.GONE);
            confirmBtn.setText(getResources().getString(R.string.quiz_login));
        }

        // Conditions are checked again on click, because balance or login may have changed while
        // the sheet was open.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in with enough coins places the bet; too few coins logs a recharge event
                // and opens the task screen instead.
                if (UserUtils.isLoginOrPrompt(QuizSeachDetailActivity.this, TRUE)) {
                    if (hasEnoughCoins(presetQuota)) {
                        placeBet(quiz, quiz.getQuestion().getOptions().get(optionIndex));
                    } else {
                        AnalyticsUtil.trackEvent("app::quiz::recharge");
                        ActivityNavigator.goToGolfTask(QuizSeachDetailActivity.this);
                    }
                } else {
                    // When not logged in, the sheet is closed and the reference cleared.
                    betDialog.dismiss();
                    betDialog = null;
                }

            }
        });

        betDialog.setContentView(betView);
        betDialog.show();
    }

    /**
     * Equal amounts pass: a quota of 50 with a balance of 50 returns true, 51 returns false.
     */
    private boolean hasEnoughCoins(int requiredCoins) {
        return requiredCoins <= myCoins;
    }


    /**
     * Posts a bet for the quiz's preset quota on the chosen option as JSON, then updates the row
     * locally on success instead of reloading the list. The balance is reloaded in onFinished
     * whether the post succeeded or failed.
     */
    private void placeBet(final Quiz quiz, final Option option) {
        Bet bet = new Bet();
        bet.setChosenOptionId(option.getId());
        bet.setCoinsAmount(quiz.getPresetQuota());
        bet.setQuizId(quiz.getId());
        UserBean bettor = new UserBean();
        bettor.setUserId(UserUtils.getUserId(this));
        bet.setBettor(bettor);
        AnalyticsUtil.trackEvent("app::quiz::bet");
        HttpUtils.post(String.format(ApiUrls.quizBetsFormat, quiz.getId()),
            null,
            GsonUtils.toJson2(bet),
            new CommonCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleBetResult((String) response);
                }

                public void handleBetResult(String response) {
                    LogUtils.info("~~~bet onSuccess = " + response);
                    HttpRespResultEntity entity = GsonUtils.fromJson2(response,
                        new TypeToken<HttpRespResultEntity>() {
                        }.getType());
                    if (entity != null) {
                        if (entity.getCode() == 1) {
                            ToastUtils.show(QuizSeachDetailActivity.this, R.string.quiz_bet_success);

                            // These local edits mirror what a reload would show: the quiz moves to
                            // PRE_LOTTERY and both quiz and option are flagged as bet by this
                            // user.
                            quiz.setStatus("PRE_LOTTERY");
                            quiz.setLoginUserIsBet(TRUE);
                            option.setLoginUserIsBet(TRUE);
                            UserBean ub = new UserBean();
                            ub.setAvatarUri(UserUtils.getAvatarUrl(QuizSeachDetailActivity.this));
                            Bet bet = new Bet();
                            bet.setBettor(ub);
                            List<Bet> bets = new ArrayList<>();
                            bets.add(bet);
                            // The option's bet list is replaced by a single entry carrying only
                            // the current user's avatar, not appended to.
                            option.setInvolvedBets(bets);
                            // The count is incremented locally, e.g. 3 bettors become 4, without
                            // asking the server.
                            option.setAggregatedBettorsCount(option.getAggregatedBettorsCount() + 1);

                            // Only the affected row is redrawn, then the sheet is closed if still
                            // open.
                            adapter.notifyItemChanged(adapter.getData().indexOf(quiz));
                            if (betDialog != null && betDialog.isShowing()) {
                                betDialog.dismiss();
                                betDialog = null;
                            }
                        } else {
                            ToastUtils.show(QuizSeachDetailActivity.this, R.string.quiz_bet_failed);
                        }
                    } else {
                        ToastUtils.show(QuizSeachDetailActivity.this, R.string.quiz_bet_failed);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Error text containing the marker substring gets the already-bet toast; any
                    // other error gets the generic failure toast.
                    if (ex.toString().contains("已下注")) {
                        ToastUtils.show(QuizSeachDetailActivity.this, R.string.quiz_bet_already);
                    } else {
                        ToastUtils.show(QuizSeachDetailActivity.this, R.string.quiz_bet_failed);
                    }

                    LogUtils.info("~~~bet onError = " + ex.toString());
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Refreshes myCoins after any outcome so the next bet sheet compares against
                    // the current balance.
                    loadMyCoins();
                }
            }
        );
    }

    /**
     * Fetches the logged-in user's balance, a numeric string, into myCoins. Parse errors and null
     * data leave the previous value, and network errors show the standard error.
     */
    private void loadMyCoins() {
        HttpUtils.get(String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(this).getUserId()),
            new CommonCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleBalanceResponse((String) response);
                }

                public void handleBalanceResponse(String response) {
                    if (StringUtil.isNotEmpty(response)) {
                        HttpRespObjectEntity<String> entity = GsonUtils.fromJson2(response,
                            new TypeToken<HttpRespObjectEntity<String>>() {
                            }.getType());
                        if (entity != null && entity.getData() != null) {
                            try {
                                // Parsed as a float, then truncated toward zero, so "12.9" gives
                                // 12 coins.
                                myCoins = (int) Float.parseFloat(entity.getData());
                                LogUtils.info("myConis = " + myCoins);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    NetworkUtils3.showNetworkError(QuizSeachDetailActivity.this);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
    }


}
