/*
 * Each wheel is a WheelView added with equal weight to the layout and hidden when its type flag is
 * false. The year wheel's value is an offset from startYear, so the year bounds must be set before
 * setPicker builds the adapters. Turning the year or month wheel rebuilds the day adapter for that
 * month's length, and any turn tells the callback. getTime turns the three wheel indexes back into
 * a date string.
 */
package com.qihoo360.accounts.userinfo.settings.widget.pickerview;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.qihoo360.accounts.userinfo.settings.picker.adapter.RangeWheelAdapter;
import com.qihoo360.accounts.userinfo.settings.widget.pickerview.listener.ISelectTimeCallback;
import com.qihoo360.accounts.userinfo.settings.widget.wheelview.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Year, month and day wheels added to a layout. The days follow the chosen year and month; the
 * years run from the start to the end year (1900 to 2100 unless set).
 */
public class WheelTime {

    /**
     * Parses and formats the same pattern getTime produces, for example "2000-02-29".
     */
    public static final DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    private int startYear = 1900;
    private int endYear = 2100;
    private ISelectTimeCallback callback;

    /**
     * The wheels are the platform's: they keep its text alignment, so gravity is not used.
     */
    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        // type needs at least three flags, in the order year, month, day.
        year = addWheel((ViewGroup) view, type[0], textSize);
        month = addWheel((ViewGroup) view, type[1], textSize);
        day = addWheel((ViewGroup) view, type[2], textSize);
    }

    private WheelView addWheel(ViewGroup parent, boolean shown, int textSize) {
        WheelView wheel = new WheelView(parent.getContext());
        wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // NumberPicker.setTextSize exists from Android 10 (Q) and takes pixels, so sp is
            // scaled, for example 18 * 2.0 = 36 px. Earlier versions keep the platform size.
            wheel.setTextSize(textSize * parent.getResources().getDisplayMetrics().scaledDensity);
        }
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // A day turn leaves the month's length unchanged, so only year and month turns
                // rebuild the days.
                if (picker != day) {
                    setDays();
                }
                if (callback != null) {
                    callback.onTimeSelectChanged();
                }
            }
        });
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void setDays() {
        // The month index is 0-based, like Calendar months, so it is passed as is. For example,
        // startYear 1900, year index 100 and month index 1 give February 2000, 29 days, and an
        // adapter from 1 to 29.
        int days = new GregorianCalendar(startYear + year.getValue(), month.getValue(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setAdapter(new RangeWheelAdapter(1, days));
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        this.callback = callback;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /**
     * The years of the given bounds limit the year wheel; a null bound keeps its year.
     */
    public void setRangDate(Calendar start, Calendar end) {
        // A null bound leaves that year as it was.
        if (start != null) {
            startYear = start.get(Calendar.YEAR);
        }
        if (end != null) {
            endYear = end.get(Calendar.YEAR);
        }
    }

    /**
     * Shows the date; month counts from 0.
     */
    public void setPicker(int year, int month, int day) {
        this.year.setAdapter(new RangeWheelAdapter(startYear, endYear));
        // For example, year 2000 with startYear 1900 selects index 100.
        this.year.setValue(year - startYear);
        this.month.setAdapter(new RangeWheelAdapter(1, 12));
        // The month index is the 0-based month, the same value getTime adds 1 to when formatting.
        this.month.setValue(month);
        // Runs after year and month are set and before the day index, so the day list has that
        // month's length.
        setDays();
        // Day 1 is index 0.
        this.day.setValue(day - 1);
    }

    /**
     * The chosen date, in sDateFormat.
     */
    public String getTime() {
        // For example, year index 100, month index 1 and day index 28 give "2000-02-29".
        return String.format(Locale.US, "%d-%02d-%02d", startYear + year.getValue(), month.getValue() + 1,
                day.getValue() + 1);
    }

    public void setLabels(String yearLabel, String monthLabel, String dayLabel) {
        year.setLabel(yearLabel);
        month.setLabel(monthLabel);
        day.setLabel(dayLabel);
    }

    public void setCyclic(boolean cyclic) {
        // True lets each wheel wrap from its last value to its first.
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
    }

    public void setTextColorCenter(int color) {
        // NumberPicker.setTextColor exists from Android 10 (Q); earlier versions keep the platform
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            year.setTextColor(color);
            month.setTextColor(color);
            day.setTextColor(color);
        }
    }

    /**
     * The platform's wheel draws its own dividers, spacing and outer rows, so these keep its look.
     */
    public void setTextXOffset(int yearOffset, int monthOffset, int dayOffset) {
    }

    /**
     * Ignores its argument, like the other look setters below.
     */
    public void setDividerColor(int color) {
    }

    public void setDividerType(int type) {
    }

    public void setLineSpacingMultiplier(float multiplier) {
    }

    public void setTextColorOut(int color) {
    }

    public void isCenterLabel(boolean centerLabel) {
    }
}
