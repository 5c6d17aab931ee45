/*
 * Shows a paged, pull-to-refresh list of quizzes grouped by event, and lets the user unlock
 * passcode-protected quizzes and bet on them. The list loads through onRefresh, which resets page
 * to 0 and calls loadQuizzes; more pages come through onLoadMoreRequested. Each response goes
 * through filterQuizzes, which inserts section-header rows and keeps eventNames and the two header
 * flags across pages, so pages must be filtered in order. coinBalance, fetched by loadCoinBalance,
 * decides whether the bet sheet offers to place a bet or to earn coins. EventBus is registered in
 * handleArguments and unregistered in onDestroy, which lets onLogin refresh the balance.
 */
package com.ralreren.albatross.activity.quiz;

import android.content.Intent;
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
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.quiz.QuizListAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.LoadMoreView;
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
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

public class QuizActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private AutoSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView quizList;
    private Button createButton;
    private QuizPasswordDialog passwordDialog;
    /**
     * Distinct non-empty event names in the order they first appear across loaded pages, passed to
     * the adapter on every replace or append; filterQuizzes recreates it whenever page 0 is
     * filtered.
     */
    private List<String> eventNames;
    private ACache cacheStore;
    private QuizListAdapter quizAdapter = null;
    /**
     * Created once on the first setupAdapter call and reused after that, so onDestroy unregisters
     * the same instance that was registered.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * True once a PUBLIC header row has been emitted for the current event; filterQuizzes clears
     * it when a new event name appears or page 0 is filtered, so at most one such header appears
     * per event run.
     */
    private boolean publicSectionAdded = Boolean.FALSE;
    private boolean privateSectionAdded = Boolean.FALSE;
    private BottomSheetDialog betDialog = null;
    /**
     * Zero-based index of the next page to request; loadQuizzes increments it only after a
     * response parses successfully, and resetPage sets it back to 0 before a full reload.
     */
    private int page = 0;
    /**
     * Copied from each successful response; onLoadMoreRequested reads it to choose between
     * fetching another page and ending load-more.
     */
    private boolean hasNextPage = Boolean.FALSE;
    /**
     * Whole coins, truncated from the server's string value; stays 0 until a logged-in user's
     * balance has loaded, so every positive quota counts as unaffordable until then.
     */
    private int coinBalance = 0;

    @Override
    public void handleArguments(Bundle extras) {
        // Registered here so onLogin can receive events; onDestroy unregisters the same instance.
        EventBus.getDefault().register(this);
        // The disk cache that holds entered quiz passwords, read by hasPasswordCache and written
        // by openPasswordDialog.
        cacheStore = ACache.get(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz;
    }

    @Override
    public void initViews() {
        setMiddleText("竞猜");
        setRightImageResource(R.drawable.guess_ic_search);

        swipeRefreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        quizList = (RecyclerView) findViewById(R.id.rv_quiz);
        createButton = (Button) findViewById(R.id.btn_create);
    }

    @Override
    public void initData2(LayoutInflater layoutInflater) {
        quizList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        quizList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                colorResId(R.color.divider_color).sizeResId(R.dimen.community_message_divider_height).build());

        ((SimpleItemAnimator) quizList.getItemAnimator()).setSupportsChangeAnimations(false);

        swipeRefreshLayout.autoRefresh(); // 开始刷新
        loadQuizCreateStatus();
        loadCoinBalance();
    }

    @Override
    public void initListeners() {

    }

    private void loadQuizzes() {
        HashMap<String, String> params = new HashMap<>();
        // Page comes from the shared field, so a refresh must reset it before this call; size
        // fixes each request at 20 quizzes.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(20));
        HttpUtils.get(ApiUrls.quizzesUrl, params, new org.xutils.common.Callback.CommonCallback() {
            // Set only by onError, so onFinished can report loadMoreFail for a failed request and
            // loadMoreComplete for everything else.
            boolean failed = false;
            @Override
            public void onSuccess(Object o) {
                onResponse((String) o);
            }

            public void onResponse(String response) {
                LogOut.debug("quiz+" + response);
                HttpRespObjectEntity<CommonEntity<Quiz>> quizzesWrapper = GsonUtils.fromJson2(response,
                        new TypeToken<HttpRespObjectEntity<CommonEntity<Quiz>>>() {
                        }.getType());

                // Only code 1 with data counts as success. Any other response returns without
                // touching page or hasNextPage, so the next request asks for the same page again,
                // and onFinished still stops the spinner.
                if (null == quizzesWrapper || quizzesWrapper.getCode().intValue() != 1 || null == quizzesWrapper.getData()) {
                    return;
                }

                hasNextPage = quizzesWrapper.getData().getHasNext();

                // Page 0 here means a pull-to-refresh or a reload after creating a quiz, so the
                // rows are replaced; any other page is appended to what is already shown.
                if (quizAdapter != null && quizList.getAdapter() != null) {
                    // refresh or load more success
                    if (page == 0) {
                        List<Quiz> quizs = filterQuizzes(false, quizzesWrapper.getData().getContent());
                        quizAdapter.replaceData(eventNames, quizs);
                    } else {
                        // Passing true keeps eventNames and the header flags from earlier pages,
                        // so an event that continues from the previous page gets no second header.
                        List<Quiz> quizs = filterQuizzes(true, quizzesWrapper.getData().getContent());
                        // Filtering can drop every quiz on a page, for example when all of them
                        // are cancelled, so empty results are not appended.
                        if (quizs.size() > 0)
                            quizAdapter.appendData(eventNames, quizs);
                    }
                } else {
                    // Initialize the adapter
                    List<Quiz> quizs = filterQuizzes(false, quizzesWrapper.getData().getContent());
                    // The first successful response builds the adapter whatever the page; later
                    // responses take the branch above.
                    quizAdapter = new QuizListAdapter(QuizActivity.this, eventNames, quizs);

                    setupAdapter();
                }
                // Advanced only after a successful parse, so after a first-page response page is 1
                // and the next load-more requests page 1.
                page++;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogOut.debug("quiz..." + throwable);
                NetworkUtils3.showNetworkError(QuizActivity.this);
                failed = true;
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Re-enables pull-to-refresh, which onLoadMoreRequested disables while a page is
                // loading.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                // the adapter does not exist yet if the first page failed
                if (quizAdapter == null) {
                    return;
                }
                if (failed) {
                    quizAdapter.loadMoreFail();
                } else {
                    quizAdapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Turns raw quizzes into adapter rows: item type 1 is a header and type 2 is a quiz. For input
     * A/PUBLIC, A/PUBLIC, A/PRIVATE, B/PUBLIC, all in progress, the output is PUBLIC header A, q1,
     * q2, PRIVATE header A, q3, PUBLIC header B, q4. It returns null when origQuizzes is null, and
     * with loadingMore false it first resets the event list and both flags.
     */
    private List<Quiz> filterQuizzes(boolean loadingMore, List<Quiz> origQuizzes) {
        List<Quiz> subsetQuizzes = null;

        if (origQuizzes != null) {
            subsetQuizzes = new ArrayList<>();

            if (!loadingMore) {
                eventNames = new ArrayList<>();
                // reset header flag
                publicSectionAdded = Boolean.FALSE;
                privateSectionAdded = Boolean.FALSE;
            }

            for (Quiz quiz : origQuizzes) {
                // retrieve the eventNames
                String eventName = quiz.getEventName();
                // A newly seen event clears both flags so each event gets its own headers; an
                // empty event name is never recorded and clears nothing.
                if (!eventNames.contains(eventName) && !"".equals(eventName)) {
                    eventNames.add(eventName);
                    // don't display cross-event quiz headers
                    publicSectionAdded = Boolean.FALSE;
                    privateSectionAdded = Boolean.FALSE;
                }

                // no section header for cancelled or locked quizzes
                if (!quiz.getStatus().equals("CANCELLED") && !quiz.getStatus().equals("LOCKED")) {
                    // add section header
                    switch (quiz.getType()) {
                        case "PUBLIC":
                            if (!publicSectionAdded) {
                                publicSectionAdded = Boolean.TRUE;
                                addSectionHeader("大厅竞猜", eventName, subsetQuizzes);
                            }
                            break;
                        case "PRIVATE":
                            if (!privateSectionAdded) {
                                privateSectionAdded = Boolean.TRUE;
                                addSectionHeader("小桌擂台", eventName, subsetQuizzes);
                            }
                            break;
                    }
                }

                // check for password cache
                if (quiz.isPasscodeRequired()) {
                    // The banker always counts as unlocked. Anyone else counts as unlocked if
                    // hasPasswordCache finds a matching cached password or the quiz reports that
                    // the user has already bet.
                    if (!UserUtils.getUserId(this).equals(quiz.getBanker().getUserId())) {
                        if (!hasPasswordCache(quiz) && !quiz.isLoginUserIsBet()) {
                            // no password cache
                            quiz.setHavePasswordCache(false);
                        } else {
                            // has password cache
                            quiz.setHavePasswordCache(true);
                        }
                    } else {
                        // quiz's banker is the login user
                        quiz.setHavePasswordCache(true);
                    }
                }

                // add quiz to the subset
                LogOut.debug("status=" + quiz.getStatus());
                // Only these four statuses become visible rows; a quiz with any other status is
                // dropped, although it may still have caused a header above.
                switch (quiz.getStatus()) {
                    case "IN_PROGRESS":
                    case "PRE_LOTTERY":
                    case "POST_LOTTERY":
                    case "FINISHED":
                        quiz.setItemType(2);
                        subsetQuizzes.add(quiz);
                        break;
                }
            }
        }

        return subsetQuizzes;
    }

    /**
     * Header rows are plain Quiz objects that carry only the item type, the section title and the
     * event name used to group them.
     */
    private static void addSectionHeader(String type, String eventName, List<Quiz> subsetQuizzes) {
        Quiz quiz = new Quiz();
        quiz.setItemType(1);
        quiz.setTitle(type);
        quiz.setEventName(eventName);
        subsetQuizzes.add(quiz);
    }

    /**
     * Reads the cache entry keyed by quiz id followed by user id, the key openPasswordDialog
     * writes. Only when that entry is missing does it fall back to the key of the quiz id alone.
     * Either way the result is true only when the stored password is non-empty and equal to the
     * quiz's current passcode, so a changed passcode locks the quiz again.
     */
    private boolean hasPasswordCache(Quiz quiz) {
        boolean hasCache = false;

        // the cache key combines quiz id and user id, so another user has to enter the password again
        PasswordCache cachePassword = GsonUtils.fromJson2(cacheStore.getString(quiz.getId()+UserUtils.getUserId(this)), new TypeToken<PasswordCache>() {
        }.getType());
        if (cachePassword != null) {
            String password = cachePassword.getPassword();
            hasCache = (!TextUtils.isEmpty(password) && quiz.getPasscode().equals(password));
        } else {
            // fall back to the cache keyed by quiz id only
            PasswordCache cachedPassword = GsonUtils.fromJson2(cacheStore.getString(String.valueOf(quiz.getId())), new TypeToken<PasswordCache>() {
            }.getType());
            if (cachedPassword != null) {
                String password = cachedPassword.getPassword();
                // The same non-empty-and-equal test as above, written as a ternary.
                hasCache = (TextUtils.isEmpty(password) || !quiz.getPasscode().equals(password)) ? false : true;
            }
        }
        return hasCache;
    }

    private void loadQuizCreateStatus() {
        // Get the quiz create status
        HttpUtils.get(ApiUrls.quizStatusUrl, new org.xutils.common.Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                onResponse((String) o);
            }

            public void onResponse(String response) {
                HttpRespObjectEntity<Boolean> quizCreateWrapper = GsonUtils.fromJson2(response,
                        new TypeToken<HttpRespObjectEntity<Boolean>>() {
                        }.getType());

                // A non-1 code returns without calling updateCreateButton, so the button keeps its
                // layout default and has no click handler until a later call.
                if (null == quizCreateWrapper || quizCreateWrapper.getCode().intValue() != 1) {
                    return;
                }

                // The data field is unboxed directly; the flag is then captured by the click
                // listener that updateCreateButton installs.
                final boolean canCreate = quizCreateWrapper.getData().booleanValue();
                updateCreateButton(canCreate);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // creating is disabled when the status can't be fetched
                updateCreateButton(false);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void loadCoinBalance() {
        // Skipped for logged-out users, so coinBalance keeps its last value, 0 if it has never
        // loaded.
        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            HttpUtils.get(String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(this).getUserId()),
                    new Callback.CommonCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onResponse((String) o);
                        }

                        public void onResponse(String jsonStr) {
                            if (!StringUtil.isNotEmpty(jsonStr)) {
                                return;
                            }
                            HttpRespObjectEntity<String> httpRespObjectEntity = GsonUtils.fromJson2(jsonStr, new TypeToken<HttpRespObjectEntity<String>>() {
                            }.getType());
                            if (httpRespObjectEntity == null || httpRespObjectEntity.getData() == null) {
                                return;
                            }
                            try {
                                // The balance arrives as a decimal string and is truncated, so
                                // "125.8" becomes 125. A value that does not parse leaves the
                                // previous balance unchanged.
                                coinBalance = (int) Float.parseFloat(httpRespObjectEntity.getData());
                                LogUtils.debug("myConis = " + coinBalance);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean b) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }

    /**
     * Each call replaces the click listener, so the most recent status decides behaviour. A
     * logged-in user with permission opens the template screen with request code 100, which
     * onActivityResult handles.
     */
    private void updateCreateButton(final boolean canCreate) {
        LogUtils.debug("~~~QuizCreateStatus canCreate = " + canCreate);
        if (canCreate) {
            createButton.setBackgroundResource(R.drawable.color_quiz_create_btn);
        } else {
            createButton.setBackgroundResource(R.color.quiz_create_btn_disable);
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.isLoginOrPrompt(QuizActivity.this, true)) {
                    if (canCreate) {
                        AnalyticsUtil.trackEvent("app::quiz::templet::home");
                        Intent intent = new Intent(QuizActivity.this, QuizTempletActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        ToastUtils.show(QuizActivity.this, R.string.quiz_create_disable);
                    }
                }
            }
        });
    }

    /**
     * Wires a new adapter into the list: a load-more footer, an empty view and the sticky-header
     * decoration. The empty view is inflated against the list's parent only for its layout params
     * and is not attached there.
     */
    private void setupAdapter() {
        quizAdapter.setLoadMoreView(new LoadMoreView());

        View emptyView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) quizList.getParent(), false);
        quizAdapter.setEmptyView(emptyView);

        quizList.setAdapter(quizAdapter);
        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(quizAdapter);
        quizList.addItemDecoration(decoration);

        quizAdapter.setOnLoadMoreListener(this);

        if (adapterDataObserver == null) {
            // RecyclerView calls onChanged only for whole-data notifications, so the sticky
            // headers are recomputed after data is replaced or appended but not after single-row
            // notifyItemChanged calls.
            adapterDataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    decoration.invalidateHeaders();
                }
            };
        }
        quizAdapter.registerAdapterDataObserver(adapterDataObserver);
    }

    /**
     * verify returns whether the typed password equals the passcode. On a match it closes the
     * dialog, then opens the detail screen or, when betDirectly is set, the bet sheet for option
     * index position. It then caches the password under the quiz-and-user key hasPasswordCache
     * reads first, marks the quiz unlocked and redraws its row.
     */
    public void openPasswordDialog(final Quiz quiz, final boolean betDirectly, final int position) {
        final String passcode = quiz.getPasscode();

        LogUtils.debug("~~~openPasswordDialog");
        passwordDialog = new QuizPasswordDialog.Builder(this)
                .setCancelable(true)
                .setTitle("房间已加锁")
                .setVerifier(new QuizPasswordDialog.PasswordVerifier() {
                    @Override
                    public boolean verify(String password) {
                        if (passcode.equals(password)) {
                            passwordDialog.dismiss();

                            // Navigate to the quiz detail
                            if (!betDirectly) {
                                ActivityNavigator.goToQuizDetail(QuizActivity.this, quiz.getId());
                            } else {
                                // Show the bet dialog
                                showBetDialog(quiz, position);
                            }

                            // save pwd
                            PasswordCache cachePassword = new PasswordCache();
                            LogUtils.debug("setQuizID = " + quiz.getId());
                            cachePassword.setQuizID(quiz.getId());
                            cachePassword.setPassword(passcode);
                            cacheStore.put(quiz.getId()+UserUtils.getUserId(QuizActivity.this), GsonUtils.toJson2(cachePassword));

                            quiz.setHavePasswordCache(true);
                            // Looks up the row by object identity in the adapter's data, which
                            // also holds header rows, so the index points at the quiz's own row.
                            quizAdapter.notifyItemChanged(quizAdapter.getData().indexOf(quiz));
                        }
                        return passcode.equals(password);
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
     * position is used as an index into the question's options, so it must be an option index and
     * not a list position. The labels reflect login state and balance when the sheet opens, but
     * the click handler checks both again. For example, with a quota of 50 and a balance of 30 the
     * tips show and a click opens the coin task screen instead of betting.
     */
    public void showBetDialog(final Quiz quiz, final int position) {
        betDialog = new BottomSheetDialog(this);
        final View bottomView = LayoutInflater.from(this).inflate(R.layout.quiz_bottom_bet, null);

        TextView title = (TextView) bottomView.findViewById(R.id.title);
        title.setText(quiz.getEventName());

        TextView question = (TextView) bottomView.findViewById(R.id.question);
        question.setText(quiz.getQuestion().getStem());

        final Option chosenOption = quiz.getQuestion().getOptions().get(position);
        TextView option = (TextView) bottomView.findViewById(R.id.option);
        option.setText("投注项 : " + NetworkUtils2.getOptionLabel(this, position) + "." + chosenOption.getDescription());

        final int presetQuota = quiz.getPresetQuota();
        TextView coins = (TextView) bottomView.findViewById(R.id.coins);
        coins.setText("投注 : " + presetQuota + "乐高币");
        coins.getPaint().setFakeBoldText(true);

        final Button confirm = (Button) bottomView.findViewById(R.id.confirm);
        if (UserUtils.isLoginOrPrompt(this, false)) {
            if (canAfford(presetQuota)) {
                bottomView.findViewById(R.id.tips).setVisibility(View.GONE);
                confirm.setBackgroundResource(R.drawable.color_quiz_create_btn);
                confirm.setText(getResources().getString(R.string.quiz_confirm));
            } else {
                bottomView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                confirm.setText(getResources().getString(R.string.quiz_pay));
            }
        } else {
            bottomView.findViewById(R.id.tips).setVisibility(View.GONE);
            confirm.setText(getResources().getString(R.string.quiz_login));
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true here, unlike the false used when the sheet was built, lets the
                // check act on a user who is not logged in; in that case the sheet is closed and
                // dropped.
                if (UserUtils.isLoginOrPrompt(QuizActivity.this, true)) {
                    if (canAfford(presetQuota)) {
                        placeBet(quiz, chosenOption);
                    } else {
                        AnalyticsUtil.trackEvent("app::quiz::recharge");
                        ActivityNavigator.goToGolfTask(QuizActivity.this);
                    }
                } else {
                    betDialog.dismiss();
                    betDialog = null;
                }
            }
        });

        betDialog.setContentView(bottomView);
        betDialog.show();
    }

    /**
     * The quota may use the whole balance: a quota of 50 with 50 coins is affordable.
     */
    private boolean canAfford(final int presetQuota) {
        return presetQuota <= coinBalance;
    }

    /**
     * The bet carries only the chosen option id, the quiz's preset quota, the quiz id and a bettor
     * holding just the user id; it is posted as a JSON body to the quiz's bets URL.
     */
    private void placeBet(final Quiz quiz, final Option chosenOption) {
        Bet bet = new Bet();
        bet.setChosenOptionId(chosenOption.getId());
        bet.setCoinsAmount(quiz.getPresetQuota());
        bet.setQuizId(quiz.getId());
        UserBean userBean = new UserBean();
        userBean.setUserId(UserUtils.getUserId(this));
        bet.setBettor(userBean);

        AnalyticsUtil.trackEvent("app::quiz::bet");

        HttpUtils.post(String.format(ApiUrls.quizBetsFormat, quiz.getId()),
                null, GsonUtils.toJson2(bet), new Callback.CommonCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onResponse((String) o);
                    }

                    public void onResponse(String response) {
                        LogUtils.debug("~~~bet onSuccess = " + response);
                        HttpRespResultEntity resultWrapper = GsonUtils.fromJson2(response,
                                new TypeToken<HttpRespResultEntity>() {
                                }.getType());

                        if (null != resultWrapper) {
                            if (resultWrapper.getCode().intValue() == 1) {
                                ToastUtils.show(QuizActivity.this, R.string.quiz_bet_success);
                                // update quiz status
                                quiz.setStatus("PRE_LOTTERY");
                                // add bet avatar in the bettorsGallery
                                quiz.setLoginUserIsBet(true);

                                chosenOption.setLoginUserIsBet(true);
                                UserBean loginAsBettor = new UserBean();
                                loginAsBettor.setAvatarUri(UserUtils.getAvatarUrl(QuizActivity.this));
                                Bet loginUserBet = new Bet();
                                loginUserBet.setBettor(loginAsBettor);
                                // The option's involved bets are replaced by a single entry
                                // holding the user's avatar, and its aggregated bettor count rises
                                // by one, e.g. from 4 to 5.
                                List<Bet> bets = new ArrayList<Bet>();
                                bets.add(loginUserBet);
                                chosenOption.setInvolvedBets(bets);
                                chosenOption.setAggregatedBettorsCount(chosenOption.getAggregatedBettorsCount() + 1);

                                quizAdapter.notifyItemChanged(quizAdapter.getData().indexOf(quiz));
                                if (betDialog != null && betDialog.isShowing()) {
                                    betDialog.dismiss();
                                    betDialog = null;
                                }

                            } else {
                                ToastUtils.show(QuizActivity.this, R.string.quiz_bet_failed);
                            }
                        } else {
                            ToastUtils.show(QuizActivity.this, R.string.quiz_bet_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean b) {
                        // The error text is checked for the marker that maps to the already-bet
                        // message; any other error shows the generic failure toast.
                        if (ex.toString().contains("已下注")) {
                            ToastUtils.show(QuizActivity.this, R.string.quiz_bet_already);
                        } else {
                            ToastUtils.show(QuizActivity.this, R.string.quiz_bet_failed);
                        }
                        LogUtils.debug("~~~bet onError = " + ex.toString());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        // refresh mine Conis
                        loadCoinBalance();
                    }
                });
    }

    /**
     * Must run before loadQuizzes whenever the list should be rebuilt from the first page with
     * fresh headers.
     */
    private void resetPage() {
        page = 0;
    }

    @Override
    public void onRefresh() {
        resetPage();
        loadQuizzes();
    }

    @Override
    protected void onRightClick() {
        ActivityNavigator.goToQuizSearch(this);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while a page loads so a refresh cannot reset page partway
        // through. It is enabled again in loadQuizzes' onFinished, or right away below when there
        // is no next page.
        swipeRefreshLayout.setEnabled(false);
        // The 100 ms delay posts the decision to the list's message queue instead of deciding
        // inside the adapter's load-more callback.
        quizList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNextPage) {
                    loadQuizzes();
                } else {
                    quizAdapter.loadMoreEnd();
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        }, 100);
    }

    /**
     * Delivered on the main thread for any UserBean posted to the default bus, so the balance
     * reloads after a login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserBean userBean) {
        LogUtils.debug("~~~~~~~ onLogin = " + userBean.getUserId());
        loadCoinBalance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the create screen started by updateCreateButton: the list reloads from page
        // 0 and the new quiz, whose id comes in the quiz_id extra, is opened.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // refresh the list
                resetPage();
                loadQuizzes();
                // navigate to the created room
                String quizId = data.getStringExtra("quiz_id");
                ActivityNavigator.goToQuizDetail(this, quizId);
            }
        } else if (requestCode == 255) {
            if (resultCode == RESULT_OK) {
                // refresh the list
                resetPage();
                loadQuizzes();
                loadCoinBalance();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The observer exists only if setupAdapter ran, which needs a non-null adapter, so the
        // null check covers a first page that never loaded.
        if (quizAdapter != null) {
            quizAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        EventBus.getDefault().unregister(this);
    }
}
