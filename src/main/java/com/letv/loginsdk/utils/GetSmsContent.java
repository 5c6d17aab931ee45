package com.letv.loginsdk.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Watches the SMS inbox and puts the 6-digit code of the newest message into the code field. */
public class GetSmsContent extends ContentObserver {
    private final Activity activity;
    private final EditText editText;

    public GetSmsContent(Activity activity, Handler handler, EditText editText) {
        super(handler);
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor c = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, "read = 0", null, "date desc");
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                Matcher m = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(c.getString(0));
                if (m.find()) {
                    editText.setText(m.group());
                }
            }
        } finally {
            c.close();
        }
    }
}
