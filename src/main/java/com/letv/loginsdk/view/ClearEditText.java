/*
 * Adds nothing to EditText; its two constructors let code or XML layouts create it.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.util.AttributeSet;

/** An EditText for the sign-in forms. */
public class ClearEditText extends android.widget.EditText {
    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
