/*
 * Builds an AlertDialog with a captcha image above a code field. The image is fetched once during
 * construction and again on each tap through GetResponseTask, and every answer replaces both the
 * bitmap and the stored cookie id. OK passes the trimmed text and the latest cookie id to the
 * callback.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.letv.loginsdk.R;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.task.VfResponseCallback;

/** Shows a captcha image (tap for another) and hands back the typed code with the captcha's cookie id. */
public class VerificationCodeDialog extends AlertDialog {
    public interface VerificationCodeDialogCallback {
        void onclick(String code, String cookieId);
    }

    /**
     * Null until the first image arrives, so OK pressed before then hands back null.
     */
    private String mCookieId;

    public VerificationCodeDialog(final Activity activity, final VerificationCodeDialogCallback callback) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final ImageView image = new ImageView(activity);
        final EditText code = new EditText(activity);
        code.setHint(R.string.login_vf_hint_text);
        // The image is a fixed 150 px tall, so it takes its height before the image loads.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
        root.addView(code);
        setView(root);
        setTitle(R.string.login_vf_hint_text);
        // One handler serves the first load and every refresh, so the response that arrives last
        // sets both the image and the cookie id.
        final VfResponseCallback loaded = new VfResponseCallback() {
            @Override
            public void responseBitmap(Bitmap bitmap, String cookieId) {
                image.setImageBitmap(bitmap);
                mCookieId = cookieId;
            }
        };
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetResponseTask.getGetResponseTaskInstance().getGetverification(activity, loaded);
            }
        });
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming drops spaces typed around the code.
                callback.onclick(code.getText().toString().trim(), mCookieId);
            }
        });
        // Runs after the handler exists; the fetch starts while the dialog is still being built,
        // before it is shown.
        GetResponseTask.getGetResponseTaskInstance().getGetverification(activity, loaded);
    }
}
