/*
 * Exposes a list to a wheel view by index, returning an empty string rather than throwing when the
 * index is outside the list.
 */
package com.qihoo360.accounts.userinfo.settings.picker.adapter;

import com.qihoo360.accounts.userinfo.settings.widget.wheelview.adapter.WheelAdapter;

import java.util.List;

/**
 * general wheel adapter.
 */

public class ListWheelAdapter<T> implements WheelAdapter {
    private List<T> items;

    public ListWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }
}
