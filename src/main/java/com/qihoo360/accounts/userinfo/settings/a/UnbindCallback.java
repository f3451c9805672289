/*
 * Listens to LogoutHelper while one account is unbound from QihooSetAccountManagerActivity.
 * onBegin shows a loading dialog and stores it in the activity's loadingDialog, and onSuccess
 * hands the list update to UnbindTask on the UI thread. onError dismisses that dialog and shows
 * the error text. shouldRetry always returns false.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import com.qihoo360.accounts.ui.base.LogoutHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.userinfo.settings.model.AccountEntry;

import app.account.request.rpc.response.RpcResponse;

class UnbindCallback implements LogoutHelper.LogoutListener {

    final QihooSetAccountManagerActivity activity;
    final AccountEntry account;

    UnbindCallback(QihooSetAccountManagerActivity activity, AccountEntry account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void onBegin() {
        // count of accounts
        int count = activity.adapter.getCount();
        // The type depends only on whether the adapter holds entries: a count of 3 gives 15, a
        // count of 0 gives 12.
        int dialogType = (count >= 1) ? 15 : 12;
        DialogManager manager = DialogManager.getInstance();
        // Stored on the activity so onError and UnbindTask can dismiss this same dialog.
        activity.loadingDialog = manager.showDialog(activity.activity, dialogType, activity.dismissCallback);
    }

    @Override
    public void onSuccess() {
        // runOnUiThread makes the list and footer updates in UnbindTask run on the UI thread.
        activity.runOnUiThread(new UnbindTask(this));
    }

    @Override
    public void onError(int errno, int status, final String error, RpcResponse rpcResponse) {
        DialogUtils.dismissSafely(activity.activity, activity.loadingDialog);
        MessageHelper.getInstance().show(activity.activity, error);
    }
}
