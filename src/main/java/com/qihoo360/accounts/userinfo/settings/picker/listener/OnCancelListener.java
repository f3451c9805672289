/*
 * Single-method callback with no arguments, used to report a cancellation.
 */
package com.qihoo360.accounts.userinfo.settings.picker.listener;

public interface OnCancelListener {
    void onCancel();
}
