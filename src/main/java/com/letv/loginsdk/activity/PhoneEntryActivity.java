/*
 * Base screen for flows that start from a phone number: it builds a phone field and a next button
 * in code and hands a valid number to the subclass's onNext. A number is valid when it is 6 to 15
 * digits after trimming. When a later screen in the flow returns result 250 with data, this screen
 * tells the registered login callback and passes the same result back up, closing itself, so a
 * whole chain of these screens unwinds.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.callback.LoginSuccess;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.utils.UITools;

/** A page asking for a phone number, then a next step; a sign-in further on (result 250) is passed back. */
public abstract class PhoneEntryActivity extends Activity {
    /**
     * Protected so subclasses can read the field; created in onCreate, so it is null before then.
     */
    protected EditText mPhoneEdit;
    /**
     * Subclasses disable and re-enable this while a request runs.
     */
    protected Button mNextButton;

    /**
     * String resource used as the screen title, read once in onCreate.
     */
    protected abstract int titleRes();

    /**
     * Called on the main thread only with a phone number that passed the digit check.
     */
    protected abstract void onNext(String phone);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleRes());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPhoneEdit = new EditText(this);
        mPhoneEdit.setHint(R.string.input_phone_number);
        mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mNextButton = new Button(this);
        mNextButton.setText(R.string.next_step);
        root.addView(mPhoneEdit);
        root.addView(mNextButton);
        setContentView(root);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEdit.getText().toString().trim();
                // The regex needs the whole string to be 6–15 digits: "13800138000" (11 digits)
                // passes, while "12345" (5) or any input with "+", spaces or dashes fails.
                if (TextUtils.isEmpty(phone) || !phone.matches("\\d{6,15}")) {
                    UITools.showToast(PhoneEntryActivity.this, R.string.input_phone_number);
                } else {
                    onNext(phone);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 250 with data counts; any other result, including a plain back press, leaves
        // this screen open.
        if (resultCode == 250 && data != null) {
            LoginSuccessCallBack cb = LoginSuccess.getInstance().getmLoginSuccessCallBack();
            if (cb != null) {
                // The user object is taken from the "userBean" extra and cast to UserBean.
                cb.loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, (UserBean) data.getExtras().get("userBean"));
            }
            // Forwarding the same code and data lets the screen below react as well, so each
            // screen in the chain closes in turn.
            setResult(250, data);
            finish();
        }
    }
}
