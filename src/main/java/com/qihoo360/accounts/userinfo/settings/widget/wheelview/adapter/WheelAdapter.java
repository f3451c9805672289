package com.qihoo360.accounts.userinfo.settings.widget.wheelview.adapter;

/**
 * The items a wheel offers.
 */
public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);
}
