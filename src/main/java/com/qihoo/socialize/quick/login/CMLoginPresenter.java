/*
 * Drives the one-tap carrier phone login page. onCreate reads page strings and flags from the
 * Bundle into the view and wires the login button, whose callback builds an AuthListener from the
 * view and passes it to auth. auth starts verification through AuthApi behind a cancelable loading
 * dialog, and asks for protocol consent first when it is unchecked. Results come back through the
 * OAuthCallback methods, which close the dialog and then either report and show the error or save
 * the login. The Bundle is stored only in onCreate, so every other method that reads it relies on
 * onCreate having run first.
 */
package com.qihoo.socialize.quick.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import app.account.request.model.LoginResult;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.p.BaseLoginPresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.helper.AccountHistory;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.ThirdPartyLoginView;
import com.qihoo360.accounts.ui.v.CommonPromptView;

import app.qos.TraceReporter;

import java.util.HashMap;
import java.util.Map;

public class CMLoginPresenter extends BaseLoginPresenter<ThirdPartyLoginView> implements OAuthCallback, DialogInterface.OnCancelListener {

    /**
     * Launch arguments kept from onCreate. They supply the masked phone number and are handed to
     * the view's dialogs.
     */
    private Bundle mBundle;
    private String mPhoneNumber;
    /**
     * Platform key for the listener lookup and for oauthVerify. It is set to cm_login only in
     * onCreate.
     */
    private String umcWay;

    /**
     * True from the moment the loading dialog is shown until closeDialog or the dialog's own
     * cancel clears it.
     */
    private boolean mPendingDialog = false;

    private static final String CM_LICENSE_URL = "https://wap.cmpassport.com/resources/html/contract.html";
    private AuthApi mAuthApi;

    public CMLoginPresenter() {
    }

    /**
     * Compares only the last three characters of the last logged-in account and the given number,
     * so a masked number can still match. For example, tails ...234 and ...234 are equal, so no
     * dialog appears. An empty value on either side skips the check. A non-empty value shorter
     * than three characters makes substring throw.
     */
    private void checkPhoneDifferent(String phoneNumber) {
        String phoneNum = AccountPageLauncher.getLastLoginAccount(mActivity);
        boolean isDiff = !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(phoneNumber)
                && !phoneNum.substring(phoneNum.length() - 3).equals(phoneNumber.substring(phoneNumber.length() - 3));

        if (isDiff) {
            mView.showPhoneDiffDialogView(mBundle);
        }
    }

