/*
 * Confirmation screen shown after a successful post, built with the shared header from
 * BaseActivity2 and the settings FeedbackActivity passes along.
 */
package com.ralreren.component.feedback.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreren.component.feedback.R;
import com.ralreren.component.feedback.util.FeedbackConfigLoader;

public class SuccessActivity extends BaseActivity2 {

    @Override
    public void initData(Bundle savedInstanceState) {}

    @Override
    public int getLayoutResId() {
        return R.layout.feedback_activity_success;
    }

    @Override
    public void initViews() {}

    @Override
    public void setupViews(LayoutInflater layoutInflater) {
        // The message comes from FeedbackConfigLoader; when it is empty the layout's own text
        // stays.
        String response = FeedbackConfigLoader.getSuccessMessage(this);
        if (!TextUtils.isEmpty(response)) {
            TextView view = (TextView) findViewById(R.id.tv_feedback_response);
            view.setText(response);
        }
    }

    @Override
    public void initListeners() {
        // Closing only finishes this screen, because FeedbackActivity has already finished itself.
        View view = findViewById(R.id.feedback_btn_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
