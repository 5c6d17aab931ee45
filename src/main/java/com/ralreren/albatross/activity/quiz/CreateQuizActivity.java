/*
 * Collects the settings for a private quiz on one event question and posts it to the server.
 * handleArguments reads the event, question, options and end time from the intent and splits the
 * end time into calendar fields. initData2 shows these values, binds an OptionAdapter over the
 * options and starts an asynchronous balance fetch. The coin buttons, the passcode switch and the
 * date row change the state that updateSubmitButton checks before enabling the create button.
 * createQuiz then posts the quiz with the creator as banker and first bettor, and a successful
 * reply returns the new quiz id to the caller through setResult.
 */
package com.ralreren.albatross.activity.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.quiz.create.OptionAdapter;
import com.ralreren.albatross.custom.quiz.DateTimePicker;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.quiz.Bet;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;

import org.xutils.common.Callback;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Create Quiz activity.
 * <p/>
 * Provides the following data for create quiz:
 * <ul>
 * <li>type (PRIVATE)</li>
 * <li>status (IN_PROGRESS)</li>
 * <li>bettingMode (PRESET_QUOTA)</li>
 * <li>questionId</li>
 * <li>eventName</li>
 * <li>eventId</li>
 * <li>startTime</li>
 * <li>endTime</li>
 * <li>coinsAmount</li>
 * <li>maximumLimitsOfParticipants (2)</li>
 * <li>minimumBetAmountLimits (10)</li>
 * <li>maximumBetAmountLimits (100)</li>
 * <li>baseBetUnitQuota (10)</li>
 * <li>presetQuota (same as coinsAmount)</li>
 * <li>candidateOptionIds</li>
 * <li>banker (a User object who created the quiz)</li>
 * <li>passcodeRequired</li>
 * <li>passcode</li>
 * <li>bets (an array of Bet objects. Bet - bettor, coinsAmount, bettingTime, chosenOptionId)</li>
 * </ul>
 * </p>
 */
public class CreateQuizActivity extends BaseActivity implements View.OnClickListener {
    private TextView createButton;
    private ImageView passwordSwitch;
    private RelativeLayout inputLayout;
    private EditText passcodeInput;
    private TextView coins10Button;
    private TextView coins50Button;
    private TextView coins100Button;

    private RecyclerView optionList;
    private RelativeLayout dateLayout;
    private TextView dateText;

    /**
     * Built on first use by showLoadingDialog and reused afterwards; null until then.
     */
    private MaterialDialog progressDialog3 = null;

    //intent info
    private String eventId;
    private String eventName;
    private String questionId;
    private String questionName;
    /**
     * Candidate options: their ids fill candidateOptionIds, and OptionAdapter reports which one
     * the user picked.
     */
    private List<Option> options;
    private String startTime;
    private String endTime;
    /**
     * End time that createQuiz sends; it starts as the intent's endTime and is replaced on each
     * date picker submit.
     */
    private String pickedEndTime;

    private OptionAdapter optionAdapter;

    //date
    private Calendar endCalendar;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    /**
     * fetchBalance replaces this with the server value when the reply parses as a number; until
     * then, or if the request fails, the create check uses this starting value.
     */
    private int balance = 99999;
    private boolean passcodeEnabled = false;
    /**
     * Refreshed only by updateSubmitButton while the switch is on, so it keeps its last value
     * after the switch is turned off and createQuiz still sends it.
     */
    private String passcode = "";
    /**
     * -1 means no coin amount has been picked yet, and updateSubmitButton keeps the create button
     * disabled while it holds.
     */
    private int selectedCoins = -1;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        eventId = getIntent().getStringExtra("eventID");
        eventName = getIntent().getStringExtra("eventName");
        questionId = getIntent().getStringExtra("questionID");
        questionName = getIntent().getStringExtra("questionName");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        // Starting equal to endTime means a quiz created without opening the picker uses the
        // event's end time.
        pickedEndTime = endTime;
        options = (List<Option>) getIntent().getSerializableExtra("options");

        endCalendar = DateUtils2.parseCalendar(endTime);
        year = endCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 matches the +1 used for setMaxDateTime in
        // showDatePicker; a MONTH of 0 is stored as 1.
        month = endCalendar.get(Calendar.MONTH) + 1;
        day = endCalendar.get(Calendar.DAY_OF_MONTH);
        hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        minute = endCalendar.get(Calendar.MINUTE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_create;
    }

