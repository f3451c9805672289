/*
 * Receives the dialog and the index of the button pressed in it.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Dialog;

public interface DialogButtonListener {
    void onButtonClick(Dialog dialog, int index);
}
