/*
 * Runs a one-tap phone-number login screen, from setup through the auth request to the recording
 * of its result. onCreate reads the argument bundle, fills in the protocol links and button text,
 * and registers a login callback. That callback builds an AuthListener from the view and passes it
 * to auth. auth asks for protocol consent if needed, then shows a cancelable loading dialog and
 * starts oauthVerify. The result arrives through onLoginSuccess or onLoginError, which share
 * mPendingDialog and mLoadingDialog with the dialog-closing and cancel paths.
 */
package com.qihoo.socialize.quick.cu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.helper.AccountHistory;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.BaseLoginPresenter;
import com.qihoo360.accounts.ui.base.p.SecCheckDialogHandler;
import com.qihoo360.accounts.ui.base.view.ThirdPartyLoginView;
import com.qihoo360.accounts.ui.v.CommonPromptView;

import app.qos.TraceReporter;
import app.account.request.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * UMC CU 登录控制
 */
public class CULoginPresenter extends BaseLoginPresenter<ThirdPartyLoginView> implements SecCheckDialogHandler.ViewCallback, OAuthCallback, DialogInterface.OnCancelListener {

    /**
     * Passed as the third link to setProtocolView, next to the two URLs taken from the bundle.
     */
    private static final String CU_LICENSE_URL = "https://hmrz.wo.cn/sdk-resource/terms/number_authentication.html";

    /**
     * Set in onCreate, so the dialogs, the login callback and onLoginSuccess all depend on
     * onCreate having run first.
     */
    private Bundle mBundle;

    /**
     * Fetched again on each auth attempt, just before oauthVerify is called.
     */
    private AuthApi mAuthApi;

    /**
     * Fixed to "cu_login" in onCreate and used both as the key for the view's auth listener and as
     * the way passed to oauthVerify.
     */
    private String umcWay;

    /**
     * 是否正在等待授权结果
     */
    private boolean mPendingDialog = false;

    /**
     * 检查当前手机号与上次登录手机号一致性
     */
    private void checkPhoneDifferent(String phone) {
        // Stays false unless both numbers are non-empty and their endings differ, so a missing
        // number never triggers the dialog.
        boolean isDiffer = false;
        String lastPhone = AccountPageLauncher.getLastLoginAccount(mActivity);
        if (!TextUtils.isEmpty(lastPhone) && !TextUtils.isEmpty(phone)) {
            // Only the last three characters are compared, so both strings need at least three
            // characters. For example, "13800001234" and "13900001234" both end in "234" and count
            // as the same phone.
            if (!lastPhone.substring(lastPhone.length() - 3).equals(phone.substring(phone.length() - 3))) {
                isDiffer = true;
            }
        }
        if (isDiffer) {
            mView.showPhoneDiffDialogView(mBundle);
        }
    }

