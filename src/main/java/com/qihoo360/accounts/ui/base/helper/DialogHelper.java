/*
 * Builds the account UI's modal dialogs from a SelectorDialogView subclass supplied through
 * setDialogClass. showErrorDialog turns a flag, error category and status code into a title,
 * message and pair of button labels, while showConfirmDialog does the same with a message from the
 * caller. Both hand off to showCustomDialog, which creates the configured view class, inflates it
 * into a styled Dialog and shows it only if the activity is not finishing. The singleton keeps
 * title and message in fields that setErrorTexts writes and showErrorDialog then reads, so a title
 * not set by the current call carries over from an earlier one.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.SelectorDialogView;

public class DialogHelper {

    /**
     * Receives the dialog and either R.id.qihoo_accounts_dialog_cancel or
     * R.id.qihoo_accounts_dialog_ok, never the raw button index.
     */
    public interface DialogClickListener {
        void onClick(Dialog dialog, int which);
    }

    /**
     * Lazy holder idiom: the instance is created the first time getInstance touches this class,
     * and class initialization runs only once.
     */
    private static class InstanceHolder {
        private static final DialogHelper instance = new DialogHelper();
    }

    public static DialogHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Pairs of {status code, string resource id}, searched linearly by setErrorTexts for
     * categories 10001 and 10002; each code appears once, so table order does not change the
     * result.
     */
    private final int[][] errorMessages;
    /**
     * Shared by showErrorDialog and showConfirmDialog; it is rewritten only for certain flag and
     * status-code combinations, and otherwise keeps the last value.
     */
    private String title;

    private String message;
    /**
     * While null, newInstance throws, the exception is swallowed and showCustomDialog returns
     * null, so this must be set before any dialog is shown.
     */
    private Class<? extends SelectorDialogView> dialogClass;

    private DialogHelper() {
        errorMessages = new int[][] {
                new int[] { 20001, R.string.qihoo_accounts_dialog_error_bad_data },
                new int[] { 20002, R.string.qihoo_accounts_dialog_error_bad_data },
                new int[] { 20003, R.string.qihoo_accounts_dialog_error_no_captcha },
                new int[] { 20004, R.string.qihoo_accounts_dialog_error_no_captcha },
                new int[] { 20005, R.string.qihoo_accounts_dialog_error_up_reg_cannot_send },
                new int[] { 20012, R.string.qihoo_accounts_dialog_error_out_of_valid_time },
                new int[] { 20016, R.string.qihoo_accounts_dialog_error_empty_captcha },
                new int[] { 20017, R.string.qihoo_accounts_dialog_error_ssl_exception },
                new int[] { 20100, R.string.qihoo_accounts_dialog_error_no_network },
                new int[] { 20101, R.string.qihoo_accounts_dialog_error_trans_data },
                new int[] { 20102, R.string.qihoo_accounts_dialog_error_trans_data },
                new int[] { 20103, R.string.qihoo_accounts_dialog_error_connect_timeout },
                new int[] { 20104, R.string.qihoo_accounts_dialog_error_trans_timeout },
                new int[] { 20105, R.string.qihoo_accounts_dialog_error_http_error },
                new int[] { 20108, R.string.qihoo_accounts_dialog_error_message_active },
                new int[] { 201010, R.string.qihoo_accounts_register_error_license },
                new int[] { 20107, R.string.qihoo_accounts_dialog_error_trans_data },
                new int[] { 20109, R.string.qihoo_accounts_login_error_active_email },
                new int[] { 201011, R.string.qihoo_accounts_image_captcha_error },
                new int[] { 201015, R.string.qihoo_accounts_leak_pwd },
                new int[] { 201016, R.string.qihoo_accounts_leak_pwd_limit },
                new int[] { 201017, R.string.qihoo_accounts_weak_pwd }
        };
        message = "";
        title = "";
        dialogClass = null;
    }

    public void setDialogClass(Class<? extends SelectorDialogView> dialogClass) {
        this.dialogClass = dialogClass;
    }

    public Dialog showCustomDialog(Activity act, String title, CharSequence message,
            final DialogButtonListener listener, String... buttons) {
        SelectorDialogView selectorView = null;
        // Any reflective failure, such as a null class, an abstract class or no accessible no-arg
        // constructor, leaves selectorView null and is reported only as a null return.
        try {
            selectorView = dialogClass.newInstance();
        } catch (Exception e) {
        }
        if (selectorView == null) {
            return null;
        }
        final Dialog dialog = new Dialog(act, R.style.qihoo_accounts_dialog_style);
        // Touches outside the dialog do not close it, but back still cancels it because
        // setCancelable is left at the Dialog default.
        dialog.setCanceledOnTouchOutside(false);
        View view = selectorView.inflateView(act.getLayoutInflater());
        selectorView.showOptions(new SelectorDialogView.ChoiceListener() {

            @Override
            public void onChoice(int index) {
                // The listener is called without a null check, so callers must pass one.
                listener.onButtonClick(dialog, index);
            }
        }, title, message, buttons);
        dialog.setContentView(view);
        // Width comes from ScreenUtils.getDialogWidth and height wraps the content.
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(act),
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Nothing is shown on a finishing activity; the built dialog is dropped and null is
        // returned, as for a failed view creation.
        if (!act.isFinishing()) {
            dialog.show();
        } else {
            return null;
        }
        return dialog;
    }

    /**
     * Sets title and message first, then picks button labels; flag 6 switches to the activation
     * pair and a matching statusCode then overrides either pair. Example: flag 1, category 10001,
     * statusCode 20109 gives the login title, the table's active-email text and the login-active
     * buttons. Returns null whenever showCustomDialog does.
     */
    public Dialog showErrorDialog(Activity act, final DialogClickListener listener, int flag,
            int category, int statusCode, String msg) {
        setErrorTexts(act, flag, category, statusCode, msg);
        int okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm;
        int cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_cancel;
        // Checked before the status codes, so flag 6 with, say, 201016 ends up with the
        // change-password buttons.
        if (flag == 6) {
            okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_active;
            cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_cancel_active;
        }
        if (statusCode == 201013 || statusCode == 201012) {
            okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        } else if (statusCode == 201014) {
            okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        } else if (statusCode == 20109) {
            okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_login_active;
            cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_cancel_login_active;
        } else if (statusCode == 155000) {
            okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_pwd;
            cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_repeat;
        } else if (statusCode == 201016) {
            okButtonTextId = R.string.qihoo_accounts_chang_pwd;
            cancelButtonTextId = R.string.qihoo_accounts_later_login;
        } else if (statusCode == 201017 || statusCode == 201015) {
            okButtonTextId = R.string.qihoo_accounts_chang_pwd;
            cancelButtonTextId = R.string.qihoo_accounts_later_modify;
        }
        final Dialog dialog = showCustomDialog(
                act,
                title,
                message,
                new DialogButtonListener() {

                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // The cancel label is passed as the first button and ok as the second;
                        // index 0 is reported as cancel and every other index as ok.
                        if (which == 0) {
                            listener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
                        } else {
                            listener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
                        }
                    }
                },
                ResourceUtils.getString(act, cancelButtonTextId),
                ResourceUtils.getString(act, okButtonTextId));
        return dialog;
    }

    /**
     * Title: flag 1 picks the login title for 20109 and 155000 and the remind title otherwise;
     * flag 2 picks the mobile title for 201012 or 201013 and the email title for 201014; flag 6
     * picks the activation title and the activation fallback text. Any other case keeps the old
     * title. Message rules match ErrorMessages.getErrorMessage, except that msgId may be the
     * activation text.
     */
    private void setErrorTexts(Context context, int flag, int category,
            int statusCode, String msg) {
        int msgId = R.string.qihoo_accounts_dialog_error_message_default;
        if (flag == 1) {
            if (statusCode == 20109) {
                title = ResourceUtils.getString(context, R.string.qihoo_accounts_dialog_error_login_title).toString();
            } else if (statusCode == 155000) {
                title = ResourceUtils.getString(context, R.string.qihoo_accounts_dialog_error_login_title).toString();
            } else {
                title = ResourceUtils.getString(context, R.string.qihoo_accounts_dialog_error_remind).toString();
            }
        } else if (flag == 2) {
            if (statusCode == 201013 || statusCode == 201012) {
                title = ResourceUtils.getString(context, R.string.qihoo_accounts_dialog_error_mobile_reg_title).toString();
            } else if (statusCode == 201014) {
                title = ResourceUtils.getString(context, R.string.qihoo_accounts_dialog_error_email_reg_title).toString();
            }
        } else if (flag == 6) {
            title = ResourceUtils.getString(context, R.string.qihoo_accounts_dialog_error_active_title).toString();
            msgId = R.string.qihoo_accounts_dialog_error_message_active;
        }
        // Category 10000 prefers the server text; a null or empty msg falls back to "[category,
        // statusCode]" followed by the fallback text, e.g. "[10000, 500]" plus that string.
        if (category == 10000) {
            if (!TextUtils.isEmpty(msg)) {
                message = msg;
            } else {
                String msgInfo = "[" + category + ", " + statusCode + "]";
                msgInfo += ResourceUtils.getString(context, msgId);
                message = msgInfo;
            }
        } else if (category == 10001
                || category == 10002) {
            // The first matching code wins and returns at once; the title is already set above, so
            // the early return skips nothing needed.
            for (int i = 0; i < errorMessages.length; i++) {
                if (statusCode == errorMessages[i][0]) {
                    message = ResourceUtils.getString(context,
                            errorMessages[i][1]);
                    return;
                }
            }

            // An unknown code, e.g. category 10002 with 12345, gives "[10002, 12345]" followed by
            // the default or activation text.
            String msgInfo = "[" + category + ", " + statusCode + "]";
            msgInfo += ResourceUtils.getString(context, msgId).toString();
            message = msgInfo;
        } else if (category == 10003) {
            // Passed through as given, even when null or empty.
            message = msg;
        } else {
            String msgInfo = "[" + category + ", " + statusCode + "]";
            msgInfo += ResourceUtils.getString(context, msgId).toString();
            message = msgInfo;
        }

    }

    /**
     * Unlike showErrorDialog, this shows msg as given and leaves the message field alone; only
     * flag 2 with 201012, 201013 or 201014 sets a title, so other calls reuse whatever title an
     * earlier dialog left.
     */
    public Dialog showConfirmDialog(Activity act, final DialogClickListener listener,
            int flag, int category, int statusCode, CharSequence msg) {
        int okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm;
        int cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_cancel;
        // Only the registration codes change the buttons here; flag 6 and the other codes handled
        // by showErrorDialog keep the plain confirm and cancel labels.
        if (statusCode == 201013 || statusCode == 201012) {
            okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        } else if (statusCode == 201014) {
            okButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelButtonTextId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        }
        if (flag == 2) {
            if (statusCode == 201013 || statusCode == 201012) {
                title = ResourceUtils.getString(act, R.string.qihoo_accounts_dialog_error_mobile_reg_title);
            } else if (statusCode == 201014) {
                title = ResourceUtils.getString(act, R.string.qihoo_accounts_dialog_error_email_reg_title);
            }
        }

        final Dialog dialog = showCustomDialog(
                act,
                title,
                msg,
                new DialogButtonListener() {

                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Same index mapping as in showErrorDialog: index 0 is cancel, anything
                        // else is ok.
                        if (which == 0) {
                            listener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
                        } else {
                            listener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
                        }
                    }
                },
                ResourceUtils.getString(act, cancelButtonTextId),
                ResourceUtils.getString(act, okButtonTextId));
        return dialog;
    }
}
