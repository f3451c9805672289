/*
 * Confirms a QR-code login for an account restored from saved state, and reports the outcome
 * through the view and the activity's result. restoreFromBundle has to run before
 * uploadLoginQrcode or confirmScanLogin, because sendRequest reads accountInfo and parsedParams to
 * build every request. A flow ends in one of three ways: it finishes the activity with a result
 * code, it hands a follow-up action to the view, or a bind-mobile or retry step returns through
 * onActivityResult, which stores the returned account and calls confirmScanLogin again.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.UrlParser;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.AccountCallback;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.AccountInfo;
import app.account.AccountConfig;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码登录控制器类
 */
public class QrLoginController {

    private AccountInfo accountInfo;
    private TimeoutDialog loadingDialog;
    private AccountCallback view;
    private Activity activity;
    /**
     * Stops uploadLoginQrcode from starting a second request while one is pending. Only
     * dismissListener clears it, because both RPC outcomes finish the activity instead.
     */
    private boolean requestStarted = false;
    private String qrCode;
    private Map<String, String> parsedParams;

    private PageCallback callbackListener;

    private String showName; //成功后显示的名称

    ActionCallback retryLoginAction = new ActionCallback() {

        @Override
        public void call() {
            view.showErrorDialog(callbackListener, 10);
        }
    };

    ActionCallback finishResultAction = new ActionCallback() {

        @Override
        public void call() {
            activity.setResult(3);
            activity.finish();
        }
    };

    ActionCallback bindMobileAction = new ActionCallback() {

        @Override
        public void call() {
            // The 11 matches the requestCode branch in onActivityResult that takes the bound
            // account from the result and confirms again. bindMobileCallback is read when this
            // action runs, so a value set later by restoreFromBundle is the one used.
            view.onAccountResult(accountInfo, bindMobileCallback, 11);
        }
    };

    private ResultCallback bindMobileCallback;

    private final TimeoutDialog.OnTimeoutListener dismissListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            // Lets uploadLoginQrcode send again after the loading dialog has timed out.
            requestStarted = false;
        }
    };

    public QrLoginController(AccountCallback view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    private void dismissLoadingDialog() {
        DialogUtils.dismissSafely(activity, loadingDialog);
    }

    public void uploadLoginQrcode() {
        if (requestStarted) {
            return;
        }
        requestStarted = true;
        loadingDialog = DialogManager.getInstance().showCancelableDialog(activity,
                10, dismissListener);
        sendRequest("CommonAccount.upLoginQrcodeInfo", new RpcCallback() {

            @Override
            public void onRpcError(int errCat, int errCode, String errMsg, RpcResponse responseData) {
                dismissLoadingDialog();
                MessageHelper.getInstance().show(activity,
                        ErrorMessages.getErrorMessage(activity, errCat, errCode, errMsg));
                // Failure finishes with result 4 and success below with RESULT_OK, so the caller
                // can tell the two apart.
                activity.setResult(4);
                activity.finish();
            }

            @Override
            public void onRpcSuccess(RpcResponse responseData) {
                dismissLoadingDialog();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    public void confirmScanLogin() {
        // Without a restored account no request is built, and the view gets the retry action
        // instead.
        if (accountInfo == null) {
            view.onCancel(retryLoginAction);
            return;
        }
        view.showLoading();
        sendRequest("CommonAccount.scanQrcodeOK", new RpcCallback() {

            @Override
            public void onRpcError(int errCat, int errCode, String errMsg, RpcResponse responseData) {
                // Errors are routed by code. 1020202 and 1020203 finish with result 3, 1042 hands
                // retryLoginAction to the view, and 1020205 shows the server message with the
                // bind-mobile action. 20100 replaces the server text with a local HTTP error
                // string, and every other code shows a warning whose action finishes with result
                // 3.
                if (errCode == 1020202 || errCode == 1020203) {
                    view.onFinished(finishResultAction);
                } else if (errCode == 1042) {
                    view.onCancel(retryLoginAction);
                } else if (errCode == 1020205) {
                    view.onAccountMessageAction(errMsg, bindMobileAction);
                } else {
                    String msg = errMsg;
                    if (errCode == 20100) {
                        msg = ResourceUtils.getString(activity, R.string.qihoo_accounts_dialog_error_http_error);
                    }
                    view.onAccountWarningAction(msg, finishResultAction);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponse responseData) {
                view.onAccountMessage(showName, accountInfo);
            }
        });
    }

    public void dismissLoading() {
        DialogUtils.dismissSafely(loadingDialog);
    }

    public void showAccount() {
        view.onAccountWarning(showName, accountInfo);
    }

    public void restoreFromBundle(Bundle bundle) {
        // A null bundle leaves every field untouched, including parsedParams, which sendRequest
        // reads.
        if (bundle == null) {
            return;
        }

        qrCode = bundle.getString("_quc_accounts_qr_code");
        accountInfo = bundle.getParcelable("_quc_accounts_info");
        showName = bundle.getString("_quc_accounts_show_name");

        // The query parameters are parsed only for a secure QUC link, so other codes get
        // an empty parameter map.
        if (UrlParser.isQucSecureLink(qrCode)) {
            parsedParams = UrlParser.parseQueryParams(qrCode);
        } else {
            // With this empty map, parsedParams.get("data") yields null, so sendRequest stores
            // null under "code".
            parsedParams = new HashMap<String, String>();
        }

        // A missing or wrongly typed listener becomes null. A failure for bindMobileCallback below
        // only prints the stack trace and keeps the field's previous value.
        try {
            callbackListener = (PageCallback) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }

        try {
            bindMobileCallback = (ResultCallback) bundle.getSerializable("qihoo_account_bind_mobile_callback");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both RPC flows share this request shape: the account's qid and the QR code's data parameter
     * go as URL parameters, the account's Q and T values go as cookies, and a string response is
     * requested.
     */
    private void sendRequest(String method, RpcCallback callback) {
        RpcRequest request = new RpcRequest(activity, AppConfig.getInstance(), callback);

        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("qid", accountInfo.qid);
        urlParams.put("code", parsedParams.get("data"));

        Map<String, String> cookieParams = new HashMap<String, String>();
        cookieParams.put("Q", accountInfo.q);
        cookieParams.put("T", accountInfo.t);
        request.request(method, urlParams, cookieParams, null, AccountConfig.ResponseType.RESPONSE_STRING);
    }

    public void cancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 10 needs RESULT_OK and reads the account from the "data" extra. requestCode
        // 11 accepts only resultCode 2834 and reads "qihoo_account_user_info". Any other
        // combination is ignored, and both handled paths replace accountInfo before confirming
        // again.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            accountInfo = (AccountInfo) bundle.get("data");
            confirmScanLogin();
        } else if (requestCode == 11 && resultCode == 2834) {
            accountInfo = (AccountInfo) data.getExtras().get("qihoo_account_user_info");
            confirmScanLogin();
        }
    }
}
