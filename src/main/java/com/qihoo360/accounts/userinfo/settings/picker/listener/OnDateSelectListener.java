package com.qihoo360.accounts.userinfo.settings.picker.listener;

import java.util.Date;

/**
 * date select listener
 */
public interface OnDateSelectListener {
    /**
     * invoke on the date is selected.
     * @param date date
     */
    void onDateSelected(Date date);
}
