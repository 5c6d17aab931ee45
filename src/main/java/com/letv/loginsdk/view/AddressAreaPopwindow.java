/*
 * Builds a bottom sheet with two side-by-side NumberPickers: the left one lists the AreaBean's
 * province names and the right one lists the selected province's cities. Turning the province
 * picker reloads the city picker from that province and moves it back to its first entry. OK
 * closes the sheet and passes the chosen province name and city label to getAreaCallBackData.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.letv.loginsdk.bean.AreaBean;
import com.letv.loginsdk.network.task.PopWindowCallback;

import java.util.List;

/** Picks a province and one of its cities; hands back both. */
public class AddressAreaPopwindow extends BottomPopupWindow {
    public AddressAreaPopwindow(final AreaBean area, Activity activity, final PopWindowCallback callback) {
        super(activity);
        LinearLayout row = new LinearLayout(activity);
        final NumberPicker province = new NumberPicker(activity);
        final NumberPicker city = new NumberPicker(activity);
        row.addView(province, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(city, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mContent.addView(row);
        // The province picker's value is used as an index into this list, both when it changes and
        // on OK.
        final List<AreaBean.Province> provinces = area.provinces;
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).name;
        }
        setValues(province, names);
        // Requires at least one province, because the city column starts from provinces.get(0).
        setValues(city, cities(provinces.get(0)));
        province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValues(city, cities(provinces.get(newVal)));
            }
        });
        addButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The label is read back from the picker, so the city matches what is on screen
                // for the current province.
                String[] c = city.getDisplayedValues();
                callback.getAreaCallBackData(provinces.get(province.getValue()).name, c[city.getValue()]);
            }
        });
    }

    private static String[] cities(AreaBean.Province p) {
        // A province with no cities gives a single empty label, so the city picker still has one
        // row (max 0) and OK hands back an empty city.
        return p.cities == null || p.cities.isEmpty() ? new String[]{""} : p.cities.toArray(new String[0]);
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // Labels are cleared before the range changes and set again after it, so the picker never
        // holds a label array shorter than its range; e.g. going from 2 to 5 cities sets max 4
        // with no labels, then adds the 5 labels.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
    }
}
