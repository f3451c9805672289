/*
 * Callbacks a host implements so account code can show loading, error dialogs, messages and
 * warnings, and report cancel, finish and account results; most of them receive a callback object
 * along with their data.
 */
package com.qihoo360.accounts.ui.base.view;

import app.qos.AccountInfo;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ResultCallback;

public interface AccountCallback {

    void showLoading();

    void showErrorDialog(PageCallback callback, int error);

    void onAccountMessageAction(String message, ActionCallback callback);

    /**
     * Unlike the Action variants, the plain message and warning take the AccountInfo instead of a
     * callback.
     */
    void onAccountMessage(String message, AccountInfo account);

    void onAccountWarningAction(String message, ActionCallback callback);

    void onAccountWarning(String message, AccountInfo account);

    void onCancel(ActionCallback callback);

    void onFinished(ActionCallback callback);

    void onAccountResult(AccountInfo account, ResultCallback callback, int originCode);
}
