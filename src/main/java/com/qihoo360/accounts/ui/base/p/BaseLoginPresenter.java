/*
 * Base presenter for login pages: it shows a loading dialog and tracks whether a login is in
 * progress, hands successful login results to a SecCheckDialogHandler, and turns login errors into
 * toasts. A PageCallback read from the arguments can take over any error or result first; if it
 * does not, results finish the activity with the LoginResult.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.model.LoginResult;

import org.json.JSONObject;

public class BaseLoginPresenter<T> extends BasePresenter<T> implements SecCheckDialogHandler.ViewCallback {

    protected TimeoutDialog mLoadingDialog;
    protected Bundle mArgsBundle;

    protected boolean mLoginPending;
    private SecCheckDialogHandler mLoginInterceptor;
    protected PageCallback mAccountListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creation bundle is kept as the page arguments for subclasses.
        mArgsBundle = savedInstanceState;
        try {
            // A value of the wrong type, or a null bundle, throws inside the try and leaves the
            // listener null.
            mAccountListener = (PageCallback) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
    }

    @Override
    public void showLoading() {
        // The pending flag and the dialog go together; closeLoading and a dialog timeout both
        // reset them.
        mLoginPending = true;
        mLoadingDialog = DialogManager.getInstance().showDialog(mActivity, 1, mDialogTimeoutListener);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        DialogUtils.dismissSafely(mActivity, mLoadingDialog);
    }


    protected void dealLoginSuccess(LoginResult result) {
        // The handler is created on the first success and reused, so onActivityResult only
        // forwards results after a success has been handled.
        if (mLoginInterceptor == null) {
            mLoginInterceptor = new SecCheckDialogHandler(mActivity, this);
        }
        mLoginInterceptor.handleResult(result);
    }

    protected TimeoutDialog.OnTimeoutListener mDialogTimeoutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            closeLoading();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLoginInterceptor != null) {
            mLoginInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel(LoginResult result) {

    }

    private final int PWD_MAX_ERROR_COUNT = 5;

    /**
     * toastCount decides whether the wrong-password toast is shown: at 0 or 1 it is shown, above
     * that it is skipped.
     */
    protected void handleLoginError(int type, int errNo, String errMsg, JSONObject errData, int toastCount) {
        if (mAccountListener != null && mAccountListener.handleCode(type, errNo, errMsg)) {
            return;
        }

        // 5009: wrong password
        if (errNo == 5009 && errData != null) {
            int leftCount = -1;
            try {
                // A missing or non-numeric restTimes leaves -1, which fails the range check and
                // keeps the server message.
                leftCount = Integer.parseInt(errData.optString("restTimes", "-1"));
            } catch (Exception e) {
                // do nothing
            }

            // Counts from 0 to 5 inclusive replace the message; for example restTimes "3" gives
            // the first string, then 3, then the last string.
            if (leftCount <= PWD_MAX_ERROR_COUNT && leftCount >= 0) {
                errMsg = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_first) + leftCount + ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_last);
            }

            if (toastCount <= 1) {
                MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, type, errNo, errMsg));
            }
        }

        // Every other error always toasts; a 5009 with null errData shows nothing.
        if (errNo != 5009) {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, type, errNo, errMsg));
        }
    }

    @Override
    public void onError(int type, int errNo, String errMsg, JSONObject errData) {
        handleLoginError(type, errNo, errMsg, errData, 0);
    }

    @Override
    public void onSuccess(LoginResult result) {
        // The dialog is closed on every path, including a null result and a result the listener
        // takes over.
        if (result == null) {
            closeLoading();
            return;
        }

        if (mAccountListener != null && mAccountListener.handleResult(mActivity, result)) {
            closeLoading();
            return;
        }

        closeLoading();
        if (null != mActivity) {
            mActivity.finishWithValue(result);
        }
    }
}
