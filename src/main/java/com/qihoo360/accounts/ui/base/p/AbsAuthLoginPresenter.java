/*
 * Base presenter for third-party login buttons, shared by subclasses that decide what happens on
 * bind, rebind and complete-info callbacks. onResume wires each button either to an OAuth request
 * through AuthApi, with a listener built by the button's handler, or to the handler's own event. A
 * single cancelable loading dialog is shown while auth runs, and the showing flag keeps repeated
 * show calls from stacking it. The stopped flag records whether the flow ended through onStop or a
 * dialog dismissal. On login success the account and display name are filled in before the result
 * goes to dealLoginSuccess.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.model.LoginResult;

import java.util.Map;

/**
 * 第三方登录的p
 */
public abstract class AbsAuthLoginPresenter extends BaseLoginPresenter<AuthButtonView> implements OAuthCallback, DialogInterface.OnCancelListener {

    private TimeoutDialog dialog;

    private Bundle args;
    private AuthApi authApi;

    /**
     * True from showAuthDialog until closeDialog or a cancel; while it is set, further show calls
     * are ignored.
     */
    private boolean showing = false;

    /**
     * 第三方的登录是否已经停止了。
     */
    protected boolean stopped = false;

    @Override
    public void onResume() {
        super.onResume();

        mView.setAuthClickListener(new AuthButtonView.AuthClickListener() {
            @Override
            public void onAuthClick(String theAuthName, ThirdPartyAuthHandler theHandler) {
                // Only handlers that log in and have no view of their own go through auth(). args
                // is passed along in both branches and stays null until onCreate has run.
                if (theHandler.isAuthLogin() && !theHandler.hasDisplayView()) {
                    auth(theAuthName, theHandler.createAuthListener(mActivity,args,AbsAuthLoginPresenter.this));
                } else {
                    theHandler.executeEvent(theAuthName, AbsAuthLoginPresenter.this, args);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle theBundle) {
        super.onCreate(theBundle);
        args = theBundle;
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(dialog);
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        if (mActivity == null) {
            return;
        }

        showAuthDialog();
    }

    @Override
    public void closeLoading() {
        if (mActivity == null) {
            return;
        }

        closeDialog();
    }

    @Override
    public void onStop(String theAuthName) {
        if (mActivity == null) {
            return;
        }

        stopped = true;
        closeDialog();
    }

    @Override
    public void onLoginError(int theCode, int theSubCode, String theMessage) {
        if (mActivity == null) {
            return;
        }

        // The dialog is closed first; an account listener that handles the code suppresses the
        // default message.
        closeDialog();
        if (null != mAccountListener) {
            if (mAccountListener.handleCode(theCode, theSubCode, theMessage)) {
                return;
            }
        }

        // This one code pair is shown with subcode 20024, with the not-installed string in place
        // of the given message.
        if (theCode == 10003) {
            if (theSubCode == 35003) {
                MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, theCode, 20024, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed)));
                return;
            }
        }

        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, theCode, theSubCode, theMessage));
    }

    @Override
    public void onLoginSuccess(String theAccountName, LoginResult theResult) {
        if (mActivity == null) {
            return;
        }

        // 处理账号
        theResult.account = theAccountName;
        new SecondStringCache(mActivity).save(theAccountName);

        // 处理昵称
        theResult.displayName = TextUtils.isEmpty(theResult.nickname) ? theResult.username : theResult.nickname;

        // By this point displayName is the nickname, or the username when the nickname is empty;
        // for example, nickname "" and username "abc" give "abc".
        dealLoginSuccess(theResult);
    }

    public void auth(String theAuthName, AuthListener theListener) {
        if (mActivity == null) {
            return;
        }

        // The loading dialog appears before the request starts; AuthApi is fetched with the
        // application context and kept in a field.
        showAuthDialog();
        authApi = AuthApi.get(mActivity.getApplicationContext());
        authApi.oauthVerify(mActivity, theAuthName, theListener);
    }

    @Override
    public void onAuthComplete(String theAuthName, int theCode, Map<String, String> theResponseValues) {
        if (mActivity == null) {
            return;
        }
        // Keeps the loading dialog up after authorization completes; it does nothing if the dialog
        // is already showing.
        showAuthDialog();
    }

    @Override
    public void onCancel(String theAuthName) {
        if (mActivity == null) {
            return;
        }
        closeDialog();
    }


    /**
     * Resets stopped for the new attempt. args must be non-null here, because its first-page value
     * picks which of two dialog types is shown.
     */
    private void showAuthDialog() {
        if (showing) {
            return;
        }
        stopped = false;
        showing = true;
        if ("qihoo_account_auth_bind".equals(args.getString("qihoo_account_first_page"))) {
            dialog = DialogManager.getInstance().showCancelableDialog(mActivity, 17, this);
        } else {
            dialog = DialogManager.getInstance().showCancelableDialog(mActivity, 1, this);
        }
        // A dismissal marks the login stopped and calls closeDialog, which clears showing again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopped = true;
                closeDialog();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface theDialog) {
        // Cancelling drops the dialog reference so that a later show creates a new one.
        showing = false;
        dialog = null;
    }

    /**
     * showing is cleared before the dismiss, so the dismiss listener's re-entry and any later show
     * call see the dialog as closed.
     */
    protected void closeDialog() {
        showing = false;
        DialogUtils.dismissSafely(mActivity, dialog);
    }
}
