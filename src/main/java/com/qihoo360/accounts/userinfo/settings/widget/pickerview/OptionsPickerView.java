/*
 * The constructor adds both wheels with equal weight to the given view, which must be a ViewGroup
 * or the cast throws. setPicker must run before setSelectOptions or any turn of the first wheel,
 * since both read secondOptions. Turning the first wheel sends the second back to index 0 and
 * loads the list at the first wheel's new index. onSubmitClicked passes both wheel indexes to the
 * listener.
 */
package com.qihoo360.accounts.userinfo.settings.widget.pickerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.qihoo360.accounts.userinfo.settings.picker.adapter.ListWheelAdapter;
import com.qihoo360.accounts.userinfo.settings.widget.pickerview.listener.OnOptionsSelectListener;
import com.qihoo360.accounts.userinfo.settings.widget.wheelview.view.WheelView;

import java.util.List;

/**
 * Two linked wheels added to a layout: the second offers the options that belong to the first's
 * choice.
 */
public class OptionsPickerView {

    private final WheelView first;
    private final WheelView second;
    private final OnOptionsSelectListener listener;
    /**
     * One list per first-wheel option, in the same order; null until setPicker.
     */
    private List<? extends List<?>> secondOptions;

    OptionsPickerView(View view, OnOptionsSelectListener listener) {
        this.listener = listener;
        first = new WheelView(view.getContext());
        second = new WheelView(view.getContext());
        ((ViewGroup) view).addView(first, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ((ViewGroup) view).addView(second, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // The second wheel starts again at its first option whenever the first wheel's
                // choice changes.
                second.setValue(0);
                second.setAdapter(new ListWheelAdapter<>(secondOptions.get(newValue)));
            }
        });
    }

    public void setPicker(List<?> firstOptions, List<? extends List<?>> secondOptions) {
        this.secondOptions = secondOptions;
        first.setAdapter(new ListWheelAdapter<>(firstOptions));
        // Picks the list for the first wheel's current index, for example the list at index 0 on a
        // fresh wheel.
        second.setAdapter(new ListWheelAdapter<>(secondOptions.get(first.getValue())));
    }

    public void setSelectOptions(int firstOption, int secondOption) {
        first.setValue(firstOption);
        // Loads the list for firstOption before setting secondOption, so that index counts within
        // that option's list.
        second.setAdapter(new ListWheelAdapter<>(secondOptions.get(firstOption)));
        second.setValue(secondOption);
    }

    public void onSubmitClicked() {
        // Both values are indexes, not option values; the third is always 0 because there is no
        // third wheel.
        listener.onOptionsSelect(first.getValue(), second.getValue(), 0);
    }
}
