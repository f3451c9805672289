/*
 * Drives the screen that asks a newly registered user to activate their e-mail address. 400 ms
 * after creation it sends the activation e-mail, showing a loading dialog until the request
 * callback or the dialog timeout clears the sendingEmail guard. The view's action opens the
 * mailbox and shows the error dialog, whose buttons reach onClick: cancel sends again, close only
 * dismisses it, and ok moves to the login view with the stored e-mail and password, then clears
 * both. onDestroy drops a pending delayed send and dismisses both dialogs.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.AccountStore;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.ActiveEmailView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.SendRegisterEmailRequester;
import app.account.request.rpc.AppConfig;
import app.account.request.callback.SendEmailCallback;

public class RegisterEmailActivePresenter extends BasePresenter<ActiveEmailView> implements DialogHelper.DialogClickListener {

    /**
     * Last mailbox URL read from AccountStore by resendActiveEmail.
     */
    private String mailHostUrl;
    /**
     * Guard against overlapping sends; set in sendActiveEmail and cleared by either emailCallback
     * branch or by the loading dialog's timeout.
     */
    private boolean sendingEmail;
    private TimeoutDialog loadingDialog;
    private Dialog errorDialog;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is bound to the creating thread's looper; onDestroy removes all its pending
        // callbacks, so the delayed send cannot run after the presenter is destroyed.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendActiveEmail();
            }
        }, 400L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the shown address follows whatever AccountStore holds at that
        // moment.
        mView.setEmail(AccountStore.getEmail(mActivity));
        mView.setActiveAction(new ActionCallback() {
            @Override
            public void call() {
                resendActiveEmail();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissDialogs();
        super.onDestroy();
    }

    private final SendEmailCallback emailCallback = new SendEmailCallback() {
        @Override
        public void onSuccess() {
            sendingEmail = false;
            dismissLoadingDialog();
        }

        @Override
        public void onError(int type, int code, String msg) {
            sendingEmail = false;
            dismissLoadingDialog();
            // Code 1020801 skips the retry dialog, while the message below is shown for every
            // error code.
            if (1020801 != code) {
                showErrorDialog();
            }
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, type, code, msg));
        }
    };

    private final TimeoutDialog.OnTimeoutListener dialogCallback = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Resetting here keeps a request that never answered in time from blocking a later
            // sendActiveEmail.
            dialog.dismiss();
            sendingEmail = false;
        }
    };

    /**
     * This does not send by itself. It opens the mail host page and the dialog; the send
     * happens when the dialog's cancel button reaches onClick.
     */
    private void resendActiveEmail() {
        mailHostUrl = AccountStore.getMailHostUrl(mActivity);
        AccountStore.openMailbox(mActivity, mailHostUrl);
        showErrorDialog();
    }

    /**
     * Returns at once while a send is in flight; otherwise shows loading dialog type 5 and sends
     * to the stored e-mail with an empty second argument, with results going to emailCallback.
     */
    private final void sendActiveEmail() {
        if (sendingEmail) {
            return;
        }
        sendingEmail = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5, dialogCallback);
        SendRegisterEmailRequester requester = new SendRegisterEmailRequester(mActivity, AppConfig.getInstance(), emailCallback);
        requester.send(AccountStore.getEmail(mActivity), "");
    }

    private void showErrorDialog() {
        errorDialog = DialogHelper.getInstance().showErrorDialog(mActivity, this, 6, 10002, 20108, "");
    }

    private final void dismissLoadingDialog() {
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    private final void dismissErrorDialog() {
        DialogUtils.dismissSafely(mActivity, errorDialog);
    }

    @Override
    public void onClick(Dialog dialog, int which) {
        // which is compared with the dialog's button ids; any other value does nothing.
        if (which == R.id.qihoo_accounts_dialog_close) {
            dismissErrorDialog();
        } else if (which == R.id.qihoo_accounts_dialog_cancel) {
            dismissErrorDialog();
            sendActiveEmail();
        } else if (which == R.id.qihoo_accounts_dialog_ok) {
            dismissErrorDialog();
            // createAutoLoginArguments reads the e-mail and password before the next two lines clear
            // them, so this order must stay.
            showView("qihoo_account_login_view", QihooAccountLoginPresenter.createAutoLoginArguments(AccountStore.getEmail(mActivity), AccountStore.getPassword(mActivity)), true);
            AccountStore.setEmail(mActivity, "");
            AccountStore.setPassword(mActivity, "");
        }
    }

    /**
     * Takes no activity, unlike the private dismiss helpers, and is called from onDestroy.
     */
    public final void dismissDialogs() {
        DialogUtils.dismissSafely(errorDialog);
        DialogUtils.dismissSafely(loadingDialog);
    }
}
