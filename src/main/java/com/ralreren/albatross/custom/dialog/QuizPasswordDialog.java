/*
 * Asks for a six-character password and checks it through a caller-supplied PasswordVerifier.
 * Builder writes the title, verifier, cancel listener and cancelable flag into its single dialog.
 * show() binds data after super.show(), because the views are only found in onCreate, and then
 * schedules the soft keyboard. The confirm button switches the dialog between an input state and
 * an error-tips state, using whether the tips view is shown as that state.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreren.albatross.R;

public class QuizPasswordDialog extends Dialog {
    private TextView titleView;
    private TextView tipsView;
    private EditText inputView;
    private Button confirmButton;
    private Button cancelButton;

    private String title;

    /**
     * Must be set before the first confirm press, because the confirm handler calls it with no
     * null check.
     */
    private PasswordVerifier verifier;

    private View.OnClickListener cancelListener;

    private QuizPasswordDialog(Context context) {
        super(context, R.style.dialog_input);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        titleView = (TextView) findViewById(R.id.title);
        tipsView = (TextView) findViewById(R.id.tips);
        inputView = (EditText) findViewById(R.id.edittext);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    @Override
    public void show() {
        super.show();
        bindData(this);

        // The keyboard is requested 200 ms after showing, giving the window time to take focus
        // first. The request is posted to the input, so it runs on the UI thread.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    private void bindData(final QuizPasswordDialog dialog) {
        if (!TextUtils.isEmpty(dialog.title)) {
            dialog.titleView.setText(dialog.title);
        }
        dialog.cancelButton.setOnClickListener(dialog.cancelListener);
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the input state, a failed check hides the input and shows the tips. A passed
                // check changes nothing here, leaving any follow-up to the verifier. In the tips
                // state, the same button clears and restores the input.
                if (!tipsView.isShown()) {
                    if (!verifier.verify(inputView.getText().toString())) {
                        inputView.setVisibility(View.GONE);
                        tipsView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clearing the text fires afterTextChanged with length 0, which disables
                    // confirm until six characters are typed again.
                    inputView.setText("");
                    inputView.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                }
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables confirm at exactly six characters: typing five keeps it off, the sixth
                // turns it on, and a seventh turns it off again.
                if (s.length() == 6) {
                    dialog.confirmButton.setEnabled(true);
                } else {
                    dialog.confirmButton.setEnabled(false);
                }
            }
        });
    }

    private void showKeyboard() {
        // Skips the work if the request runs before onCreate has found the view.
        if (inputView != null) {
            // The focusable flags are forced on so requestFocus succeeds even if the layout turned
            // them off, because showSoftInput only acts on a view that has focus.
            inputView.setFocusable(true);
            inputView.setFocusableInTouchMode(true);
            inputView.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputView, 0);
        }
    }

    public static class Builder {
        private QuizPasswordDialog dialog;

        public Builder(Context context) {
            dialog = new QuizPasswordDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setVerifier(PasswordVerifier verifier) {
            dialog.verifier = verifier;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            dialog.cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        /**
         * Returns the same instance each time; nothing checks that a verifier was set.
         */
        public QuizPasswordDialog build() {
            return dialog;
        }
    }

    public static interface PasswordVerifier {
        /**
         * Returns true when the entered text is accepted; false switches the dialog to its tips
         * state.
         */
        boolean verify(String content);
    }
}
