/*
 * Runs a direct third-party login and closes the activity with RESULT_CANCELED on every cancel
 * path and every reported login error. onCreate keeps the argument bundle and finishes at once
 * when no login type is given. When the server asks for more user data, the completion arguments
 * are merged into that bundle and one of three completion views is opened, chosen by the type
 * string.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.OnceGuard;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

import app.account.request.model.LoginResult;

public class DirectAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {
    private Bundle loginArguments;

    public DirectAuthLoginPresenter() {
        new OnceGuard();
    }

    @Override
    public void onCancel(String via) {
        super.onCancel(via);
        if (mActivity != null) {
            mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onNeedCompleteInfo can add completion arguments to the original login arguments.
        loginArguments = savedInstanceState;
        String type = savedInstanceState.getString("qihoo_accounts_auth_login_type", "");
        if (TextUtils.isEmpty(type)) {
            mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onLoginError(int method, int errNo, String errMsg) {
        if (mActivity == null) {
            return;
        }

        closeDialog();
        // A listener that handles the code stops the default message and finish.
        if (mAccountListener != null && mAccountListener.handleCode(method, errNo, errMsg)) {
            return;
        }
        // The pair 10003 with 35003 is reported under error 20024 with the
        // qihoo_accounts_wx_not_installed text instead of the server message.
        if (method == 10003 && errNo == 35003) {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, method, 20024, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed)));
            mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
            return;
        }
        // 显示MessageHelper错误消息
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, method, errNo, errMsg));
        mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onNeedCompleteInfo(String accessToken, String openid, boolean newRegister, String platform, String type) {
        closeDialog();
        loginArguments.putAll(CompleteUserInfoEnterPresenter.createArguments(accessToken, openid, newRegister, platform));
        // Type "0" opens the complete-user input view, "1" the email input view, and any other
        // value the enter-info view; matching ignores case.
        if (type.equalsIgnoreCase("0")) {
            showView("qihoo_account_complete_user_input", loginArguments);
        } else if (type.equalsIgnoreCase("1")) {
            showView("qihoo_account_complete_user_email_input", loginArguments);
        } else {
            showView("qihoo_account_complete_user_enter_info", loginArguments);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A dialog cancelled while the presenter is stopped does not finish the activity.
        if (!stopped) {
            if (mActivity != null) {
                mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
            }
        }
    }

    @Override
    public void onCancel(LoginResult result) {
        super.onCancel(result);
        if (mActivity != null) {
            mActivity.finishWithResult(Activity.RESULT_CANCELED, null);
        }
    }
}