    @Override
    public void initViews() {
        setMiddleText("创建竞猜");
        setRightVisible(false);

        createButton = (TextView) findViewById(R.id.tv_create);
        passwordSwitch = (ImageView) findViewById(R.id.switch_password);
        inputLayout = (RelativeLayout) findViewById(R.id.layout_input);
        passcodeInput = (EditText) findViewById(R.id.et_input);
        coins10Button = (TextView) findViewById(R.id.btn_10);
        coins50Button = (TextView) findViewById(R.id.btn_50);
        coins100Button = (TextView) findViewById(R.id.btn_100);

        optionList = (RecyclerView) findViewById(R.id.rv_option);
        dateLayout = (RelativeLayout) findViewById(R.id.layout_date);
        dateText = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        TextView tvEvent = (TextView) findViewById(R.id.tv_event);
        tvEvent.setText(eventName);
        TextView tvQuestion = (TextView) findViewById(R.id.question);
        tvQuestion.setText(questionName);
        // Drops the last three characters, the seconds part, so "... 18:30:00" shows as "...
        // 18:30"; endTime must be at least three characters long for substring to succeed.
        dateText.setText(endTime.substring(0, endTime.length() - 3));

        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionList.setLayoutManager(llManager);
        optionAdapter = new OptionAdapter(this, options);
        optionList.setAdapter(optionAdapter);

        //fetch balance from server
        fetchBalance();
    }

