/*
 * Puts a button for each gender label in a bottom sheet; a tap dismisses the sheet and hands that
 * label's text to getCallBackData.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.view.View;

import com.letv.loginsdk.R;
import com.letv.loginsdk.network.task.PopWindowCallback;

/** Picks man or woman; hands back the chosen label (R.string.personalinfo_men / _women). */
public class LetvGenderPopWindow extends BottomPopupWindow {
    public LetvGenderPopWindow(String current, Activity activity, final PopWindowCallback callback) {
        super(activity);
        // Button order follows this array, with men above women.
        for (int id : new int[]{R.string.personalinfo_men, R.string.personalinfo_women}) {
            // The label is captured on each pass, so each button reports its own text.
            final String label = activity.getString(id);
            addButton(label, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.getCallBackData(label);
                }
            });
        }
    }
}
