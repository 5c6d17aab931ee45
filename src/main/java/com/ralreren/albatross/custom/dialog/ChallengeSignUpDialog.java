/*
 * Shows a single-button sign-up prompt from the dialog_challenge_signup layout in the dialog_input
 * style. The constructor is private, so instances come from Builder, which writes the title,
 * confirm listener and cancelable flag straight into the dialog it created. show() calls
 * super.show() before bindData because the views are only looked up in onCreate, which that first
 * show triggers.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreren.albatross.R;

public class ChallengeSignUpDialog extends Dialog {
    private TextView titleView;
    private TextView tipsView;
    private Button confirmButton;

    private String title;

    private View.OnClickListener confirmListener;

    private ChallengeSignUpDialog(Context context) {
        super(context, R.style.dialog_input);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_challenge_signup);
        titleView = (TextView) findViewById(R.id.title);
        tipsView = (TextView) findViewById(R.id.tips);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void show() {
        super.show();
        bindData(this);
    }

    private void bindData(final ChallengeSignUpDialog dialog) {
        // A null or empty title keeps the layout's own title text.
        if (!TextUtils.isEmpty(dialog.title)) {
            dialog.titleView.setText(dialog.title);
        }
        // Set on every show; a null listener leaves the button with no click action.
        dialog.confirmButton.setOnClickListener(dialog.confirmListener);
    }

    public static class Builder {
        private ChallengeSignUpDialog dialog;

        public Builder(Context context) {
            dialog = new ChallengeSignUpDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener confirmListener) {
            dialog.confirmListener = confirmListener;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        /**
         * Returns the same instance on each call, so one Builder never yields two dialogs.
         */
        public ChallengeSignUpDialog build() {
            return dialog;
        }
    }
}
