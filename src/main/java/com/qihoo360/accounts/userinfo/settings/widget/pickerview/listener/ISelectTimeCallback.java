package com.qihoo360.accounts.userinfo.settings.widget.pickerview.listener;

/**
 * Told that a wheel of a time picker turned.
 */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
