/*
 * Callback reporting a time as separate hour-of-day, minute and second integers.
 */
package com.qihoo360.accounts.userinfo.settings.picker.listener;

public interface OnTimeChangeListener {
    /**
     * 滚轮滚动到选中的时间后的回调
     */
    void onTimeChanged(int hourOfDay, int minuteOfHour, int secondOfMinute);
}
