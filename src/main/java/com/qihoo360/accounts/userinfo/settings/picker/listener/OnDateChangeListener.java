/*
 * Single-method callback that hands over the chosen date as a java.util.Date.
 */
package com.qihoo360.accounts.userinfo.settings.picker.listener;

import java.util.Date;

public interface OnDateChangeListener {
    /**
     * 滚轮滚动到选中的日期后的回调
     */
    void onDateChanged(Date date);
}
