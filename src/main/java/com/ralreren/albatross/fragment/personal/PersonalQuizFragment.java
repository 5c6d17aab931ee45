/*
 * Shows the current user's quizzes in a pull-to-refresh list that loads pages of 20, filtered to
 * in-progress or finished states by the type passed to newInstance. A refresh, a tap on the empty
 * layout, or a successful pull-off sets page back to 0 and calls loadQuizzes. Load-more adds one
 * to page and calls it again. Each response goes through filterQuizzes, which puts event header
 * rows among the quiz rows. The result then replaces the adapter data on page 0, is appended on
 * later pages, or builds the adapter if none is attached yet. The fields page, hasNextPage and
 * eventNames carry state between these calls and must match what the adapter shows.
 */
package com.ralreren.albatross.fragment.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.personal.QuizAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.custom.quiz.WrapContentLinearLayoutManager;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.HttpRespResultEntity;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class PersonalQuizFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The type is stored under "KEY_FRAGMENT_TYPE". onCreate reads it into statusType, and
     * loadQuizzes compares statusType with "INPROGRESS" and "FINISHED".
     */
    public static PersonalQuizFragment newInstance(String type) {
        PersonalQuizFragment fragment = new PersonalQuizFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FRAGMENT_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private QuizAdapter quizAdapter = null;
    private RecyclerView recyclerView;
    /**
     * Holds the events that already have a header row. It is rebuilt for page 0 and kept for
     * appended pages, so a later page does not repeat a header for an event already on screen.
     */
    private List<String> eventNames;
    private AutoSwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyLayout;
    private MaterialDialog loadingDialog = null;
    /**
     * Stays at this default only when the fragment has no arguments bundle.
     */
    private String statusType = "INPROGRESS";
    /**
     * Zero-based page index sent to the server. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int page = 0;
    /**
     * Set from the last successful response. onLoadMoreRequested reads it to choose between
     * fetching another page and ending load-more.
     */
    private boolean hasNextPage = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            statusType = bundle.getString("KEY_FRAGMENT_TYPE");
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_personal_quiz,null);
    }

    @Override
    public void bindViews(View view) {
        swipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_quiz);
        emptyLayout = (LinearLayout)view.findViewById(R.id.layout_empty);
    }

    @Override
    public void loadArguments(Bundle savedInstanceState) {

    }

    @Override
    public void initViews(LayoutInflater inflater) {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.divider_color)
                .sizeResId(R.dimen.community_message_divider_height)
                .build());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Starts the first load. No adapter is attached to the list until a load succeeds.
        swipeRefreshLayout.autoRefresh();
    }


    @Override
    public void initAfterCreate() {

    }
    /**
     * Asks for the current page of this user's quizzes with is_banker false. It adds two status
     * filters when statusType is one of the two known values; any other value sends no status
     * filter. onFinished runs after success or error, so the spinner always stops and load-more is
     * always reported as complete or failed.
     */
    public void loadQuizzes(){
        String url = String.format(ApiUrls.userQuizzesFormat, UserUtils.getUserId(getActivity()));
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("is_banker", "false");
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("size", String.valueOf(20));

        // The same "status" key is added twice, so both values go into the request body.
        switch (statusType){
            case "INPROGRESS":
                params.addBodyParameter("status", "IN_PROGRESS");
                params.addBodyParameter("status", "PRE_LOTTERY");
                break;
            case "FINISHED":
                params.addBodyParameter("status", "POST_LOTTERY");
                params.addBodyParameter("status", "FINISHED");
                break;
        }
        HttpUtils.request(url, params, new Callback.CommonCallback() {
            // Only onError sets this. onFinished reads it to choose between loadMoreFail and
            // loadMoreComplete.
            boolean failed = false;
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }
            void handleResponse(String result) {
                HttpRespObjectEntity<CommonEntity<Quiz>> resp = GsonUtils.fromJson2(result,
                        new TypeToken<HttpRespObjectEntity<CommonEntity<Quiz>>>() {
                        }.getType());
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        if (resp.getData() != null) {
                            // If an adapter is attached, page 0 replaces every row and restarts
                            // the header list, and later pages append while keeping it. Otherwise
                            // this page builds the adapter and attaches it through setupAdapter.
                            if(quizAdapter != null && recyclerView.getAdapter() != null){
                                if(page == 0) {
                                    List<Quiz> data = filterQuizzes(false,resp.getData().getContent());
                                    quizAdapter.setNewData(data);
                                } else {
                                    List<Quiz> data = filterQuizzes(true,resp.getData().getContent());
                                    quizAdapter.addData(data);
                                }
                            }else{
                                List<Quiz> data = filterQuizzes(false,resp.getData().getContent());
                                quizAdapter = new QuizAdapter(PersonalQuizFragment.this,data);
                                setupAdapter();
                            }
                            hasNextPage = resp.getData().getHasNext();
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            emptyLayout.setOnClickListener(null);
                        }
                    } else {
                        // A code other than 1 shows the empty layout. A null response or null data
                        // leaves the screen unchanged.
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed first page shows the empty layout, which retries when tapped. A failed
                // later page undoes the increment from onLoadMoreRequested: if page 2 fails, page
                // returns to 1, and the next load-more asks for page 2 again.
                if (page == 0) {
                    showEmptyView();
                } else {
                    page--;
                }
                NetworkUtils3.showNetworkError(getActivity());
                LogUtils.debug("getMyQuiz onError = " + throwable.toString());
                failed = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Turns pull-to-refresh back on after onLoadMoreRequested turned it off.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                // The adapter is only created after the first successful response
                if (quizAdapter == null) {
                    return;
                }
                if(failed){
                    quizAdapter.loadMoreFail();
                }else{
                    quizAdapter.loadMoreComplete();
                }

            }
        });
    }

    /**
     * Runs when the adapter is first built. The load-more listener is registered only here, so
     * load-more cannot start before a page has loaded successfully.
     */
    private void setupAdapter(){
        quizAdapter.setLoadMoreView(new CustomLoadMoreView());
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        quizAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(quizAdapter);
        quizAdapter.setOnLoadMoreListener(this);
    }

    // Inserts a header item before the first quiz of each event
    private List<Quiz> filterQuizzes(boolean isLoadMore,List<Quiz> quizzes) {
        // Returns null for null input. Example: page 0 with [A:q1, A:q2, B:q3] gives [header A,
        // q1, q2, header B, q3]. Page 1 with [B:q4, C:q5] then gives [q4, header C, q5], because B
        // is already in eventNames. An empty event name gets no header.
        List<Quiz> result = null;
        if (quizzes != null) {
            result = new ArrayList<>();
            // Every path that reaches this method first passes false, so eventNames is already
            // created by the time a load-more call uses it.
            if(!isLoadMore) {
                eventNames = new ArrayList<>();
            }
            for (Quiz quiz : quizzes) {
                String eventName = quiz.getEventName();
                if (!eventNames.contains(eventName) && !"".equals(eventName)) {
                    eventNames.add(eventName);
                    addEventHeader(eventName, result);
                }
                switch (quiz.getStatus()) {
                    case "IN_PROGRESS":
                    case "PRE_LOTTERY":
                    case "POST_LOTTERY":
                    case "FINISHED":
                        // Only the four listed statuses are kept, and any other status is dropped.
                        // Its header may still have been added above. Kept quizzes get item type
                        // 2, while headers from addEventHeader get type 1.
                        quiz.setHavePasswordCache(true);
                        quiz.setItemType(2);
                        result.add(quiz);
                        break;
                }
            }
        }
        return result;
    }

    /**
     * A header row is a bare Quiz that carries only item type 1 and the event name.
     */
    private static void addEventHeader(String eventName, List<Quiz> result) {
        Quiz quiz = new Quiz();
        quiz.setItemType(1);
        quiz.setEventName(eventName);
        result.add(quiz);
    }


    /**
     * Both buttons dismiss the dialog, and only onConfirm goes on to pullOffQuiz.
     */
    public void showPullOffDialog(final Quiz quiz) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.quiz_pull_off));
        dialog.setOkText(getString(R.string.pull_off));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                pullOffQuiz(quiz);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends a DELETE for the quiz id with no parameters. A loading dialog that cannot be cancelled
     * stays up until onFinished. Errors are only logged, and the list is left as it was.
     */
    public void pullOffQuiz(Quiz quizItem) {
        showLoading();
        HttpUtils.requestWithMethod(HttpMethod.DELETE, String.format(ApiUrls.quizFormat, quizItem.getId()), null, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            void handleResponse(String result) {
                LogUtils.debug("createQuiz onSuccess = " + result);
                HttpRespResultEntity resp = GsonUtils.fromJson2(result,
                        new TypeToken<HttpRespResultEntity>() {
                        }.getType());
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        // On code 1 the list reloads from page 0, which replaces all rows and
                        // rebuilds the event headers.
                        swipeRefreshLayout.autoRefresh();
                        resetPage();
                        loadQuizzes();
                        AnalyticsUtil.trackEvent("app::quiz::delete");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.debug("pullOff onError = " + throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored. The empty layout has this listener only while
        // showEmptyView has it on screen.
        if (!NetworkUtils2.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.layout_empty:
                    swipeRefreshLayout.autoRefresh();
                    resetPage();
                    loadQuizzes();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        resetPage();
        loadQuizzes();
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is blocked while the next page is pending, so a refresh cannot reset the
        // page mid-append. It is enabled again when that request finishes, or at once if there is
        // no next page.
        swipeRefreshLayout.setEnabled(false);
        // hasNextPage is read when the delayed task runs, after 100 ms, not at the moment
        // load-more was requested.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(hasNextPage){
                    page += 1;
                    loadQuizzes();
                }else{
                    // quizAdapter is never null here, because this listener is registered only in
                    // setupAdapter after the adapter exists.
                    quizAdapter.loadMoreEnd();
                    swipeRefreshLayout.setEnabled(true);
                }
            }

        }, 100);
    }

    private void resetPage(){
        this.page = 0;
    }

    private void showEmptyView(){
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyLayout.setOnClickListener(this);
    }
    /**
     * The dialog is built on first use and then reused. It cannot be cancelled, so only
     * hideLoading closes it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .content(R.string.loading)
                    .cancelable(false)
                    .progress(true, 0)
                    .widgetColorRes(R.color.swipe_refresh)
                    .build();
        }
        loadingDialog.show();
    }
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
