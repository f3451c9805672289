package com.qihoo360.accounts.userinfo.settings.widget.pickerview.listener;

/**
 * Told the chosen index of each wheel of an options picker when it is submitted (0 for a wheel
 * it does not have).
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3);
}
