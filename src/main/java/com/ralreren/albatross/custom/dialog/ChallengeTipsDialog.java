/*
 * Shows a tips dialog with confirm and ignore buttons from the dialog_challenge_tips layout.
 * Builder writes the tips text, both listeners and the cancelable flag into the one dialog it
 * owns, and build() hands out that same dialog. On show, bindData runs after super.show(), since
 * the title, tips and button views exist only once onCreate has run during that first show.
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

public class ChallengeTipsDialog extends Dialog {
    private TextView titleView;
    private TextView tipsView;
    private Button confirmButton;
    private Button ignoreButton;

    private String title;
    private String tips;

    /**
     * Neither button dismisses the dialog by itself; closing on a press is left to whatever
     * listener the caller supplies.
     */
    private View.OnClickListener confirmListener, ignoreListener;

    private ChallengeTipsDialog(Context context) {
        super(context, R.style.dialog_input);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_challenge_tips);
        titleView = (TextView) findViewById(R.id.title);
        tipsView = (TextView) findViewById(R.id.tips);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        ignoreButton = (Button) findViewById(R.id.btn_ignore);
    }

    @Override
    public void show() {
        super.show();
        bindData(this);
    }

    private void bindData(final ChallengeTipsDialog dialog) {
        // A null or empty title or tips value leaves the layout text in place, so a Builder that
        // never sets tips shows the layout's default.
        if (!TextUtils.isEmpty(dialog.title)) {
            dialog.titleView.setText(dialog.title);
        }
        if (!TextUtils.isEmpty(dialog.tips)) {
            dialog.tipsView.setText(dialog.tips);
        }
        dialog.confirmButton.setOnClickListener(dialog.confirmListener);
        dialog.ignoreButton.setOnClickListener(dialog.ignoreListener);
    }

    public static class Builder {
        private ChallengeTipsDialog dialog;

        public Builder(Context context) {
            dialog = new ChallengeTipsDialog(context);
        }

        public Builder setTips(String tips) {
            dialog.tips = tips;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            dialog.confirmListener = listener;
            return this;
        }

        public Builder setIgnoreListener(View.OnClickListener listener) {
            dialog.ignoreListener = listener;
            return this;
        }

        /**
         * Passed to Dialog.setCancelable at once, so it already governs back-key cancelling before
         * show().
         */
        public Builder setCancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        public ChallengeTipsDialog build() {
            return dialog;
        }
    }
}
