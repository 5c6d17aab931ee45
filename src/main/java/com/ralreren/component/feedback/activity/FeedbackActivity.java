/*
 * The form takes the token from the Intent, caller, product line, region and contact label from
 * FeedbackConfigLoader, and version and device id from DeviceUtil2. ProblemAdapter and
 * ContactAdapter call back into updateSubmitButton and onContactTypeSelected as the user picks
 * rows, and the description watcher also calls updateSubmitButton, which keeps the stored
 * description current. submitFeedback starts submitTask on a new thread, and submitTask hands the
 * result to ResultHandler on the main thread, which closes the dialog and either shows a failure
 * toast or moves on to SuccessActivity.
 */
package com.ralreren.component.feedback.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreren.component.feedback.FeedbackAgent;
import com.ralreren.component.feedback.R;
import com.ralreren.component.feedback.adapter.ContactAdapter;
import com.ralreren.component.feedback.adapter.ProblemAdapter;
import com.ralreren.component.feedback.model.FeedbackContact;
import com.ralreren.component.feedback.model.FeedbackType;
import com.ralreren.component.feedback.callback.FeedbackCallback;
import com.ralreren.component.feedback.util.DeviceUtil2;
import com.ralreren.component.feedback.util.FeedbackConfig;
import com.ralreren.component.feedback.util.FeedbackConfigLoader;
import com.ralreren.component.feedback.util.HttpPoster;
import com.ralreren.component.feedback.view.FullyGridLayoutManager;
import com.ralreren.component.feedback.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Collects the selected problems, a description and a contact, then posts them to
 * FeedbackConfig.feedbackUrl on a worker thread and, once posted, opens SuccessActivity.
 */
public class FeedbackActivity extends BaseActivity2 {

    /**
     * Created in initData on the main thread, so its messages are handled on the main looper even
     * when sent from the worker thread.
     */
    private ResultHandler resultHandler;
    /**
     * Set for each submission and cleared by ResultHandler once the post has finished.
     */
    private LoadingDialog loadingDialog;

    private RecyclerView problemRecycler;
    private RecyclerView contactRecycler;
    private ProblemAdapter problemAdapter;
    private EditText descriptionEdit;
    private EditText contactEdit;
    private TextView contactTypeView;
    private TextView tipsView;
    private Button submitButton;

    private FeedbackCallback contactCallback;

    private String ssoToken = "";
    private String clientVersion;
    private String equipmentCode;
    private String caller;
    private String productLine;
    private String contactType;
    private String region;
    /**
     * Trimmed description, refreshed by updateSubmitButton on every text change and read by
     * submitTask when building the request.
     */
    private String description = "";
    private String contactLabel;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Put there by FeedbackAgent.startFeedback; an empty value means no token is added to the
        // request URL.
        ssoToken = getIntent().getStringExtra("ssoTk");
        caller = FeedbackConfigLoader.getCallerId(this);
        productLine = FeedbackConfigLoader.getProductLine(this);
        region = FeedbackConfigLoader.getRegion(this);
        contactLabel = FeedbackConfigLoader.getContact(this);
        clientVersion = DeviceUtil2.getAppVersion(this);
        equipmentCode = DeviceUtil2.getDeviceId(this);
        contactType = "5"; // used until a contact type is selected
        resultHandler = new ResultHandler(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.feedback_activity_feedback;
    }

    /**
     * Runs only because getLayoutResId returns a non-zero id; setupViews and initListeners use the
     * views found here.
     */
    @Override
    public void initViews() {
        problemRecycler = (RecyclerView) findViewById(R.id.feedback_rv_problem);
        contactRecycler = (RecyclerView) findViewById(R.id.feedback_rv_contact);
        descriptionEdit = (EditText) findViewById(R.id.feedback_et_description);
        contactEdit = (EditText) findViewById(R.id.feedback_et_contact);
        contactTypeView = (TextView) findViewById(R.id.feedback_tv_contact);
        submitButton = (Button) findViewById(R.id.feedback_btn_submit);
        tipsView = (TextView) findViewById(R.id.tv_et_tips);
    }

    @Override
    public void setupViews(LayoutInflater layoutInflater) {
        initRecyclerViews();
    }

