/*
 * An AlertDialog whose title, message and confirm label come from the map, plus a system cancel
 * button. Each button runs its own callback, and the AlertDialog dismisses itself after either
 * press.
 */
package com.letv.loginsdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

/** A question with the texts "title", "content" and "YES" (the confirm button) and a cancel button. */
public class PromptDialog extends AlertDialog {
    public interface PromptDialogCallback {
        void onclick();
    }

    public interface PromptDialogCancelCallback {
        void onclick();
    }

    /**
     * cancelable decides whether back or an outside tap may close the dialog; that path runs
     * neither callback.
     */
    public PromptDialog(Context context, boolean cancelable, Map<String, String> texts,
                        final PromptDialogCallback callback, final PromptDialogCancelCallback cancelCallback) {
        super(context);
        setCancelable(cancelable);
        setTitle(texts.get("title"));
        setMessage(texts.get("content"));
        setButton(BUTTON_POSITIVE, texts.get("YES"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onclick();
            }
        });
        // The cancel label comes from the platform, not from the map.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelCallback.onclick();
            }
        });
    }
}
