/*
 * Guides the user through choosing an event, then a question and then options before creating a
 * quiz. It loads enabled events from the server and shows them in three stacked lists, each headed
 * by a prompt row. Choosing an event shows its question prototypes, and choosing a question shows
 * its options; showQuestions and showOptions are public for callers outside this class. The next
 * step is enabled only when exactly two options are selected, and it passes the chosen event,
 * question and options to CreateQuizActivity. A successful result from that screen is forwarded to
 * this screen's caller.
 */
package com.ralreren.albatross.activity.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.quiz.create.EventAdapter;
import com.ralreren.albatross.adapter.quiz.create.TempletOptionAdapter;
import com.ralreren.albatross.adapter.quiz.create.QuestionAdapter;
import com.ralreren.albatross.custom.quiz.CustomScrollView;
import com.ralreren.albatross.custom.quiz.FullyLinearLayoutManager;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.quiz.Event;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.Question;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;

import org.xutils.common.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建竞猜
 */
public class QuizTempletActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView eventRecyclerView;
    private RecyclerView questionRecyclerView;
    private RecyclerView optionRecyclerView;

    /**
     * Each list holds a prompt row with itemType 0 followed by the server items with itemType 1,
     * and the matching adapter is built on that same list.
     */
    private List<Event> events = null;
    private List<Question> questions = null;
    private List<Option> options = null;

    private EventAdapter eventAdapter = null;
    private QuestionAdapter questionAdapter = null;
    private TempletOptionAdapter optionAdapter = null;

    private TextView nextStepView;

    /**
     * Built on first use and reused for later shows.
     */
    private MaterialDialog loadingDialog = null;
    private CustomScrollView scrollView;

    @Override
    public void handleArguments(Bundle intentArgument) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_templet;
    }

    @Override
    public void initViews() {
        setMiddleText("创建竞猜");
        setRightVisible(false);
        scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        eventRecyclerView = (RecyclerView) findViewById(R.id.rv_event);
        questionRecyclerView = (RecyclerView) findViewById(R.id.rv_question);
        optionRecyclerView = (RecyclerView) findViewById(R.id.rv_option);

        // Each list gets its own FullyLinearLayoutManager, since the lists sit inside one scroll
        // view.
        FullyLinearLayoutManager eventManager = new FullyLinearLayoutManager(this);
        eventManager.setOrientation(LinearLayoutManager.VERTICAL);
        eventManager.setSmoothScrollbarEnabled(true);
        FullyLinearLayoutManager questionManager = new FullyLinearLayoutManager(this);
        questionManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionManager.setSmoothScrollbarEnabled(true);
        FullyLinearLayoutManager optionManager = new FullyLinearLayoutManager(this);
        optionManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionManager.setSmoothScrollbarEnabled(true);

        eventRecyclerView.setLayoutManager(eventManager);
        questionRecyclerView.setLayoutManager(questionManager);
        optionRecyclerView.setLayoutManager(optionManager);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // The blocking dialog is shown before the request, and onFinished hides it whether the
        // request succeeds or fails.
        showLoading2();
        requestTemplate();
    }

    @Override
    public void initListeners() {
        nextStepView.setOnClickListener(this);
    }

    private void requestTemplate() {
        HttpUtils.request(ApiUrls.quizEventsEnabledUrl, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NetworkUtils3.showError(QuizTempletActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

            public void handleResponse(String result) {
                HttpRespObjectEntity<CommonEntity<Event>> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<Event>>>() {
                }.getType());
                // Events are shown only when the code is 1 and data is present; otherwise the
                // screen stays empty once the dialog closes.
                if (entity != null && entity.getCode() == 1 && entity.getData() != null) {
                    showEvents(entity.getData().getContent());
                }
            }
        });

    }

    private void showEvents(List<Event> events) {
        eventAdapter = new EventAdapter(this, buildEventList(events));
        // The questions of whichever event the adapter reports as selected right after
        // construction are shown at once. With every event expired, none is selected and the next
        // step stays off.
        eventRecyclerView.setAdapter(eventAdapter);
        // The questions of whichever event the adapter reports as selected right after
        // construction are shown straight away. With every event expired none is selected and
        // there is no next step.
        if (eventAdapter.getSelectedEvent() != null) {
            showQuestions(eventAdapter.getSelectedEvent().getQuestionPrototypes());
        } else {
            setNextStepEnabled(false);
        }
    }

    /**
     * With 3 server events the result has 4 entries, the prompt row at index 0. Item types are set
     * on the server objects in place. An empty or null input returns this.events unchanged, which
     * is still null on the first load.
     */
    private List<Event> buildEventList(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            this.events = new ArrayList<>();

            Event first = new Event();
            first.setName(getResources().getString(R.string.quiz_create_first));
            first.setItemType(0);
            this.events.add(first);

            for (Event event : events) {
                event.setItemType(1);
            }

            this.events.addAll(events);
        }
        return this.events;
    }

    /**
     * The first call creates the adapter. Later calls rebuild the same list, hide the options and
     * disable the next step, because a previously chosen option no longer belongs to the new
     * question set.
     */
    public void showQuestions(List<Question> questions) {

        if (questionAdapter == null) {
            this.questions = new ArrayList<>();
            questionAdapter = new QuestionAdapter(this, buildQuestionList(questions));
            questionRecyclerView.setAdapter(questionAdapter);
        } else {
            this.questions.clear();
            questionAdapter.setNewData(buildQuestionList(questions));
            optionRecyclerView.setVisibility(View.GONE);
            setNextStepEnabled(false);
        }
    }

    /**
     * Appends to this.questions, which both callers empty first; without that the prompt row and
     * old questions would remain.
     */
    private List<Question> buildQuestionList(List<Question> questions) {
        if (questions != null && !questions.isEmpty()) {
            Question first = new Question();
            first.setStem(getResources().getString(R.string.quiz_create_second));
            first.setItemType(0);
            this.questions.add(first);

            for (Question question : questions) {
                question.setItemType(1);
            }

            this.questions.addAll(questions);
        }
        return this.questions;
    }

    /**
     * The options list is rebuilt like the question list, and the option panel is then made
     * visible.
     */
    public void showOptions(List<Option> options) {
        if (optionAdapter == null) {
            this.options = new ArrayList<>();
            optionAdapter = new TempletOptionAdapter(this, buildOptionList(options));
            optionRecyclerView.setAdapter(optionAdapter);
        } else {
            this.options.clear();
            optionAdapter.setNewData(buildOptionList(options));
        }
        optionRecyclerView.setVisibility(View.VISIBLE);
        // Posting the scroll lets it run after the newly shown options are laid out, so the view
        // can reach the new bottom.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        // Exactly two selected options are required: 1 selected disables the button, 2 enables it,
        // and 3 disables it again.
        setNextStepEnabled(optionAdapter.getSelectedOptions() != null && optionAdapter.getSelectedOptions().size() == 2);
    }

    private List<Option> buildOptionList(List<Option> options) {
        if (options != null && !options.isEmpty()) {
            Option first = new Option();
            first.setDescription(getResources().getString(R.string.quiz_create_third));
            first.setItemType(0);
            this.options.add(first);

            for (Option option : options) {
                option.setItemType(1);
            }

            this.options.addAll(options);
        }
        return this.options;
    }

    public void setNextStepEnabled(boolean enable) {
        nextStepView.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_step:
                // Records an analytics event before leaving for the create screen.
                AnalyticsUtil.trackEvent("app::quiz::create::home");
                goToCreateQuiz();
                break;

            default:
                // Other ids are passed to the base class handler.
                super.onClick(v);
                break;
        }
    }

    /**
     * Reads all three current selections and relies on the button being enabled only when they
     * exist. The options list is cast to Serializable for the intent extra, and request code 100
     * is matched in onActivityResult.
     */
    private void goToCreateQuiz() {
        Intent intent = new Intent(this, CreateQuizActivity.class);
        intent.putExtra("eventID", eventAdapter.getSelectedEvent().getId());
        intent.putExtra("eventName", eventAdapter.getSelectedEvent().getName());
        intent.putExtra("startTime", eventAdapter.getSelectedEvent().getStartTime());
        intent.putExtra("endTime", eventAdapter.getSelectedEvent().getEndTime());
        intent.putExtra("questionID", questionAdapter.getSelectedQuestion().getId());
        intent.putExtra("questionName", questionAdapter.getSelectedQuestion().getStem());
        intent.putExtra("options", (Serializable) optionAdapter.getSelectedOptions());
        startActivityForResult(intent, 100);
    }

    private void showLoading2() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(R
                    .string
                    .loading).cancelable(false).progress(true, 0).widgetColorRes(R.color.swipe_refresh).build();
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the create screen's data is handed back to this screen's caller and the
        // template screen closes; any other result leaves the user here to pick again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
