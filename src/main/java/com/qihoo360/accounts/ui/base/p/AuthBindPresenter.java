/*
 * Presenter for linking a third-party account to the account whose Q and T values arrive in the
 * arguments. Outcomes end the page through finishWithResult: RESULT_OK after a bind or rebind
 * succeeds, and RESULT_CANCELED after errors, cancels, timeouts or a refused rebind. When the
 * platform account needs rebinding, onNeedReBind remembers the platform and opens two dialogs in
 * turn, an explanation and then a confirmation. Confirming starts UserRebinder with the stored Q
 * and T while a timed loading dialog is shown.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.UserRebinder;
import com.qihoo360.accounts.ui.base.helper.DialogButtonListener;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.NotificationUtils;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.model.LoginResult;
import app.account.request.rpc.response.RpcResponse;

public class AuthBindPresenter extends AbsAuthLoginPresenter {

    /**
     * The Q and T values from the arguments, passed unchanged to the rebind request.
     */
    private String accountQ;
    private String accountT;
    /**
     * Platform key set by onNeedReBind and read by both dialogs and the rebind call; it is null
     * until then.
     */
    private String platform;
    /**
     * Holds whichever rebind dialog was shown last, so onDestroy can dismiss it.
     */
    private Dialog rebindDialog;
    private TimeoutDialog loadingDialog;

    /**
     * On a loading timeout the dialog is dismissed and the page finishes cancelled.
     */
    private final TimeoutDialog.OnTimeoutListener dismissListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog theDialog) {
            theDialog.dismiss();

            finishWithCancel();
        }

    };

    @Override
    public void onCreate(Bundle theBundle) {
        // theBundle must be non-null, since the base stores it and both values are read from it
        // here.
        super.onCreate(theBundle);

        accountQ = theBundle.getString("qihoo_account_q");
        accountT = theBundle.getString("qihoo_account_t");
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(loadingDialog);
        DialogUtils.dismissSafely(rebindDialog);
        super.onDestroy();
    }


    @Override
    public void onBindSuccess(String theAuthName) {
        // Unlike the other callbacks, this one has no activity check of its own; finishWithSuccess
        // does that check.
        closeDialog();
        finishWithSuccess(theAuthName);
    }

    @Override
    public void onBindError(int theCode, int theSubCode, String theMessage) {
        if (mActivity == null) {
            return;
        }

        closeDialog();
        // As in the base login-error path, this code pair gets the not-installed message and
        // returns without finishing the page.
        if (theCode == 10003) {
            if (theSubCode == 35003) {
                MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, theCode, 20024, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed)));
                return;
            }
        }

        // For every other error, the page finishes cancelled when the message's dismiss callback
        // runs.
        MessageHelper.getInstance().showWithCallback(mActivity, ErrorMessages.getErrorMessage(mActivity, theCode, theSubCode, theMessage), new MessageHelper.DismissCallback() {
            @Override
            public void onDismiss() {
                finishWithCancel();
            }
        });
        // A toast never runs the callback, so the page closes at once.
        if (NotificationUtils.isNotificationEnabled(mActivity)) {
            finishWithCancel();
        }

    }

    @Override
    public void onLoginError(int theCode, int theSubCode, String theMessage) {
        // After the base shows or hands off the error, the bind page finishes cancelled.
        super.onLoginError(theCode, theSubCode, theMessage);
        finishWithCancel();
    }


    @Override
    public void onNeedCompleteInfo(String theAccessToken, String theOpenId, boolean theIsBdUser, String theAuthName, String theInfoType) {
    }

    @Override
    public void onNeedReBind(String theAuthName, String theNickName, String theAccount, String theAccessToken, String theOpenId) {
        // Stored before any dialog opens, because both rebind dialogs and startRebind read
        // platform.
        this.platform = theAuthName;
        showRebindDialog(theNickName, theAccount, theAccessToken, theOpenId);
    }

    @Override
    public void onCancel(String theAuthName) {
        if (mActivity == null) {
            return;
        }

        // A cancel on the platform side shows the bind-cancelled text and then closes the page,
        // whereas the base only closes the loading dialog.
        closeDialog();

        MessageHelper.getInstance().show(
                mActivity,
                ErrorMessages.getErrorMessage(mActivity, 10003, 20023,
                        ResourceUtils.getString(mActivity, R.string.qihoo_accounts_plant_bind_cancel)));

        finishWithCancel();
    }

    private void showBindFailToast(String theName) {
        // The message is fail_1, then the platform display name, then fail_2; an unknown platform
        // leaves only the two fixed parts.
        StringBuilder builder = new StringBuilder();
        builder.append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_bind_fail_1))
                .append(theName)
                .append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_bind_fail_2));
        MessageHelper.getInstance().show(mActivity, builder);
    }

    /**
     * Maps the case-sensitive keys weixin, qq and Sina to localized names. Any other key gives an
     * empty string, and a null key makes the String switch throw NullPointerException.
     */
    private String platformName(String platform) {
        String platformS = "";
        switch (platform) {
            case "weixin":
                platformS = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_auth_wechat);
                break;

            case "qq":
                platformS = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_auth_qq);
                break;

            case "Sina":
                platformS = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_auth_sina);
                break;
        }
        return platformS;
    }

    private void showRebindDialog(final String theNickName, final String theAccount, final String theAccessToken, final String theOpenId) {
        final int message = R.string.qihoo_accounts_dialog_error_give_up;
        final int button2 = R.string.qihoo_accounts_dialog_error_btn_cancel;
        final String pltForm = platformName(platform);

        final String message11 = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_1);
        final String message12 = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_2);
        final String message13 = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_3);

        // The text joins the platform name, the quoted nickname, content_1, the quoted account,
        // content_2, the platform name again and content_3. For example, with name QQ, nickname
        // nick and account acct, it starts QQ"nick" followed by content_1 and "acct".
        rebindDialog = DialogHelper.getInstance().showCustomDialog(
                mActivity,
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bind_auth_title),
                pltForm + "" + "\"" + theNickName + "\"" + message11 + "\"" + theAccount + "\"" + message12 + pltForm + message13,
                new DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Button 0 leads to the confirmation dialog; any other button shows the
                        // failure toast and ends the page cancelled.
                        if (which == 0) {
                            dialog.dismiss();

                            showRebindConfirmDialog(theAccount, theAccessToken, theOpenId);
                        } else {
                            showBindFailToast(pltForm);
                            dialog.dismiss();
                            finishWithCancel();
                        }
                    }
                },
                ResourceUtils.getString(mActivity, message),
                ResourceUtils.getString(mActivity, button2));
    }

    @Override
    public void onCancel(DialogInterface theDialog) {
        super.onCancel(theDialog);

        // Cancelling the base loading dialog ends the page only when the flow was not already
        // marked stopped by onStop or by a dismissal.
        if (!stopped) {
            if (mActivity != null) {
                mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
            }
        }
    }

    @Override
    public void onCancel(LoginResult theResult) {
        // A cancelled login result also ends the bind page cancelled, after the base handling.
        super.onCancel(theResult);
        finishWithCancel();
    }

    private void showRebindConfirmDialog(final String theAccount, final String theAccessToken, final String theOpenId) {
        final int message = R.string.qihoo_accounts_dialog_error_btn_confirm;
        final int button2 = R.string.qihoo_accounts_dialog_error_btn_cancel;
        final String pltForm = platformName(platform);

        final String message21 = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_1);
        final String message22 = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_2);
        final String message23 = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_3);

        // The text is content_1, the platform name, content_2, the quoted account, and content_3.
        rebindDialog = DialogHelper.getInstance().showCustomDialog(
                mActivity,
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bind_auth_title),
                message21 + pltForm + message22 + "\"" + theAccount + "\"" + message23,
                new DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Confirming passes the stored Q, T and platform, together with the token
                        // and openid, to the rebind; any other button ends the page as in the
                        // first dialog.
                        if (which == 0) {
                            dialog.dismiss();
                            startRebind(accountQ, accountT, platform, theAccessToken, theOpenId);
                        } else {
                            showBindFailToast(pltForm);
                            dialog.dismiss();

                            finishWithCancel();
                        }
                    }
                },
                ResourceUtils.getString(mActivity, message),
                ResourceUtils.getString(mActivity, button2));
    }

    private void startRebind(String theQ, String theT, final String thePlatform, final String theAccessToken, final String theOpenId) {
        // A new rebinder is created for each call, and its callbacks drive the loading dialog and
        // the page result.
        UserRebinder userRebinder = new UserRebinder();
        userRebinder.rebindUser(mActivity, thePlatform, theAccessToken, theOpenId, theQ, theT, new UserRebinder.RebindCallback() {

            @Override
            public void onStart() {
                // The loading dialog is given dismissListener, so its timeout ends the page
                // cancelled.
                loadingDialog = DialogManager.getInstance().showDialog(mActivity, 17, dismissListener);
            }

            @Override
            public void onSuccess() {
                DialogUtils.dismissSafely(mActivity, loadingDialog);
                finishWithSuccess(thePlatform);
            }

            @Override
            public void onError(int theCode, int theSubCode, String theMessage, RpcResponse theResponse) {
                DialogUtils.dismissSafely(mActivity, loadingDialog);
                // The server message is shown as is, without the ErrorMessages lookup that the
                // other error paths use.
                MessageHelper.getInstance().show(mActivity, theMessage);

                finishWithCancel();
            }
        });
    }

    private void finishWithSuccess(String theData) {
        if (mActivity != null) {
            mActivity.finishWithResult(Activity.RESULT_OK, null);
        }
    }

    private void finishWithCancel() {
        if (mActivity != null) {
            mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
        }
    }


}
