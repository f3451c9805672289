/*
 * Runs the second step of email registration: the email, the captcha values and the verify token
 * come from the bundle given to onCreate, and the user can resend the code or submit the code with
 * a new password. sendCode follows the first step's pattern with the sending flag and
 * sendCodeDialog. submit validates its inputs, shows submitDialog, runs a weak-password check, and
 * only when that check passes calls EmailRegisterManager.registerByEmail, whose replies reach
 * accountListener. Each flag is cleared by its own callbacks and by its timeout. Registration
 * error 1037 becomes a confirm dialog that opens the login view with auto-login arguments built
 * from the email and the entered password.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.RegisterSmsView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.EmailRegisterManager;
import app.account.request.PasswordChecker;
import app.account.request.rpc.AppConfig;
import app.account.request.callback.AccountListener;
import app.account.request.callback.WeakPasswordListener;
import app.account.request.model.LoginResult;

import java.util.HashMap;

/**
 * 邮箱注册Presenter
 */
public class EmailRegisterPresenter extends BasePresenter<RegisterSmsView> {

    /**
     * Guards sendCode the way submitting guards submit; the code callback and sendTimeoutListener
     * clear it.
     */
    private boolean sending = false;
    private TimeoutDialog sendCodeDialog;
    private Dialog errorDialog;
    private EmailCodeSender emailCodeSender;

    private Bundle arguments;
    private PageCallback callback;

    /**
     * Read once from "key.email" in onCreate and never taken from the view here, so sendCode and
     * submit both validate this stored value; the "" default fails validation.
     */
    private String email = "";
    /**
     * Both captcha values come from the bundle and are passed on the first-time send and on every
     * registerByEmail call.
     */
    private String captchaUc;
    private String captchaSc;
    private String verifyToken = null;
    private boolean submitting = false;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 12 restarts the countdown whatever the result code; mView is checked for
        // null first.
        if (requestCode == 12) {
            if (mView != null)
                mView.showSendSmsCountDown120s();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = savedInstanceState;
        try {
            callback = (PageCallback) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception ignored) {
            callback = null;
        }
        // onCreate reads every bundle value with no null check on the bundle outside the try, so
        // it expects to be given a bundle.
        email = savedInstanceState.getString("key.email", "");
        captchaUc = savedInstanceState.getString("key.sms.captcha_uc");
        captchaSc = savedInstanceState.getString("key.sms.captcha_sc");
        // A non-null verifyToken selects the sendCode form without captcha values. A null one sends
        // captchaSc and captchaUc instead, in that order.
        verifyToken = savedInstanceState.getString("key.sms.vt");

        // The countdown starts as soon as the page is created, before any send from this page.
        mView.showSendSmsCountDown120s();
    }