    private void initRecyclerViews() {
        // Problem types in two columns and contact options in four, both lists taken from
        // FeedbackConfigLoader.
        FullyGridLayoutManager problemLayoutManager = new FullyGridLayoutManager(this, 2);
        problemRecycler.setLayoutManager(problemLayoutManager);
        problemAdapter = new ProblemAdapter(this, FeedbackConfigLoader.getFeedbackTypes(this));
        problemRecycler.setAdapter(problemAdapter);

        FullyGridLayoutManager contactLayoutManager = new FullyGridLayoutManager(this, 4);
        contactRecycler.setLayoutManager(contactLayoutManager);
        ContactAdapter contactAdapter = new ContactAdapter(this, FeedbackConfigLoader.getContactOptions(this));
        contactRecycler.setAdapter(contactAdapter);

        contactTypeView.setText(contactLabel);
        descriptionEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descriptionEdit.setHorizontallyScrolling(false);
        descriptionEdit.setSingleLine(false);
        // Starts disabled because nothing is selected and the description is empty;
        // updateSubmitButton enables it later.
        submitButton.setEnabled(false);
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });

        // The contact label only reacts to taps when the agent has a callback, and isFastClick
        // drops repeated taps.
        contactCallback = FeedbackAgent.getInstance().getCallback();
        if (contactCallback != null) {
            contactTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!DeviceUtil2.isFastClick()) {
                        contactCallback.onComplete();
                    }
                }
            });
        }

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Remaining characters out of 200: with 150 typed it shows 50 in the
                // feedback_content2 color, at 200 it shows 0 in the feedback_title color, and past
                // 200 the number goes negative.
                int lastCnt = 200 - charSequence.length();
                if (lastCnt > 0) {
                    tipsView.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.feedback_content2));
                } else {
                    tipsView.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.feedback_title));
                }
                tipsView.setText(String.valueOf(lastCnt));

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each edit so the button state and the stored description follow the
                // text.
                updateSubmitButton();
            }
        });
    }

    /**
     * Also called by ProblemAdapter after each toggle. The button is enabled when at least one
     * problem is checked or the trimmed description is non-empty: no problems and only spaces
     * disables it, one problem and no text enables it.
     */
    public void updateSubmitButton() {
        description = descriptionEdit.getText().toString().trim();
        boolean enable = true;
        if (problemAdapter.getSelectedProblems().size() == 0 && TextUtils.isEmpty(description)) {
            enable = false;
        }
        submitButton.setEnabled(enable);
    }

    /**
     * Maps the chosen option's name to a contactType code from 1 to 4 and picks a fitting keyboard
     * for the contact field; a name matching no case keeps the previous code, which starts as "5".
     */
    public void onContactTypeSelected(FeedbackContact contact) {
        switch (contact.getName()) {
            case "QQ":
                contactType = "1";
                contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case "微信":
                contactType = "2";
                contactEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;

            case "邮箱":
                contactType = "3";
                contactEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case "手机":
                contactType = "4";
                contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            default:
                break;
        }
    }

    /**
     * isFastClick drops double taps so one press starts one post; with no network only a toast is
     * shown and no dialog or thread is created.
     */
    private void submitFeedback() {
        if (!DeviceUtil2.isFastClick()) {
            if (DeviceUtil2.isNetworkAvailable(this)) {
                loadingDialog = new LoadingDialog(FeedbackActivity.this);
                // The dialog stays until ResultHandler dismisses it, so taps outside cannot close
                // it during the post.
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
                Thread thread = new Thread(submitTask);
                thread.start();
            } else {
                Toast.makeText(FeedbackActivity.this, R.string.feedback_no_network_connected, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Runnable submitTask = new Runnable() {
        @Override
        public void run() {

            // Runs on the worker thread started by submitFeedback; these parameters are what
            // HttpPoster posts.
            HashMap<String, String> params = new HashMap<>();
            params.put("productLine", productLine);
            params.put("contact", contactEdit.getText().toString().trim());
            params.put("contactType", contactType);
            params.put("region", region);
            params.put("clientVersion", clientVersion);
            params.put("os", Build.VERSION.RELEASE);
            params.put("clientType", Build.MODEL);
            params.put("equipmentCode", equipmentCode);
            StringBuilder builder = new StringBuilder();
            // Joins the selected ids with commas and drops the trailing one: ids 3 and 7 give
            // "3,7", and no selection gives "".
            for (FeedbackType p : problemAdapter.getSelectedProblems()) {
                builder.append(p.getId()).append(",");
            }
            String problemIds = builder.toString().endsWith(",") ?
                    builder.substring(0, builder.length() - 1) : builder.toString();
            params.put("feedType", problemIds);
            params.put("desc", description);

            StringBuilder build = new StringBuilder();
            // caller always goes in the query string, ssoTk only when a token was passed in.
            build.append(FeedbackConfig.feedbackUrl).append("?caller=").append(caller);
            if (!TextUtils.isEmpty(ssoToken)) {
                build.append("&ssoTk=").append(ssoToken);
            }

            // Any exception from the post leaves response null, which the handler shows as a
            // failure.
            String response = null;
            try {
                response = HttpPoster.post(build.toString(), params);
            } catch (Exception e) {
            }

            // what 0 is the only code ResultHandler handles; a null response in the bundle marks
            // failure.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("response", response);
            msg.setData(bundle);
            msg.what = 0;
            resultHandler.sendMessage(msg);
        }
    };

    /**
     * Static and holding only a weak reference, so a message still queued after the activity is
     * gone does not keep it alive and is dropped.
     */
    static class ResultHandler extends Handler {
        WeakReference<FeedbackActivity> activityRef;

        ResultHandler(FeedbackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FeedbackActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    try {
                        // Wrapped because the dialog may already be gone along with its window;
                        // the result is still processed.
                        activity.loadingDialog.dismiss();
                        activity.loadingDialog = null;
                    } catch (Exception e) {
                    }
                    // No toast or new screen once the activity is closing.
                    if (activity.isFinishing()) {
                        break;
                    }
                    // A failed post has no response: the form stays, so it can be sent again.
                    if (msg.getData().getString("response") == null) {
                        Toast.makeText(activity, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Closes the form so back does not return to it, and passes the same header
                    // settings so SuccessActivity looks the same.
                    activity.finish();
                    Intent intent = new Intent(activity, SuccessActivity.class);
                    intent.putExtra("title", activity.title);
                    intent.putExtra("themeColorRes", activity.themeColorRes);
                    intent.putExtra("needTintStatusBar", activity.needTintStatusBar);
                    activity.startActivity(intent);
                    break;
            }
        }
    }
}
