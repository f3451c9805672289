/*
 * Finishes a successful unbind on the UI thread. It sets accountChanged, dismisses the loading
 * dialog, removes the account, refreshes the footer and shows a success message.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.userinfo.settings.R;

class UnbindTask implements Runnable {

    final UnbindCallback callback;

    UnbindTask(UnbindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.accountChanged = true;

        QihooSetAccountManagerActivity activity = callback.activity;
        // 销毁弹窗
        DialogUtils.dismissSafely(activity.activity, activity.loadingDialog);
        // Removal comes before refreshFooter so the footer is built from the updated list.
        activity.removeAccount(callback.account);
        activity.refreshFooter();
        int resId = R.string.qihoo_accounts_setting_toast_unbind_success;
        MessageHelper.getInstance().show(activity.activity, activity.getResourceString(resId));
    }
}
