/*
 * Wraps InputMethodManager to show, hide or toggle the soft keyboard. showKeyboard focuses the
 * field before requesting the keyboard, then moves the cursor to the end of the text. The hide
 * variants need a window token, taken either from the activity's focused view or from a given root
 * view. No state is kept between calls.
 */
package com.ralreren.albatross.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtil {

    public static void showKeyboard(Context context, EditText edittext) {
        // Focus must come first, because the keyboard attaches to the focused view.
        edittext.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
        Editable etext = edittext.getEditableText();
        // Places the cursor after the last character; for "abc" the selection becomes index 3.
        Selection.setSelection(etext, etext.toString().length());
    }

    /**
     * activity 隐藏软键盘
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }


        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 延时 100ms 隐藏软键盘
     *
     * @param rootView
     */
    public static void hideKeyboardDelayed(final View rootView) {
        // Each call starts a new Timer thread. The task cancels its own timer when it runs, so
        // that thread ends after this single 100 ms run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    // Uses the root view's application window token, so it works even when no view
                    // has focus.
                    inputMethodManager.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
                }
            }
        }, 100);
    }

    /**
     * 切换键盘的显示
     *
     * @param context
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard implicitly if it is hidden; otherwise hides it, unless it was shown
        // forcibly.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
