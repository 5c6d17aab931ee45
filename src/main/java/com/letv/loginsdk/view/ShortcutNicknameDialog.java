/*
 * An AlertDialog with a single button whose message depends on isModify; pressing the button runs
 * the callback, and the dialog then dismisses itself.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.letv.loginsdk.R;

/** Asks for a nickname (first sign-in, or a change); the button opens the nickname page. */
public class ShortcutNicknameDialog extends AlertDialog {
    public interface ShortcutNicknameDialogCallback {
        void onclick();
    }

    public ShortcutNicknameDialog(Activity activity, boolean isModify, final ShortcutNicknameDialogCallback callback) {
        super(activity);
        // isModify true picks the change prompt, false the empty-nickname prompt.
        setMessage(activity.getString(isModify ? R.string.nickname_modify_prompt : R.string.nickname_empty_prompt));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.nickname_set), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onclick();
            }
        });
    }
}
