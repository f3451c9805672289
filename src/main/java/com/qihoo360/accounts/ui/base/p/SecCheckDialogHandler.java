/*
 * Decides after a login whether the account must still bind or verify a mobile number, and drives
 * the follow-up dialog when it must. handleResult stores the result in lastInfo and either reports
 * success at once or closes the loading indicator and shows an error dialog with this object as
 * its click listener. The dialog's OK button opens a password-change web page through
 * ViewCallback.toWebView with request code 1 and the account's Q, T and qid. onActivityResult then
 * takes the Q and T extras returned for code 1 and repeats the login with LoginRpcTask.
 * handleResult has to run before onClick or onActivityResult, since both read lastInfo.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

import app.account.request.LoginRpcTask;
import app.account.request.rpc.AppConfig;
import app.account.request.callback.UserInfoCallback;
import app.account.request.model.LoginResult;

import org.json.JSONObject;

public class SecCheckDialogHandler implements DialogHelper.DialogClickListener {

    private final Activity activity;

    /**
     * Dialog from the last showSecDialog call, kept so dismissDialog can close it from a click or
     * an activity result.
     */
    private Dialog loadingDialog;

    /**
     * Result of the most recent handleResult call; the click and activity-result paths read its
     * cookies, qid, account and flags.
     */
    private LoginResult lastInfo;

    private final ViewCallback callback;

    /**
     * Hooks the hosting page implements; every outcome of the check flow is reported through
     * these.
     */
    public interface ViewCallback {
        void showLoading();

        void closeLoading();

        void toWebView(Bundle arguments, int requestCode);

        void onSuccess(LoginResult info);

        void onCancel(LoginResult lastInfo);

        void onError(int errorCode, int serverCode, String serverMsg, JSONObject result);
    }

    public SecCheckDialogHandler(Activity activity, ViewCallback callback) {
        super();
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * True only when the result both asks for the mobile-bind check and says binding is needed;
     * either flag alone is not enough.
     */
    private boolean isBindRequired(LoginResult info) {
        return info.checkBindMobile && info.needBindMobile;
    }

    /**
     * Either the bind condition or the mobile-verify condition is enough to keep handleResult off
     * the direct success path.
     */
    private boolean needsVerify(LoginResult info) {
        return isBindRequired(info) || needsMobileVerify(info);
    }

    private boolean needsMobileVerify(LoginResult info) {
        return info.checkMobileVerify && info.needMobileVerify;
    }

    private final void showSecDialog(LoginResult info) {
        // Tip codes passed to the error dialog
        int tipCode = 201017;
        // When only mobile verification is needed the default tip stays; a required bind picks one
        // of two tips depending on forceModifyPwd.
        if (isBindRequired(info)) {
            tipCode = info.forceModifyPwd ? 201016 : 201015;
        }
        loadingDialog = DialogHelper.getInstance()
                .showErrorDialog(activity, this, 1, 10002
                , tipCode, "");
    }

    /**
     * Only the dialog path closes the loading indicator here; the direct path hands the result to
     * onSuccess unchanged.
     */
    public void handleResult(LoginResult info) {
        lastInfo = info;
        if (needsVerify(info)) {
            callback.closeLoading();
            showSecDialog(info);
        } else {
            callback.onSuccess(info);
        }
    }

    private String getString(int resId) {
        return ResourceUtils.getString(activity, resId);
    }

    public final void dismissDialog() {
        DialogUtils.dismissSafely(activity, loadingDialog);
    }

    /**
     * Only request code 1, the code onClick gave to toWebView, is handled, and other codes are
     * ignored. The dialog is dismissed first in either outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            dismissDialog();
            // Result code 1 with an intent continues the login with the Q and T extras the web
            // page returned; any other result, or a missing intent, counts as a cancel with the
            // original result.
            if (resultCode == 1 && data != null) {
                String q = data.getStringExtra("Q");
                String t = data.getStringExtra("T");
                requestVerify(lastInfo.account, q, t);
            } else if (callback != null) {
                callback.onCancel(lastInfo);
            }
        }
    }

    /**
     * Shows loading, then runs the login task with the account from lastInfo and the new cookies.
     * Only the fail and error paths close the loading indicator here, and they pass a null JSON
     * result to onError. Progress messages are dropped.
     */
    private void requestVerify(String token, String q, String t) {
        callback.showLoading();
        final LoginRpcTask loginRpcTask = new LoginRpcTask(activity, AppConfig.getInstance(), new UserInfoCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onFail(int errorCode, int serverCode, String desc) {
                callback.closeLoading();
                callback.onError(errorCode, serverCode, desc, null);
            }

            @Override
            public void onError(int errorCode, int serverCode, String desc) {
                callback.closeLoading();
                callback.onError(errorCode, serverCode, desc, null);
            }
        });
        loginRpcTask.execute(token, q, t);
    }

    @Override
    public void onClick(Dialog dialog, int which) {
        dismissDialog();
        // Every click dismisses the dialog first. The OK button builds the bundle the web page
        // reads: title, url, the stored Q and T cookies, qid, and the leak.pwd.from.login flag
        // that makes the web view clear session cookies on destroy.
        if (which == R.id.qihoo_accounts_dialog_ok) {
            Bundle arguments = new Bundle();
            arguments.putString("title",
                    getString(R.string.qihoo_accounts_webview_chpwd));
            arguments.putString("url", "https://i.360.cn/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
            arguments.putString("Q", lastInfo.qCookie);
            arguments.putString("T", lastInfo.tCookie);
            arguments.putString("qid", lastInfo.qid);
            arguments.putBoolean("leak.pwd.from.login", true);
            callback.toWebView(arguments, 1);
        } else if (isBindRequired(lastInfo) && lastInfo.forceModifyPwd) {
            new SecondStringCache(activity).clear();
            callback.onCancel(lastInfo);
        } else {
            callback.showLoading();
            callback.onSuccess(lastInfo);
        }
    }

}
