/*
 * Wheel picker for year, month, day, hour and minute that only offers values from the current
 * moment up to an optional maximum set with setMaxDateTime. The constructor fills the year list.
 * makeCenterView builds the five wheels with unit labels and calls refreshWheels, which rebuilds
 * each later list from the selection in the lists before it, in the order month, day, hour,
 * minute. Wheel listeners record each selection and rebuild the lists again on user scrolls. Year,
 * month and day are kept as indexes and hour and minute as strings, and onSubmit passes all five
 * strings to the listener.
 */
package com.ralreren.albatross.custom.quiz;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreren.albatross.custom.address.WheelPicker;
import com.ralreren.albatross.custom.address.WheelView;
import com.ralreren.albatross.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DateTimePicker extends WheelPicker {

    // Data
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();

    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();

    // Unit
    private String yearUnit = "年";
    private String monthUnit = "月";
    private String dayUnit = "日";

    // 所选择项的在Wheel 的index
    private int selectedYearIndex = 0;
    private int selectedMonthIndex = 0;
    private int selectedDayIndex = 0;

    /**
     * These stay zero until setMaxDateTime runs. Because no year in the list is "0", the upper
     * limits then fall back to 12 months, the month length, 23 hours and 59 minutes.
     */
    private int maxYear = 0;
    private int maxMonth = 0;
    private int maxDay = 0;
    private int maxHour = 0;
    private int maxMinute = 0;

    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * Values from setInitDateTime, looked up by value in the rebuilt lists on the first refresh.
     */
    private int initMonth = 0;
    private int initDay = 0;
    private int initHour = 0;
    private int initMinute = 0;

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private String hourUnit = "时";
    private String minuteUnit = "分";
    /**
     * Hour and minute are held as the item strings, set on their wheels by value, so the selection
     * survives list rebuilding.
     */
    private String selectedHour = "";
    private String selectedMinute = "";
    private DateTimeListener listener;

    /**
     * Years run from the current year up to endYear inclusive. If endYear is before the
     * current year, the list is empty.
     */
    public DateTimePicker(Activity activity, int endYear) {
        super(activity);

        this.textSize = 16;

        // 初始化数据
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);

        int year = curYear;
        // For example, an endYear two above the current year gives three entries, and an endYear
        // equal to the current year gives one.
        while (year <= endYear) {
            years.add(String.valueOf(year));
            year++;
        }

    }

    /**
     * With initial true, the selections come from the init values; otherwise a selection outside
     * the new range is pulled into it. The method sets items on monthWheel, dayWheel, hourWheel
     * and minuteWheel, so makeCenterView must have created them, and years must hold
     * selectedYearIndex.
     */
    private void refreshWheels(boolean initial) {
        months.clear();
        // Months start at the current month only when the current year is selected, and stop at
        // maxMonth only when maxYear is selected. For example, current month 10 in the current
        // year gives 10, 11 and 12.
        int start = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(getSelectedYear()) ? Calendar.getInstance().get(Calendar.MONTH) + 1 : 1;
        int end = String.valueOf(maxYear).equals(getSelectedYear()) ? maxMonth : 12;
        for (int i = start; i <= end; i++) {
            months.add(DateUtils2.padTwoDigits(i));
        }
        if (initial) {
            // indexOf gives -1 when the init month is not offered, and max turns that into the
            // first entry.
            selectedMonthIndex = Math.max(0, months.indexOf(DateUtils2.padTwoDigits(initMonth)));
        } else {
            // The list has end - start + 1 entries, so this pulls an index at or past the last
            // entry back to the last one; for example, index 5 on a 3-entry list becomes 2.
            if (selectedMonthIndex >= end - start) {
                selectedMonthIndex = months.size() - 1;
            }
        }
        monthWheel.setItems(months, selectedMonthIndex);


        days.clear();
        // The month string comes from the just-rebuilt list, so months must be refreshed before
        // days. The month length is cut to maxDay only in maxYear's maxMonth, and days start today
        // only in the current month.
        int end_day = DateUtils2.getDaysInMonth(parseNumber(getSelectedYear()), parseNumber(months.get(selectedMonthIndex)));
        start = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(getSelectedYear()) &&
                DateUtils2.padTwoDigits(Calendar.getInstance().get(Calendar.MONTH) + 1).equals(getSelectedMonth()) ? Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : 1;
        end = String.valueOf(maxYear).equals(getSelectedYear()) && DateUtils2.padTwoDigits(maxMonth).equals(getSelectedMonth()) ? maxDay : end_day;
        for (int i = start; i <= end; i++) {
            days.add(DateUtils2.padTwoDigits(i));
        }
        if (initial) {
            selectedDayIndex = Math.max(0, days.indexOf(DateUtils2.padTwoDigits(initDay)));
        } else {
            // Same clamp as for months: with end - start + 1 entries, an index past the last
            // becomes the last.
            if (selectedDayIndex > end - start) {
                selectedDayIndex = days.size() - 1;
            }
        }
        dayWheel.setItems(days, selectedDayIndex);


        hours.clear();
        //小时从0-23
        start = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(getSelectedYear()) &&
                DateUtils2.padTwoDigits(Calendar.getInstance().get(Calendar.MONTH) + 1).equals(getSelectedMonth()) &&
                DateUtils2.padTwoDigits(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).equals(getSelectedDay()) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : 0;

        // Hours run from the current hour on today's date and up to maxHour on the maximum date,
        // otherwise from 0 to 23; both checks read the day list just rebuilt.
        end = String.valueOf(maxYear).equals(getSelectedYear()) &&
                DateUtils2.padTwoDigits(maxMonth).equals(getSelectedMonth()) &&
                DateUtils2.padTwoDigits(maxDay).equals(getSelectedDay()) ? maxHour : 23;
        for (int i = start; i <= end; i++) {
            hours.add(DateUtils2.padTwoDigits(i));
        }
        if (initial) {
            // Hours and minutes are selected by value, not by index. A value above the new end is
            // lowered to the end, and after a scroll an hour below the new start is raised to it.
            selectedHour = DateUtils2.padTwoDigits(initHour);
        } else {
            if (parseNumber(selectedHour) > end) {
                selectedHour = DateUtils2.padTwoDigits(end);
            } else if (parseNumber(selectedHour) < start) {
                selectedHour = DateUtils2.padTwoDigits(start);
            }
        }
        hourWheel.setItems(hours, selectedHour);

        minutes.clear();

        // Minutes start at the current minute only when the selected hour is the current hour
        // today. The check compares against selectedHour, so it relies on the hour having been
        // clamped just above.
        start = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(getSelectedYear()) &&
                DateUtils2.padTwoDigits(Calendar.getInstance().get(Calendar.MONTH) + 1).equals(getSelectedMonth()) &&
                DateUtils2.padTwoDigits(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).equals(getSelectedDay()) &&
                DateUtils2.padTwoDigits(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).equals(selectedHour) ? Calendar.getInstance().get(Calendar.MINUTE) : 0;

        end = String.valueOf(maxYear).equals(getSelectedYear()) &&
                DateUtils2.padTwoDigits(maxMonth).equals(getSelectedMonth()) &&
                DateUtils2.padTwoDigits(maxDay).equals(getSelectedDay()) &&
                DateUtils2.padTwoDigits(maxHour).equals(selectedHour) ? maxMinute : 59;
        // The loop steps by 5 from start, so a start of 7 gives 7, 12 and so on up to 57,
        // formatted by padTwoDigits. The list need not fall on multiples of five or reach end.
        for (int i = start; i <= end; i = i + 5) {
            minutes.add(DateUtils2.padTwoDigits(i));
        }
        if (initial) {
            selectedMinute = DateUtils2.padTwoDigits(initMinute);
        } else {
            if (parseNumber(selectedMinute) > end) {
                // A minute above end takes the last offered entry, or end itself when the list is
                // empty; a minute below start is kept as it is.
                selectedMinute = minutes.isEmpty() ? DateUtils2.padTwoDigits(end) : minutes.get(minutes.size() - 1);
            }
        }
        minuteWheel.setItems(minutes, selectedMinute);
    }

    /**
     * Builds the row of five wheels, each followed by its unit label, using the styling fields
     * inherited from WheelPicker; all wheels must exist before refreshWheels(true) runs at the
     * end.
     */
    @Override
    @NonNull
    protected View makeCenterView() {

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        //year
        WheelView yearWheel = new WheelView(activity.getBaseContext());
        yearWheel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        yearWheel.setTextSize(textSize);
        yearWheel.setTextColor(textColorNormal, textColorFocus);
        yearWheel.setLineVisible(lineVisible);
        yearWheel.setLineColor(lineColor);
        yearWheel.setOffset(offset);
        layout.addView(yearWheel);

        TextView yearUnitView = new TextView(activity);
        yearUnitView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        yearUnitView.setTextSize(textSize);
        yearUnitView.setTextColor(textColorFocus);
        if (!TextUtils.isEmpty(yearUnit)) {
            yearUnitView.setText(yearUnit);
        }
        layout.addView(yearUnitView);


        monthWheel = new WheelView(activity.getBaseContext());
        monthWheel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        monthWheel.setTextSize(textSize);
        monthWheel.setTextColor(textColorNormal, textColorFocus);
        monthWheel.setLineVisible(lineVisible);
        monthWheel.setLineColor(lineColor);
        monthWheel.setOffset(offset);
        layout.addView(monthWheel);

        TextView monthUnitView = new TextView(activity);
        monthUnitView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        monthUnitView.setTextSize(textSize);
        monthUnitView.setTextColor(textColorFocus);
        if (!TextUtils.isEmpty(monthUnit)) {
            monthUnitView.setText(monthUnit);
        }
        layout.addView(monthUnitView);


        dayWheel = new WheelView(activity.getBaseContext());
        dayWheel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        dayWheel.setTextSize(textSize);
        dayWheel.setTextColor(textColorNormal, textColorFocus);
        dayWheel.setLineVisible(lineVisible);
        dayWheel.setLineColor(lineColor);
        dayWheel.setOffset(offset);
        layout.addView(dayWheel);

        TextView dayUnitView = new TextView(activity);
        dayUnitView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        dayUnitView.setTextSize(textSize);
        dayUnitView.setTextColor(textColorFocus);
        if (!TextUtils.isEmpty(dayUnit)) {
            dayUnitView.setText(dayUnit);
        }
        layout.addView(dayUnitView);

        hourWheel = new WheelView(activity);
        hourWheel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        hourWheel.setTextSize(textSize);
        hourWheel.setTextColor(textColorNormal, textColorFocus);
        hourWheel.setLineVisible(lineVisible);
        hourWheel.setLineColor(lineColor);
        hourWheel.setOffset(offset);
        layout.addView(hourWheel);


        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        textView.setTextSize(textSize);
        textView.setTextColor(textColorFocus);
        if (!TextUtils.isEmpty(hourUnit)) {
            textView.setText(hourUnit);
        }
        layout.addView(textView);

        minuteWheel = new WheelView(activity);
        minuteWheel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        minuteWheel.setTextSize(textSize);
        minuteWheel.setTextColor(textColorNormal, textColorFocus);
        minuteWheel.setLineVisible(lineVisible);
        minuteWheel.setLineColor(lineColor);
        minuteWheel.setOffset(offset);
        layout.addView(minuteWheel);

        textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        textView.setTextSize(textSize);
        textView.setTextColor(textColorFocus);
        if (!TextUtils.isEmpty(minuteUnit)) {
            textView.setText(minuteUnit);
        }
        layout.addView(textView);


        if (!TextUtils.isEmpty(yearUnit)) {
            yearUnitView.setText(yearUnit);
        }
        // An index from setInitDateTime is passed to the year wheel only when it is not 0.
        if (selectedYearIndex == 0) {
            yearWheel.setItems(years);
        } else {
            yearWheel.setItems(years, selectedYearIndex);
        }
        // Must run after yearWheel has items and every other wheel is built, since it reads the
        // selected year and sets items on the other four wheels.
        refreshWheels(true);
        yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedYearIndex = index;
                // Only user scrolls rebuild the lower wheels; a selection event with isUserScroll
                // false just records the value.
                if (isUserScroll) {
                    refreshWheels(false);
                }
            }
        });

        if (!TextUtils.isEmpty(monthUnit)) {
            monthUnitView.setText(monthUnit);
        }
        monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedMonthIndex = index;
                if (isUserScroll) {
                    refreshWheels(false);
                }
            }
        });

        if (!TextUtils.isEmpty(dayUnit)) {
            dayUnitView.setText(dayUnit);
        }
        dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedDayIndex = index;
                if (isUserScroll) {
                    refreshWheels(false);
                }
            }
        });

        hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedHour = item;
                if (isUserScroll) {
                    refreshWheels(false);
                }
            }
        });

        minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                // The minute is last in the chain, so a change to it needs no rebuild.
                selectedMinute = item;
            }
        });

        return layout;
    }

    /**
     * Nothing is sent without a listener. The listener must be a DateTimeSubmitListener, because
     * the base interface declares no method and the cast is what reaches onDateTimeSelected.
     */
    @Override
    protected void onSubmit() {
        if (listener == null) {
            return;
        }
        String year = getSelectedYear();
        String month = getSelectedMonth();
        String day = getSelectedDay();
        ((DateTimeSubmitListener) listener).onDateTimeSelected(year, month, day, selectedHour, selectedMinute);
    }

    private String getSelectedYear() {
        return years.get(selectedYearIndex);
    }

    private String getSelectedMonth() {
        return months.get(selectedMonthIndex);
    }

    private String getSelectedDay() {
        return days.get(selectedDayIndex);
    }

    /**
     * Strips one leading zero before parsing, so "05" gives 5 and "00" gives 0.
     */
    private int parseNumber(String str) {
        if (str.startsWith("0")) {
            return Integer.parseInt(str.substring(1));
        }
        return Integer.parseInt(str);
    }

    /**
     * Binary search with a numeric comparator, so the list must be sorted ascending, as every list
     * built here is; the int key is compared through toString. A miss, including an empty list,
     * gives a negative result that becomes index 0.
     */
    private int findIndex(ArrayList<String> arr, int item) {
        int index = Collections.binarySearch(arr, item, new Comparator<Object>() {
            @Override
            public int compare(Object n1, Object n2) {
                String str1 = n1.toString();
                String str2 = n2.toString();
                if (str1.startsWith("0")) {
                    str1 = str1.substring(1);
                }
                if (str2.startsWith("0")) {
                    str2 = str2.substring(1);
                }
                int value1 = Integer.parseInt(str1);
                int value2 = Integer.parseInt(str2);
                return value1 - value2;
            }
        });
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    public void setMaxDateTime(int year, int month, int day, int hour, int minute) {
        this.maxYear = year;
        this.maxMonth = month;
        this.maxDay = day;
        this.maxHour = hour;
        this.maxMinute = minute;
    }

    public void setInitDateTime(int year, int month, int day, int hour, int minute) {
        // If this is called before makeCenterView, the month and day lists are still empty and
        // both indexes are 0; refreshWheels(true) then sets them from initMonth and initDay.
        this.selectedYearIndex = findIndex(years, year);
        this.initMonth = month;
        this.selectedMonthIndex = findIndex(months, month);
        this.initDay = day;
        this.selectedDayIndex = findIndex(days, day);

        this.initHour = hour;
        // The unpadded String.valueOf form, for example "7", is stored here; the initial refresh
        // replaces it with the padded value from initHour, and the minute is handled the same way.
        this.selectedHour = String.valueOf(hour);

        this.initMinute = minute;
        this.selectedMinute = String.valueOf(minute);
    }

    public void setSubmitListener(DateTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Marker type with no methods; onSubmit casts it to DateTimeSubmitListener.
     */
    public interface DateTimeListener {
    }

    public interface DateTimeSubmitListener extends DateTimeListener {
        void onDateTimeSelected(String year, String month, String day, String hour, String minute);
    }
}