    /**
     * Starts verification for platform who, and authListener receives the result. Without protocol
     * consent the license dialog comes first: only its button 2 starts verification, and button 1
     * starts nothing. Both paths show a cancelable loading dialog whose cancel arrives at
     * onCancel(DialogInterface).
     */
    public void auth(String who, AuthListener authListener) {
        if (mActivity == null) {
            return;
        }

        if (!mView.isProtocolChecked()) {
            mView.showLicenseDialogView(mBundle, new CommonPromptView.ClickListener() {
                @Override
                public void onClick(View v, int which) {
                    switch (which) {
                        case 1:
                            break;
                        case 2:
                            mPendingDialog = true;
                            mLoadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity, 1, CMLoginPresenter.this);
                            mAuthApi = AuthApi.get(mActivity.getApplicationContext());
                            mAuthApi.oauthVerify(mActivity, who, authListener);
                            break;
                    }
                }
            });
        } else {
            mPendingDialog = true;
            mLoadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity, 1, CMLoginPresenter.this);
            mAuthApi = AuthApi.get(mActivity.getApplicationContext());
            mAuthApi.oauthVerify(mActivity, who, authListener);
        }
    }

    /**
     * Shared by onCancel(String) and onLoginError to end the loading state.
     */
    protected void closeDialog() {
        mPendingDialog = false;
        DialogUtils.dismissSafely(mActivity, mLoadingDialog);
    }

    @Override
    public void onAuthComplete(String action, int status, Map<String, String> platforms) {
    }

    @Override
    public void onBindError(int e, int code, String message) {
    }

    @Override
    public void onBindSuccess(String result) {
    }

    /**
     * Called when auth is cancelled. It only ends the loading state.
     */
    @Override
    public void onCancel(String action) {
        if (mActivity == null) {
            return;
        }
        closeDialog();
    }

    @Override
    public void onCreate(Bundle mBundle) {
        super.onCreate(mBundle);
        TraceReporter.getInstance().onPageStart("login_cm_page");
        this.mBundle = mBundle;
        umcWay = "cm_login";
        String protocolText = this.mBundle.getString("qihoo_account_license_url");
        String protocolPrivacy = this.mBundle.getString("qihoo_account_privacy_url");

        // The view gets the license and privacy links from the Bundle, plus this class's fixed
        // carrier license link.
        mView.setProtocolView(protocolText, protocolPrivacy, CM_LICENSE_URL);
        mView.setLoginButtonText(this.mBundle.getString("qihoo_account_umc_login_phone_number"));
        mView.setLoginListener(new ActionCallback() {
            @Override
            public void call() {
                if (mView == null) {
                    return;
                }
                try {
                    // The view supplies an AuthListener factory for each platform key. The created
                    // listener is given this presenter as its OAuthCallback for results.
                    AuthListener listener = mView.getAuthListener(umcWay).createAuthListener(mActivity, mBundle, CMLoginPresenter.this);
                    auth(umcWay, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> report = new HashMap<>();
                    report.put("error", "login button excaption:" + e.getMessage());
                    TraceReporter.getInstance().reportWithExtras("one_cm_loginOperatorFail_jk", report);
                }
            }
        });
        // The phone-difference check runs only when the Bundle opts in; the flag defaults to
        // false.
        if (this.mBundle.getBoolean("qihoo_account_umc_auth_check_phone_different", false)) {
            checkPhoneDifferent(this.mBundle.getString("qihoo_account_umc_login_phone_number"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TraceReporter.getInstance().onPageEnd("login_cm_page");
    }

    @Override
    public void onLoginError(int errType, int errCode, String errMsg) {
        Map<String, String> report = new HashMap<>();
        report.put("error", "onLoginError : errorcode=" + errCode + ",errorType=" + errType + ",errorMsg=" + errMsg);
        TraceReporter.getInstance().reportWithExtras("one_cm_loginFail_jk", report);
        if (mActivity == null) {
            return;
        }
        closeDialog();

        // The account listener gets the first chance at the error. A generic message appears only
        // when that listener is absent or returns false.
        if (mAccountListener != null && mAccountListener.handleCode(errType, errCode, errMsg)) {
            // handled by the account listener
        } else {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errType, errCode, errMsg));
        }
    }

    @Override
    public void onLoginSuccess(String who, LoginResult data) {
        // The displayed account name is the masked phone from the bundle, while the unmasked
        // data.mobile is what gets saved as the login phone below.
        data.account = MaskUtils.maskPhone(mBundle.getString("qihoo_account_umc_login_phone_number"));
        data.platform = who;
        // dealLoginSuccess runs before the cache and history writes, and it already sees data with
        // the masked account and platform filled in.
        this.dealLoginSuccess(data);
        TraceReporter.getInstance().report("one_cm_loginSuccess_jk");
        // Records cm_login as the last used login type, and saves the unmasked mobile as the
        // stored phone number in local history.
        new SecondStringCache(mActivity).save("cm_login");
        AccountHistory infoLocalManager = new AccountHistory(mActivity);
        infoLocalManager.addLoginType("cm_login");
        infoLocalManager.setPhoneNumber(data.mobile);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        mPendingDialog = false;
        mLoadingDialog = null;
    }

    @Override
    public void onNeedCompleteInfo(String snid, String vid, boolean workBind, String extTokens, String token) {

    }

    @Override
    public void onNeedReBind(String snid, String vid, String nickname, String extTokens, String token) {

    }

    @Override
    public void onStop(String where) {
    }

}
