/*
 * Drives the email step of password recovery. A send tap validates the address, shows a timeout
 * dialog and asks CommonAccount.sendCodeByEmail for a code through a sender that is built on first
 * use. The sender's callbacks clear the shared pending flag and close the dialog. They then open
 * the verify view on success, or the captcha view when the server asks for auth or a captcha;
 * other errors only show a message. The other-ways action switches back to the phone input page
 * with the same arguments.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.qos.TraceReporter;
import app.account.request.rpc.AppConfig;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.EmailInputView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

public class FindPwdOtherInputPresenter extends BasePresenter<EmailInputView> {
    private static final String TAG = "FindPwdOtherPresenter";
    private final int REQUEST_FIND_PWD = 241;
    /**
     * Set while a send is in flight; cleared by the timeout listener and by each sender callback.
     */
    private boolean mSendEmsCodePending = false;
    private String mEmail;
    /**
     * Token from the last successful email send; once set, it is passed on every later send,
     * whatever address is entered.
     */
    private String mVt = null;
    private Bundle mArgsBundle;
    private EmailCodeSender mSendEmsCode;
    private TimeoutDialog mSendEmsCodeDialog;

    public FindPwdOtherInputPresenter() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are kept so they can be handed to the phone page when switching back.
        mArgsBundle = savedInstanceState;
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(mSendEmsCodeDialog);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        mView.setSendEmailSmsListener(new ActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
                // TongJi
                TraceReporter.getInstance().report("emailRePwd_getSms_button");
            }
        });

        mView.setOtherWaysAction(new ActionCallback() {
            @Override
            public void call() {
                toOtherWaysPage();
                // TongJi
                TraceReporter.getInstance().report("emailRePwd_mobileReset_button");
            }
        });
    }

    private void doCommandSendSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        // Repeated taps do nothing until a callback or the timeout clears the flag.
        if (mSendEmsCodePending) {
            return;
        }
        // The address is stored so callbacks route with the address that was sent, not with the
        // view's current text.
        mEmail = mView.getEmail();
        if (!FormValidator.validateEmail(mActivity, mEmail)) {
            return;
        }
        mSendEmsCodePending = true;
        mSendEmsCodeDialog = DialogManager.getInstance().showDialog(mActivity, 5, mSendEmsCodeTimeOutListener);
        // Built on the first send and reused after that; every result goes to
        // mSendEmsCodeListener.
        if (mSendEmsCode == null) {
            mSendEmsCode = new EmailCodeSender.EmailCodeSenderBuilder(mActivity)
                    .setAccountConfig(AppConfig.getInstance())
                    .setApiMethod("CommonAccount.sendCodeByEmail")
                    .setCondition("1")
                    .setCallback(mSendEmsCodeListener)
                    .build();
        }
        if (mVt != null) {
            // Only the trailing token argument differs between the two calls; the four middle
            // arguments stay null.
            mSendEmsCode.sendCode(mEmail, null, null, null, null, mVt);
        } else {
            mSendEmsCode.sendCode(mEmail, null, null, null, null, null);
        }
    }

    private final EmailCodeSender.EmailCodeCallback mSendEmsCodeListener = new EmailCodeSender.EmailCodeCallback() {
        @Override
        public void onError(int action, int errno, String error_desp) {
            // Plain errors show a message and stay on this page; unlike the phone flow, they never
            // open the captcha view.
            mSendEmsCodePending = false;
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, action, errno, error_desp));
            closeSendSmsCodeDialog();
        }

        @Override
        public void onSuccess(VtResponse info) {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            // The token is kept so that later sends pass it.
            mVt = info.verifyToken;
            startVerifyFragment(mEmail);
        }

        @Override
        public void onAuthRequired() {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            startCaptchaFragment(mEmail);
        }

        @Override
        public void onCaptchaRequired() {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            startCaptchaFragment(mEmail);
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private final TimeoutDialog.OnTimeoutListener mSendEmsCodeTimeOutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag lets the user retry even if the request answers later.
            mSendEmsCodePending = false;
            dialog.dismiss();
        }
    };

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissSafely(mActivity, mSendEmsCodeDialog);
    }

    private void startCaptchaFragment(String email) {
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(VerifyScene.FINDPWD, email);
        args.putBoolean("key.need.voice", false);
        // Voice is turned off and the mode is set to find-password email, so the captcha step
        // knows which flow it serves.
        args.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.FINDPASEMAIL.name());
        mView.showCaptchaView(args);
    }

    private void startVerifyFragment(String email) {
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(VerifyScene.FINDPWD, email);
        mView.showVerifyView(args);
    }

    private void toOtherWaysPage() {
        showView("qihoo_account_find_pwd_input", mArgsBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";
}
