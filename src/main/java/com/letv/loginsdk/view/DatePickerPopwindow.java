/*
 * Shows a DatePicker in a bottom sheet, preset from the given text when it parses, and on OK
 * dismisses the sheet and sends the picked date through getCallBackData.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.letv.loginsdk.network.task.PopWindowCallback;

import java.util.Locale;

/** Picks a date, starting from current ("yyyy-MM-dd" when set); hands back "yyyy-MM-dd". */
public class DatePickerPopwindow extends BottomPopupWindow {
    public DatePickerPopwindow(String current, Activity activity, final PopWindowCallback callback) {
        super(activity);
        final DatePicker picker = new DatePicker(activity);
        String[] parts = current == null ? new String[0] : current.split("-");
        // Only three all-digit parts preset the picker; null or any other text keeps the picker's
        // default date.
        if (parts.length == 3 && current.matches("\\d+-\\d+-\\d+")) {
            // DatePicker months run 0 to 11, so a month field of 3 becomes 2.
            picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        mContent.addView(picker);
        addButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The month is shifted back to 1-12 and padded using Locale.US so the digits stay
                // ASCII; e.g. year 7, month index 0, day 5 gives "0007-01-05".
                callback.getCallBackData(String.format(Locale.US, "%04d-%02d-%02d",
                        picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
            }
        });
    }
}
