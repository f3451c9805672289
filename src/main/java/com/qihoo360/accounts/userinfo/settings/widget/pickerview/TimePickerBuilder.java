/*
 * Gathers a date picker's settings in one PickerOptions and passes it, with the layout view, to
 * TimePickerView on build. Only the two listeners are filled here.
 */
package com.qihoo360.accounts.userinfo.settings.widget.pickerview;

import android.view.View;

import com.qihoo360.accounts.userinfo.settings.picker.listener.OnDateChangeListener;
import com.qihoo360.accounts.userinfo.settings.picker.listener.OnDateSelectListener;

/**
 * Makes a date picker in the given layout, which tells the listener the date submitted.
 */
public class TimePickerBuilder {

    private final PickerOptions options = new PickerOptions();
    private final View view;

    public TimePickerBuilder(View view, OnDateSelectListener listener) {
        this.view = view;
        options.mTimeSelectListener = listener;
    }

    /**
     * Returns this, so calls can be chained before build.
     */
    public TimePickerBuilder setTimeSelectChangeListener(OnDateChangeListener listener) {
        options.mTimeSelectChangeListener = listener;
        return this;
    }

    public TimePickerView build() {
        // Every build passes the same options object, so all pickers built by one builder share
        // it.
        return new TimePickerView(options, view);
    }
}
