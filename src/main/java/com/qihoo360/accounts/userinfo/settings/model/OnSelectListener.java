/*
 * Callback that receives a selected position as an int index.
 */
package com.qihoo360.accounts.userinfo.settings.model;

public interface OnSelectListener {
    void onSelected(int idx);
}
