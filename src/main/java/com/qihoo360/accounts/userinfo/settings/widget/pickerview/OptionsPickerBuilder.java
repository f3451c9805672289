package com.qihoo360.accounts.userinfo.settings.widget.pickerview;

import android.view.View;

import com.qihoo360.accounts.userinfo.settings.widget.pickerview.listener.OnOptionsSelectListener;

/**
 * Makes an options picker in the given layout, which tells the listener the options submitted.
 */
public class OptionsPickerBuilder {

    private final View view;
    private final OnOptionsSelectListener listener;

    public OptionsPickerBuilder(View view, OnOptionsSelectListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(view, listener);
    }
}