    @Override
    public void initListeners() {
        createButton.setOnClickListener(this);
        passwordSwitch.setOnClickListener(this);
        coins10Button.setOnClickListener(this);
        coins50Button.setOnClickListener(this);
        coins100Button.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        passcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checks after every edit, so the button enables as soon as the sixth passcode
                // character is typed.
                updateSubmitButton();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                // Compares the chosen amount with the last known balance; for example, with a
                // balance of 30 and 50 picked, the insufficient-balance toast appears and nothing
                // is sent.
                if(balance >= selectedCoins) {
                    createQuiz();
                } else {
                    ToastUtils.show(this, "您的乐高币余额不足");
                }
                break;

            case R.id.switch_password:
                // togglePasscode flips passcodeEnabled first, so updateSubmitButton sees the new
                // switch state.
                togglePasscode();
                updateSubmitButton();
                break;

            case R.id.layout_date:
                showDatePicker();
                break;

            case R.id.btn_10:
                // The amount is stored before updateSubmitButton runs, so the check sees the new
                // amount.
                selectCoins(10);
                updateSubmitButton();
                break;
            case R.id.btn_50:
                selectCoins(50);
                updateSubmitButton();
                break;
            case R.id.btn_100:
                selectCoins(100);
                updateSubmitButton();
                break;
            default:
                // Ids not handled here go to BaseActivity's click handling.
                super.onClick(v);
                break;
        }
    }

    /**
     * Fetch user's balance from server.
     */
    private void fetchBalance() {
        // Builds the balance URL from the stored user id; error, cancel and finish callbacks do
        // nothing, so balance stays unchanged when the request fails.
        String url = String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance
                (this).getUserId());
        HttpUtils.get(url, new Callback.CommonCallback() {
            @Override
            public void onSuccess(final Object result) {
                handleBalanceResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            public void handleBalanceResponse(String response) {
                if (StringUtil.isNotEmpty(response)) {
                    HttpRespObjectEntity<String> httpRespObjectEntity = GsonUtils.fromJson2(response, new TypeToken<HttpRespObjectEntity<String>>
                            () {}
                            .getType());

                    if (null != httpRespObjectEntity && null != httpRespObjectEntity.getData()) {
                        try {
                            // The data string is parsed as a float and truncated toward zero, so
                            // "123.9" becomes 123; a non-numeric string is logged and balance
                            // keeps its previous value.
                            balance = (int) Float.parseFloat(httpRespObjectEntity.getData());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks input data and update submit button state
     */
    public void updateSubmitButton() {
        // The button enables only when an option is selected, a coin amount is picked and, if the
        // switch is on, the trimmed passcode is exactly six characters long.
        if (null == optionAdapter.getSelectedOption()) {
            createButton.setEnabled(false);
        } else {
            if (passcodeEnabled) {
                passcode = passcodeInput.getText().toString().trim();
                // Returning here stops the coin check below from re-enabling the button; "12345",
                // or input that trims to seven characters, keeps it disabled.
                if (TextUtils.isEmpty(passcode) || passcode.length() != 6) {
                    createButton.setEnabled(false);
                    return;
                }
            }

            if (-1 == selectedCoins) {
                createButton.setEnabled(false);
            } else {
                createButton.setEnabled(true);
            }
        }
    }


    /**
     * Creates quiz
     * Call this API when user clicks on '创建' button on Create Quiz page.
     */
    private void createQuiz() {
        // The dialog opens before the body is built, and onFinished closes it once the request
        // ends.
        showLoadingDialog();
        Quiz quiz = new Quiz();
        quiz.setType("PRIVATE");
        quiz.setStatus("IN_PROGRESS");
        quiz.setBettingMode("PRESET_QUOTA");
        quiz.setQuestionId(questionId);
        quiz.setEventName(eventName);
        quiz.setEventId(eventId);
        // Start time is the device's current time, not the startTime read from the intent.
        quiz.setStartTime(DateUtils2.formatFullDateTime(new Date()));
        quiz.setEndTime(pickedEndTime);
        quiz.setCoinsAmount(selectedCoins);
        // Fixed limits: two participants, bets from 10 to 100 in units of 10, and presetQuota
        // equal to the chosen stake.
        quiz.setMaximumLimitsOfParticipants(2);
        quiz.setMinimumBetAmountLimits(10);
        quiz.setMaximumBetAmountLimits(100);
        quiz.setBaseBetUnitQuota(10);
        quiz.setPresetQuota(selectedCoins);

        // Sized for two ids, copied in list order; options with ids 7 and 9 give ["7", "9"].
        String[] candidateOptionIds = new String[2];
        for (int i = 0; i < options.size(); i++) {
            candidateOptionIds[i] = String.valueOf(options.get(i).getId());
        }
        quiz.setCandidateOptionIds(candidateOptionIds);

        // Only the user id is set on the banker, and the same object becomes the bettor below.
        UserBean userBean = new UserBean();
        userBean.setUserId(UserUtils.getUserId(this));
        quiz.setBanker(userBean);

        quiz.setPasscodeRequired(passcodeEnabled);
        quiz.setPasscode(passcode);

        // The creator's opening bet puts the chosen stake on the option picked in OptionAdapter,
        // which updateSubmitButton requires to be non-null before it enables the button.
        Bet bet = new Bet();
        bet.setBettor(userBean);
        bet.setCoinsAmount(selectedCoins);
        bet.setBettingTime(DateUtils2.formatFullDateTime(new Date()));
        bet.setChosenOptionId(optionAdapter.getSelectedOption().getId());
        quiz.setBets(new Bet[]{bet});

        String url = String.format(ApiUrls.quizEventQuizzesFormat, eventId);
        // The quiz is serialized to JSON and posted to the event's quiz URL; the reply is handled
        // in handleCreateResponse.
        HttpUtils.postJson(url, null, GsonUtils.toJson2(quiz), new Callback.CommonCallback() {
            @Override
            public void onSuccess(final Object result) {
                handleCreateResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("createQuiz onError = " + ex.toString());
                // Checks connectivity before the failure toast is shown.
                NetworkUtils3.checkNetwork(CreateQuizActivity.this);
                ToastUtils.show(CreateQuizActivity.this, "创建失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the non-cancelable dialog closes in both
                // cases.
                dismissLoadingDialog();
            }

            private void handleCreateResponse(String s) {
                LogUtils.log("createQuiz onSuccess = " + s);
                HttpRespObjectEntity<Quiz> httpRespObjectEntity = GsonUtils.fromJson2(s, new
                        TypeToken<HttpRespObjectEntity<Quiz>>() {
                        }.getType());
                if (null != httpRespObjectEntity) {
                    // Code 1 is success: the new quiz id goes back to the caller in the "quiz_id"
                    // extra with RESULT_OK, and the activity finishes.
                    if (httpRespObjectEntity.getCode().intValue() == 1) {
                        ToastUtils.show(CreateQuizActivity.this, "创建成功");

                        AnalyticsUtil.trackEvent("app::quiz::create::create");

                        Intent intent = new Intent();
                        intent.putExtra("quiz_id", httpRespObjectEntity.getData().getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (httpRespObjectEntity.getCode().intValue() == 2) {
                        if ("创建次数超过五次".equals(httpRespObjectEntity.getMessages().get(0))) {
                            ToastUtils.show(CreateQuizActivity.this, "创建次数超过五次");
                        }
                    }
                }
            }

        });
    }

    /**
     * Show the date picker.
     */
    private void showDatePicker() {
        // The picker's maximum is the intent's end time held in endCalendar, and it opens on the
        // last picked value.
        DateTimePicker picker = new DateTimePicker(this, endCalendar.get(Calendar.YEAR));
        picker.setMaxDateTime(endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH) + 1,
                endCalendar.get(Calendar.DAY_OF_MONTH),
                endCalendar.get(Calendar.HOUR_OF_DAY),
                endCalendar.get(Calendar.MINUTE));
        picker.setInitDateTime(year, month, day, hour, minute);
        picker.setSubmitListener(new DateTimePicker.DateTimeSubmitListener() {
            @Override
            public void onDateTimeSelected(String year, String month, String day, String hour, String min) {
                // Rebuilds the "year-month-day hour:min:00" string that createQuiz sends, with
                // seconds fixed at 00, and shows it without the seconds.
                pickedEndTime = year + "-" + month + "-" + day + " " + hour + ":" + min + ":00";
                dateText.setText(pickedEndTime.substring(0, pickedEndTime.length() - 3));

                // Storing the picked fields makes the next opening start from this choice.
                CreateQuizActivity.this.year = parseTimeField(year);
                CreateQuizActivity.this.month = parseTimeField(month);
                CreateQuizActivity.this.day = parseTimeField(day);
                CreateQuizActivity.this.hour = parseTimeField(hour);
                CreateQuizActivity.this.minute = parseTimeField(min);
            }
        });
        picker.show();
    }

    private void togglePasscode() {
        // The panel and icon change before the flag flips, so the branch reads the old state: off
        // shows the input, on hides it.
        if (!passcodeEnabled) {
            inputLayout.setVisibility(View.VISIBLE);
            passwordSwitch.setBackgroundResource(R.mipmap.guess_ic_open);
        } else {
            inputLayout.setVisibility(View.GONE);
            passwordSwitch.setBackgroundResource(R.mipmap.guess_ic_off);
        }
        passcodeEnabled = !passcodeEnabled;
    }

    /**
     * Selects user's coins choice, and update color of coins button.
     */
    private void selectCoins(int amount) {
        // Picking the current amount again does nothing; each case highlights the picked button
        // and resets the other two to the unselected style.
        if (selectedCoins != amount) {
            selectedCoins = amount;
            switch (amount) {
                case 10:
                    coins10Button.setTextColor(ContextCompat.getColor(this, R.color.white));
                    coins10Button.setBackgroundResource(R.color.quiz_create_btn_nor);
                    coins50Button.setTextColor(ContextCompat.getColor(this, R.color.gray_like));
                    coins50Button.setBackgroundResource(R.drawable.quiz_create_coins_bg);
                    coins100Button.setTextColor(ContextCompat.getColor(this, R.color.gray_like));
                    coins100Button.setBackgroundResource(R.drawable.quiz_create_coins_bg);
                    break;

                case 50:
                    coins10Button.setTextColor(ContextCompat.getColor(this, R.color.gray_like));
                    coins10Button.setBackgroundResource(R.drawable.quiz_create_coins_bg);
                    coins50Button.setTextColor(ContextCompat.getColor(this, R.color.white));
                    coins50Button.setBackgroundResource(R.color.quiz_create_btn_nor);
                    coins100Button.setTextColor(ContextCompat.getColor(this, R.color.gray_like));
                    coins100Button.setBackgroundResource(R.drawable.quiz_create_coins_bg);
                    break;

                case 100:
                    coins10Button.setTextColor(ContextCompat.getColor(this, R.color.gray_like));
                    coins10Button.setBackgroundResource(R.drawable.quiz_create_coins_bg);
                    coins50Button.setTextColor(ContextCompat.getColor(this, R.color.gray_like));
                    coins50Button.setBackgroundResource(R.drawable.quiz_create_coins_bg);
                    coins100Button.setTextColor(ContextCompat.getColor(this, R.color.white));
                    coins100Button.setBackgroundResource(R.color.quiz_create_btn_nor);
                    break;

                // Other amounts are stored but restyle nothing; onClick passes only 10, 50 and
                // 100.
                default:
                    break;
            }
        }
    }

    /**
     * Strips one leading zero before parsing, so "08" gives 8 and "00" gives 0.
     */
    private int parseTimeField(String field) {
        return Integer.parseInt(field.startsWith("0") ? field.substring(1) : field);
    }

    private void showLoadingDialog() {
        // The dialog is built once with a light theme and an indeterminate progress bar, and later
        // calls reuse it.
        if (null == progressDialog3) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                    .content(R.string.quiz_creating)
                    .cancelable(false)
                    .progress(true, 0).widgetColorRes(R.color.swipe_refresh);
            progressDialog3 = builder.build();
        }
        progressDialog3.show();
    }

    private void dismissLoadingDialog() {
        // The guard covers a dismiss that comes before any dialog was built.
        if (null != progressDialog3) {
            progressDialog3.dismiss();
        }
    }

}
