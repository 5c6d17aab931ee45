/*
 * Lets the user edit a nickname, pre-filled from the NICKNAME extra, and saves it for the user in
 * the UID extra. A blank entry after trimming is refused with a toast and sends nothing. On a
 * successful network answer the registered nickname callback, if any, gets the new name, and the
 * screen closes with result code 4096. On a failed answer the server's message, or a generic
 * network message, is shown and the screen stays open for another try.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UpdateUserInfoBean;
import com.letv.loginsdk.callback.ModifyNickNameSuccess;
import com.letv.loginsdk.callback.ModifyNickNameSuccessCallBack;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.UITools;

/** Edits the nickname (extras NICKNAME, UID); on save tells ModifyNickNameSuccess's callback and returns RESULT_OK. */
public class ModifyNickNameActivity extends Activity {

    /**
     * Delegates to the three-argument form, which sets the same extras.
     */
    public static void lunch(boolean fromDialog, String nickName, String uid, Activity activity) {
        lunch(nickName, uid, activity);
    }

    public static void lunch(String nickName, String uid, Activity activity) {
        Intent intent = new Intent(activity, ModifyNickNameActivity.class);
        intent.putExtra("NICKNAME", nickName);
        intent.putExtra("UID", uid);
        // Request code 0; the caller learns of a save only by result code 4096.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.nickname_set);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText edit = new EditText(this);
        // A missing NICKNAME extra leaves the field empty.
        edit.setText(getIntent().getStringExtra("NICKNAME"));
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        root.addView(edit);
        root.addView(save);
        setContentView(root);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so input of only spaces counts as empty and is
                // rejected.
                final String nick = edit.getText().toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    UITools.showToast(ModifyNickNameActivity.this, R.string.nickname_empty_prompt);
                    return;
                }
                // The uid is read again from the launching intent at click time, not copied
                // earlier.
                GetResponseTask.getGetResponseTaskInstance().updateUserNickName(getIntent().getStringExtra("UID"), nick,
                        new SimpleResponse<UpdateUserInfoBean>() {
                            @Override
                            public void onNetworkResponse(VolleyRequest<UpdateUserInfoBean> request, UpdateUserInfoBean result,
                                                          DataHull hull, VolleyResponse.NetworkResponseState state) {
                                if (state != VolleyResponse.NetworkResponseState.SUCCESS) {
                                    // Prefers the server's own message from the hull and falls
                                    // back to the generic network string when that message is
                                    // empty.
                                    UITools.showToast(ModifyNickNameActivity.this, TextUtils.isEmpty(hull.message)
                                            ? getString(R.string.net_no) : hull.message);
                                    // Returning here keeps the screen and the typed text so the
                                    // user can press save again.
                                    return;
                                }
                                // The nickname callback is a process-wide singleton, so whichever
                                // listener registered last gets the trimmed new name before the
                                // screen closes.
                                ModifyNickNameSuccessCallBack cb = ModifyNickNameSuccess.getInstance().getmCallBack();
                                if (cb != null) {
                                    cb.modifyNickNameSuccess(nick);
                                }
                                setResult(4096);   // PersonalInfoActivity closes on this code
                                finish();
                            }
                        });
            }
        });
    }
}