    @Override
    public void onDestroy() {
        // Closes all three dialogs and cancels the countdown before the superclass teardown.
        DialogUtils.dismissSafely(submitDialog);
        DialogUtils.dismissSafely(errorDialog);
        CountdownHelper.cancelCountdown();
        DialogUtils.dismissSafely(sendCodeDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        mView.setRegisterAction(new ActionCallback() {
            @Override
            public void call() {
                submit();
                TraceReporter.getInstance().report("emailSms_submit_button");
            }
        });

        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendCode();
                TraceReporter.getInstance().report("emailSms_sendCode_button");
            }
        });

    }

    private void sendCode() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (sending) {
            return;
        }

        // A failed check leaves sending false and shows no dialog.
        if (!FormValidator.validateEmail(mActivity, email)) { // 校验邮箱
            return;
        }
        sending = true;
        sendCodeDialog = DialogManager.getInstance().showDialog(
                mActivity, 5, sendTimeoutListener);

        // Built on the first send and reused, with every reply going to emailCodeCallback.
        if (emailCodeSender == null){
            EmailCodeSender.EmailCodeSenderBuilder builder = new EmailCodeSender.EmailCodeSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("2");
            builder.setCallback(emailCodeCallback);
            emailCodeSender = builder.build();
        }

        if (verifyToken != null){
            emailCodeSender.sendCode(email,null,null,null,null,verifyToken);
        }else {
            //第一次验证
            emailCodeSender.sendCode(email,null,null,captchaSc, captchaUc,null);
        }
    }

    private void submit() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (submitting) {
            return;
        }

        if (!FormValidator.validateEmail(mActivity, email)) {
            return;
        }

        // Checks run in the order email, code, password; the first one that fails returns before
        // submitting is set or a dialog appears.
        String smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }

        final String newPassword = mView.getNewPassword();
        if (!PasswordValidator.validatePassword(mActivity, newPassword)){
            return;
        }

        // The flag is set and the dialog shown before the asynchronous check; the weak-password
        // error path clears both.
        submitting = true;
        submitDialog = DialogManager.getInstance().showDialog(
                mActivity, 2, submitTimeoutListener);

        // Carries the entered code into the anonymous listener below.
        final String vc = smsCode;
        // 先检查弱密码，通过后再提交邮箱注册
        new PasswordChecker(mActivity, AppConfig.getInstance(), new WeakPasswordListener() {
            @Override
            public void onError(int errorType, int errorCode, String errorMessage) {
                submitting = false;
                dismissSubmitDialog();
                MessageHelper.getInstance().show(
                        mActivity,
                        ErrorMessages.getErrorMessage(mActivity, errorType,
                                errorCode, errorMessage));
            }
            @Override
            public void onSuccess() {
                // Passing the weak-password check does not clear submitting or close the dialog;
                // accountListener does that once registration replies. Arguments go in the order
                // email, password, captchaSc, captchaUc, code.
                new EmailRegisterManager(mActivity, AppConfig.getInstance(), accountListener)
                        .registerByEmail(email, newPassword,
                                captchaSc, captchaUc, vc);
            }
        }).checkWeakPassword(email, newPassword);
    }

    private void dismissSendCodeDialog() {
        DialogUtils.dismissSafely(mActivity, sendCodeDialog);
    }

    /* 邮箱验证码回调 */
    private final EmailCodeSender.EmailCodeCallback emailCodeCallback = new EmailCodeSender.EmailCodeCallback() {

        @Override
        public void onSuccess(VtResponse response) {
            sending = false;
            dismissSendCodeDialog();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity,
                            R.string.qihoo_accounts_toast_ems_send_success));

            // Success restarts the countdown and stores the returned token, so later sends take
            // the token form instead of the captcha values.
            mView.showSendSmsCountDown120s();
            verifyToken = response.verifyToken;
        }

        @Override
        public void onAuthRequired() {
            sending = false;
            dismissSendCodeDialog();
            showCaptcha(email);
        }

        @Override
        public void onError(int errorType, int errorCode,
                            String errorMessage) {
            sending = false;
            // Send errors here only show a message; they never reach showError or the page
            // callback.
            MessageHelper.getInstance().show(mActivity, ErrorMessages.
                    getErrorMessage(mActivity,
                            errorType, errorCode, errorMessage));
            dismissSendCodeDialog();
        }

        @Override
        public void onCaptchaRequired() {
            sending = false;
            dismissSendCodeDialog();
            // Unlike the first step, the captcha view opens before the captcha message is shown.
            showCaptcha(email);
            MessageHelper.getInstance().show(
                    mActivity,
                    ResourceUtils.getString(mActivity,
                            R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private final TimeoutDialog.OnTimeoutListener sendTimeoutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    /**
     * Also dismissed in onDestroy; it is reassigned on each submit that passes validation.
     */
    private TimeoutDialog submitDialog;
    private final TimeoutDialog.OnTimeoutListener submitTimeoutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            // Clears the flag so submit can run again after a timeout.
            submitting = false;
        }
    };

    /* 邮箱注册回调 */
    private final AccountListener accountListener = new AccountListener() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            submitting = false;
            SecondStringCache secondStringCache = new SecondStringCache(mActivity);
            // Saves "default_360" to the cache before any result handling, so it is stored even
            // when the callback takes over.
            secondStringCache.save("default_360");
            dismissSubmitDialog();

            // When the callback handles the result, the page is not finished and no success trace
            // is sent.
            if (callback != null && callback.handleResult(mActivity, loginResult)) {
                return;
            }
            mActivity.finishWithData(loginResult);
            TraceReporter.getInstance().report("emailSms_submitSuccess_jk");
        }

        @Override
        public void onNeedCaptcha(int errorType, int errorCode,
                              String errorMessage) {
            submitting = false;
            dismissSubmitDialog();
            // Shows a message only when the server sent text; an empty one just closes the dialog.
            if (!TextUtils.isEmpty(errorMessage)) {
                MessageHelper.getInstance().show(
                        mActivity,
                        ErrorMessages.getErrorMessage(mActivity, errorType,
                                errorCode, errorMessage));
            }
        }

        @Override
        public void onError(int errorType, int errorCode,
                            String errorMessage) {
            submitting = false;
            dismissSubmitDialog();
            ErrorMessages.isNetworkError(errorCode);

            // Error 1037 opens the login dialog and anything else shows a message; both cases also
            // send a failure trace with the details in one "error" extra.
            showError(errorType, errorCode, errorMessage);
            HashMap<String, String> ext = new HashMap<>();
            ext.put("error", "onSmsCodeError : errorcode=" + errorCode + ",errorType=" + errorType + ",errorMsg=" + errorMessage);
            TraceReporter.getInstance().reportWithExtras("emailSms_submitFail_jk",ext);
        }

        @Override
        public void onNeedVerifyCode() {
            // 取消
            submitting = false;
            dismissSubmitDialog();

        }
    };

    private final void dismissSubmitDialog() {
        DialogUtils.dismissSafely(mActivity, submitDialog);
    }

    private final void showError(int errorType, int errorCode,
                                 String errorMessage) {
        // 邮箱已注册：弹窗提示去登录
        if (errorCode == 1037) {
            // The rewritten 201014 is what both the dialog and callback.handleErrorCode receive.
            errorCode = 201014;
            final CharSequence message = buildErrorMessage(email);

            errorDialog = DialogHelper.getInstance().showConfirmDialog(mActivity,
                    new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            if (which == R.id.qihoo_accounts_dialog_cancel
                                    || which == R.id.qihoo_accounts_dialog_close) {
                                dialog.dismiss();
                            } else if (which == R.id.qihoo_accounts_dialog_ok) {
                                DialogUtils.dismissSafely(mActivity, errorDialog);
                                // The auto-login arguments use the email and the password still in
                                // the view; they are merged into the page arguments and also
                                // passed as the login view's own bundle.
                                Bundle bundle = QihooAccountLoginPresenter.createAutoLoginArguments(email,mView.getNewPassword());
                                arguments.putAll(bundle);
                                showView("qihoo_account_login_view", bundle, true );
                            }
                        }
                    }, 2,
                    errorType, 201014, message);
        } else {
            MessageHelper.getInstance().show(
                    mActivity,
                    ErrorMessages.getErrorMessage(mActivity, errorType,
                            errorCode, errorMessage));
        }

        // The page callback sees each registration error after the dialog or message is shown.
        if (callback != null && callback.handleErrorCode(errorType, errorCode, errorMessage)) {
            return; // 不进一步处理
        }
    }

    private CharSequence buildErrorMessage(String accountName) {
        SpannableString account = new SpannableString(accountName);
        // The same layout as the first step: first default string, account colored across its full
        // length, then the two closing strings.
        account.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()),0,accountName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_email_message_default_first))
                .append(account)
                .append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_default_last))
                .append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return ssb;
    }


    private void showCaptcha(String account) {
        Bundle arguments = CaptchaVerifyPresenter.buildEmailArgs(
                VerifyScene.REGISTER, account);

        // Marks the captcha request as coming from this verify page, in addition to setting the
        // REGISTEREMAIL mode.
        arguments.putBoolean("key.source.verify",true);
        arguments.putString("qihoo_account_verify_mode",
                CaptchaVerifyPresenter.VerifyMode.REGISTEREMAIL.name());
        mView.showCaptchaView(arguments);
    }

}
