/*
 * Callback receiving a time as three integers: hour of day, minute and second.
 */
package com.qihoo360.accounts.userinfo.settings.picker.listener;

public interface OnTimeSelectListener {
    /**
     * 确认时间后的回调
     */
    void onTimeSelected(int hourOfDay, int minuteOfHour, int secondOfMinute);
}
