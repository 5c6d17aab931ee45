/*
 * Adds nothing to AutoCompleteTextView; its two constructors let code or XML layouts create it,
 * and no suggestions are set up here.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.util.AttributeSet;

/** The account field (phone or e-mail). */
public class EmailAutoCompleteTextView extends android.widget.AutoCompleteTextView {
    public EmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
