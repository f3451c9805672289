package com.qihoo360.accounts.userinfo.settings.widget.wheelview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.qihoo360.accounts.userinfo.settings.widget.wheelview.adapter.WheelAdapter;
import com.qihoo360.accounts.userinfo.settings.widget.wheelview.interfaces.WheelItem;

/**
 * The platform's number wheel showing an adapter's items; its value is the chosen item's index.
 */
public class WheelView extends NumberPicker {

    private String label = "";

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Text shown after each item, such as a unit; null for none.
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /**
     * Shows the adapter's items, keeping the chosen index where the new items have it.
     */
    public void setAdapter(WheelAdapter adapter) {
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            Object item = adapter.getItem(i);
            texts[i] = (item instanceof WheelItem ? ((WheelItem) item).getText() : String.valueOf(item)) + label;
        }
        int value = Math.min(getValue(), texts.length - 1);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setValue(value);
    }
}
