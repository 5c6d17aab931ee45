/*
 * First registration step: reuses the shared phone-entry screen with a register title and, once a
 * valid number is entered, opens the password step with that number.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;

import com.letv.loginsdk.R;

/** Register, step 1: the phone number; step 2 is LetvRegisterPasswordActivity. */
public class LetvRegisterActivity extends PhoneEntryActivity {

    public static void lunch(Activity activity, boolean goBackAndCloseIsShowFlag) {
        Intent intent = new Intent(activity, LetvRegisterActivity.class);
        intent.putExtra("GOBACKORCLOSE", goBackAndCloseIsShowFlag);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected int titleRes() {
        return R.string.register_now;
    }

    @Override
    protected void onNext(String phone) {
        // The GOBACKORCLOSE flag is passed through to the next step, read as false when the
        // launcher did not set it.
        LetvRegisterPasswordActivity.lunch(this, getIntent().getBooleanExtra("GOBACKORCLOSE", false), phone);
    }
}
