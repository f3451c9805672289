/*
 * Shows a progress dialog whose label depends on an integer flag, using a HeaderView subclass set
 * through setDialogClass to build the content. Each show method creates that class, fills its
 * title view through setLoadingText, wraps it in a TimeoutDialog and, if the activity is not
 * finishing, shows it and records it as currentDialog. dismissDialog closes and forgets that one
 * tracked dialog, so showing a second dialog replaces the reference to the first without
 * dismissing it.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.HeaderView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

public class DialogManager {

    private static class InstanceHolder {
        private static final DialogManager instance = new DialogManager();
    }

    public static DialogManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Most recently shown dialog from either show path; cleared by dismissDialog.
     */
    private TimeoutDialog currentDialog;

    /**
     * Needed before any show call; while null, newInstance throws and the show method returns
     * null.
     */
    private Class<? extends HeaderView> dialogClass;

    private DialogManager() {
        dialogClass = null;
    }

    public void setDialogClass(Class<? extends HeaderView> dialogClass) {
        this.dialogClass = dialogClass;
    }

    /**
     * Any exception from reflection, inflation or window setup is swallowed and gives null, as
     * does a finishing activity. Example: flag 4 shows the send-again text with a 3000 ms timeout
     * and back disabled, while flag 18 shows the login text with 3000 ms and can be cancelled.
     */
    public TimeoutDialog showDialog(Activity act, int flag, TimeoutDialog.OnTimeoutListener listener) {
        try {
            HeaderView headerView = dialogClass.newInstance();
            View view = headerView.inflateView(act.getLayoutInflater());
            setLoadingText(act, flag, headerView.getTitleView());
            TimeoutDialog dialog = new TimeoutDialog(act,
                    R.style.qihoo_accounts_dialog_style);
            // Flags 4 and 18 get 3 s and flag 17 gets 8 s; other flags keep TimeoutDialog's own
            // timeout.
            if (flag == 4 || flag == 18) {
                dialog.setTimeoutMillis(3000);
            }
            if (flag == 17) {
                dialog.setTimeoutMillis(8 * 1000);
            }

            dialog.setContentView(view);
            dialog.setCancelable(false);
            if (flag == 18) {
                dialog.setCancelable(true);
            }

            // The value from getTitleHeight is applied as the window width; the height wraps the
            // content.
            dialog.getWindow().setLayout(headerView.getTitleHeight(act),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            if (!act.isFinishing()) {
                dialog.show();
                // The timeout listener is attached only after show(), and a null listener is
                // simply not attached.
                if (listener != null) {
                    dialog.setTimeoutListener(listener);
                }
                currentDialog = dialog;
                return dialog;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void dismissDialog(Activity act) {
        try {
            // On a finishing activity the dialog is not dismissed, but the reference is still
            // dropped.
            if (currentDialog != null && !act.isFinishing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showDialog, but back cancels the dialog.
     */
    public TimeoutDialog showCancelableDialog(Activity act, int flag, TimeoutDialog.OnTimeoutListener listener) {
        // Goes through showDialog, so the flag's timeout still applies, then turns on cancelling
        // for every flag.
        TimeoutDialog dialog = showDialog(act, flag, listener);
        if (dialog != null) {
            dialog.setCancelable(true);
        }
        return dialog;
    }

    /**
     * No timeout is set on this path, and cancelling with back runs onCancelListener. A bare null
     * third argument matches both overloads, so it needs a cast.
     */
    public TimeoutDialog showCancelableDialog(Activity act, int flag,
            final DialogInterface.OnCancelListener onCancelListener) {
        try {
            HeaderView headerView = dialogClass.newInstance();
            View view = headerView.inflateView(act.getLayoutInflater());
            setLoadingText(act, flag, headerView.getTitleView());
            TimeoutDialog dialog = new TimeoutDialog(act,
                    R.style.qihoo_accounts_dialog_style);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(onCancelListener);
            dialog.getWindow().setLayout(headerView.getTitleHeight(act),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            if (!act.isFinishing()) {
                dialog.show();
                currentDialog = dialog;
                return dialog;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flags 1, 10 and 18 share the login text; a flag with no branch, such as 6 or 8, leaves the
     * title view as inflated.
     */
    private static void setLoadingText(Context context, int flag,
            TextView titleView) {
        if (flag == 1) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_login));
        } else if (flag == 2) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_register));
        } else if (flag == 3) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_commit));
        } else if (flag == 5) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_send));
        } else if (flag == 4) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_send_again));
        } else if (flag == 7) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_loading));
        } else if (flag == 10) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_login));
        } else if (flag == 11) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_verify_bind_mobile));
        } else if (flag == 18) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_login));
        } else if (flag == 9) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_auth_loading));
        } else if (flag == 12) {
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_loading_logout));
        } else if (flag == 13) { // upload info
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_loading_upload));
        } else if (flag == 14) { // refresh info
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_loading_refresh));
        } else if (flag == 15) { // unbind account
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_loading_unbind));
        } else if (flag == 16) { // switch account
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_loading_switch));
        } else if (flag == 17) { // bind account
            titleView.setText(ResourceUtils.getString(context,
                    R.string.qihoo_accounts_dialog_loading_bind));
        }
    }
}