    /**
     * Does nothing without an activity. Otherwise the request starts at once, or only after the
     * user accepts the license dialog.
     */
    public void auth(final String way, final AuthListener listener) {

        if (mActivity == null) {
            return;
        }

        if (!mView.isProtocolChecked()) {
            mView.showLicenseDialogView(mBundle, new CommonPromptView.ClickListener() {
                @Override
                public void onClick(View v, int position) {
                    // Position 2 repeats the same start-up steps as the else branch, while
                    // position 1 leaves the screen unchanged.
                    switch (position) {
                        case 1:
                            break;
                        case 2:
                            mPendingDialog = true;
                            // Registers this presenter as the dialog's cancel listener, so a user
                            // cancel goes to onCancel(DialogInterface) and clears the pending
                            // state.
                            mLoadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity, 1, CULoginPresenter.this);
                            mAuthApi = AuthApi.get(mActivity.getApplicationContext());
                            mAuthApi.oauthVerify(mActivity, way, listener);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            mPendingDialog = true;
            mLoadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity, 1, CULoginPresenter.this);
            mAuthApi = AuthApi.get(mActivity.getApplicationContext());
            mAuthApi.oauthVerify(mActivity, way, listener);
        }
    }

    /**
     * Clears the pending flag before dismissing, so the flag is reset even when the dialog is
     * already gone.
     */
    protected void closeDialog() {
        mPendingDialog = false;
        DialogUtils.dismissSafely(mActivity, mLoadingDialog);
    }

    @Override
    public void onCancel(String type) {
        // An auth cancel only closes the loading dialog, and only while the activity is still
        // attached.
        if (mActivity == null) {
            return;
        }
        closeDialog();
    }

    @Override
    public void onAuthComplete(String way, int action, Map<String, String> uway) {
    }

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        // Paired with onPageEnd in onDestroy under the same page name.
        TraceReporter.getInstance().onPageStart("login_cu_page");
        mBundle = data;
        umcWay = "cu_login";

        // The two protocol URLs come from the caller's bundle, so missing keys leave them null for
        // setProtocolView.
        String zbfLicenseUrl = mBundle.getString("qihoo_account_license_url");
        String userProtocolUrl = mBundle.getString("qihoo_account_privacy_url");
        mView.setProtocolView(zbfLicenseUrl, userProtocolUrl, CU_LICENSE_URL);
        mView.setLoginButtonText(mBundle.getString("qihoo_account_umc_login_phone_number"));

        mView.setLoginListener(new ActionCallback() {

            @Override
            public void call() {
                if (mView != null) {
                    try {
                        // Any exception from building the listener or starting auth is caught here
                        // and reported with its message instead of being thrown out of the click.
                        AuthListener listener = mView.getAuthListener(umcWay).createAuthListener(mActivity, mBundle, CULoginPresenter.this);
                        auth(umcWay, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Map<String, String> eventValue = new HashMap<String, String>();
                        eventValue.put("error", "login button excaption:" + e.getMessage());
                        TraceReporter.getInstance().reportWithExtras("one_cu_loginOperatorFail_jk", eventValue);
                    }
                }
            }
        });

        // Defaults to false, so the phone comparison runs only when the caller asks for it.
        boolean is_differ_phone = mBundle.getBoolean("qihoo_account_umc_auth_check_phone_different", false);
        if (is_differ_phone) {
            checkPhoneDifferent(mBundle.getString("qihoo_account_umc_login_phone_number"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TraceReporter.getInstance().onPageEnd("login_cu_page");
    }

    @Override
    public void onLoginError(int from, int errNo, String msg) {

        // The failure is reported before the activity check, so it is logged even when no UI
        // remains to show it.
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("error", "onLoginError : errorcode=" + errNo + ",errorType=" + from + ",errorMsg=" + msg);
        TraceReporter.getInstance().reportWithExtras("one_cu_loginFail_jk", eventValue);

        if (mActivity == null) {
            return;
        }
        closeDialog();
        // A registered account listener can consume the error code, and in that case no message is
        // shown.
        if (mAccountListener != null && mAccountListener.handleCode(from, errNo, msg)) {
            return;
        }

        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, from, errNo, msg));
    }

    @Override
    public void onLoginSuccess(String way, LoginResult lr) {
        // The masked number comes from args, not from the login result; lr.mobile goes to
        // history.
        lr.account = MaskUtils.maskPhone(mBundle.getString("qihoo_account_umc_login_phone_number"));
        // Records which auth way produced this result before it is handed to dealLoginSuccess.
        lr.platform = way;
        dealLoginSuccess(lr);

        TraceReporter.getInstance().report("one_cu_loginSuccess_jk");

        // Stores the login type string "cu_login" through SecondStringCache.
        new SecondStringCache(mActivity).save("cu_login");

        // Adds the login type and the returned mobile number to the account history.
        AccountHistory h = new AccountHistory(mActivity);
        h.addLoginType("cu_login");
        h.setPhoneNumber(lr.mobile);
    }

    @Override
    public void onBindSuccess(String way) {

    }

    @Override
    public void onBindError(int from, int errNo, String msg) {
    }

    @Override
    public void onStop(String way) {
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        mPendingDialog = false;
        mLoadingDialog = null;
    }

    @Override
    public void onNeedCompleteInfo(String way, String loginName, boolean qrVerified, String token, String uniqueId) {

    }

    @Override
    public void onNeedReBind(String way, String uniqueId, String bindDesc, String token, String userId) {

    }
}
