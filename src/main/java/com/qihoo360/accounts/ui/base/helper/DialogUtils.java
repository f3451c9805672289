/*
 * Dismisses a dialog only when it is non-null and showing, and calls cancelTimeout first when it
 * is a TimeoutDialog. The two-argument form also skips the dismiss when the context is null or its
 * Activity is finishing.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

public class DialogUtils {

    public static void dismissSafely(Context context, Dialog dialog) {
        // The context must be an Activity, because it is cast before isFinishing is checked.
        if (dialog != null && (context != null && !((Activity) context).isFinishing())) {
            if (dialog.isShowing()) {
                if (dialog instanceof TimeoutDialog) {
                    ((TimeoutDialog)dialog).cancelTimeout();
                }
                dialog.dismiss();
            }
        }
    }

    public static void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (dialog instanceof TimeoutDialog) {
                    ((TimeoutDialog)dialog).cancelTimeout();
                }
                dialog.dismiss();
            }
        }
    }

}
