/*
 * Runs the first step of email registration: once the protocol box is checked and the typed email
 * validates, it asks a lazily built EmailCodeSender to mail a code, showing a loading dialog and
 * using the requesting flag to block repeat sends. Every outcome arrives at the emailCodeCallback
 * field, which clears the flag and closes the dialog, then opens the verify view on success, the
 * captcha view when auth or a captcha is needed, or hands errors to showError. showError turns
 * code 201 into a confirm dialog that can jump to the login page with the email filled in, and
 * shows any other error as a message. onCreate must run first, since the page arguments and the
 * PageCallback come from its bundle.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.RegisterEmailView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.rpc.AppConfig;

import java.util.HashMap;

/**
 * 邮箱注册输入Presenter
 */
public class EmailRegisterInputPresenter extends BasePresenter<RegisterEmailView> {

    /**
     * Set to true only after validation passes, and cleared by every callback method and by the
     * loading dialog's timeout; while it is true, sendEmailCode returns early, so repeated taps
     * start no second request.
     */
    private boolean requesting = false;
    private TimeoutDialog loadingDialog;
    private Dialog errorDialog;
    private EmailCodeSender emailCodeSender;

    /**
     * The bundle given to onCreate, reused as page arguments when switching to mobile registration
     * and, with the email added, when jumping to login.
     */
    private Bundle arguments;
    /**
     * Token from the last successful send, kept only while the email stays the same; sendEmailCode
     * resets it to null when the email changes.
     */
    private String verifyToken = null;
    private PageCallback callback;

    private String email = "";
    private String lastEmail = "";

	@Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 15 with RESULT_OK brings an error back; its extras go through
        // showError, and a missing type or code reads as 0.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            showError(data.getIntExtra("errorType", 0),
                    data.getIntExtra("errorCode", 0),
                    data.getStringExtra("errorMessage"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = savedInstanceState;
        try {
            // Any exception while reading or casting the listener leaves callback null, and
            // showError then skips the callback step.
            callback = (PageCallback) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception ignored) {
            callback = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown and closes both dialogs before the superclass teardown, so no
        // dialog outlives the page.
        CountdownHelper.cancelCountdown();
        DialogUtils.dismissSafely(errorDialog);
        DialogUtils.dismissSafely(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both listeners are set again on each resume and replace any earlier ones.
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
                TraceReporter.getInstance().report("emailRegister_getSms_button");
            }
        });

        mView.setMobileRegisterAction(new ActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_mobile_register_input", arguments);
            }
        });
    }

    private void sendEmailCode() {
        // The keyboard is hidden before the guards, so even a tap that is ignored closes it.
        KeyboardUtils.hideKeyboard(mActivity);

        if (requesting) {
            return;
        }

        // 判断注册协议
        if (!mView.isProtocolChecked()) {
            MessageHelper.getInstance().show(
                    mActivity,
                    ErrorMessages.getErrorMessage(mActivity, 10002,
                            201010, ""));
            return;
        }

        email = mView.getEmail();
        if (!FormValidator.validateEmail(mActivity, email)) { // 校验邮箱
            return;
        }

        requesting = true;
        loadingDialog = DialogManager.getInstance().showDialog(
                mActivity, 5, timeoutListener);

        // Built on the first send and then reused; its callback is the emailCodeCallback field, so
        // every reply reaches the same handlers.
        if (emailCodeSender == null){
            EmailCodeSender.EmailCodeSenderBuilder builder = new EmailCodeSender.EmailCodeSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("2");
            builder.setCallback(emailCodeCallback);
            emailCodeSender = builder.build();
        }

        // 邮箱变化时清除已有的验证类型
        if (!email.equalsIgnoreCase(lastEmail)) {
            // A new email drops the old token, so the next request is a first send for that
            // address.
            lastEmail = email;
            verifyToken = null;
        }

        if (verifyToken != null){
            emailCodeSender.sendCode(email, null, null, null, null, verifyToken);
        }else {
            //第一次验证
            emailCodeSender.sendCode(email, null, null, null, null, verifyToken);
        }
    }

    private void showVerify(String accountName) {
        // Builds email arguments for the register scene from the address just used and passes them
        // to the view's verify screen.
        Bundle arguments = CaptchaVerifyPresenter.buildEmailArgs(
                VerifyScene.REGISTER, accountName);
        mView.showVerifyView(arguments);
    }

    private void dismissLoading() {
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    private final EmailCodeSender.EmailCodeCallback emailCodeCallback = new EmailCodeSender.EmailCodeCallback() {

        @Override
        public void onSuccess(VtResponse response) {
            requesting = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity,
                            R.string.qihoo_accounts_toast_ems_send_success));

            // The token is stored before the verify view opens, so a resend for the same email
            // passes it along.
            verifyToken = response.verifyToken;
            showVerify(email);
            TraceReporter.getInstance().report("emailRegister_getSmsSuccess_jk");
        }

        @Override
        public void onAuthRequired() {
            requesting = false;
            dismissLoading();
            // Auth-required and captcha-required both open the captcha view; only captcha-required
            // also shows a message first.
            showCaptcha(email);
        }


        @Override
        public void onError(int errorType, int errorCode,
                            String errorMessage) {
            requesting = false;
            dismissLoading();
            showError(errorType,errorCode,errorMessage);
            HashMap<String, String> ext = new HashMap<>();
            // The error details are packed into one "error" extra for the trace report.
            ext.put("error", "onSmsCodeError : errorcode=" + errorCode + ",errorType=" + errorType + ",errorMsg=" + errorMessage);
            TraceReporter.getInstance().reportWithExtras("emailRegister_getSmsFail_jk",ext);
        }

        @Override
        public void onCaptchaRequired() {
            requesting = false;
            dismissLoading();
            MessageHelper.getInstance().show(
                    mActivity,
                    ResourceUtils.getString(mActivity,
                            R.string.qihoo_accounts_login_error_captcha));
            showCaptcha(email);
        }
    };

    private final TimeoutDialog.OnTimeoutListener timeoutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clears the flag so the user can retry after the timeout; a reply that arrives later
            // still runs the callback.
            requesting = false;
            dialog.dismiss();
        }
    };

    private void showCaptcha(String accountName) {
        Bundle arguments = CaptchaVerifyPresenter.buildEmailArgs(
                VerifyScene.REGISTER, accountName);
        // Differs from showVerify only by this REGISTEREMAIL mode and by opening the captcha view.
        arguments.putString("qihoo_account_verify_mode",
                CaptchaVerifyPresenter.VerifyMode.REGISTEREMAIL.name());
        mView.showCaptchaView(arguments);
    }

    private CharSequence buildErrorMessage(String accountName) {
        SpannableString account = new SpannableString(accountName);
        account.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()),0,accountName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_email_message_default_first))
                .append(account)
                .append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_default_last))
                .append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return ssb;
    }

    private final void showError(int errorType, int errorCode,
                                 String errorMessage) {
        // 邮箱已注册：弹窗提示去登录
        if (errorCode == 201) {
            // The code is rewritten, so 201014 is what callback.handleErrorCode receives for this
            // case.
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
                                // Dismisses through the errorDialog field, then stores the email
                                // under the auto-login key in the shared arguments bundle before
                                // jumping to login.
                                DialogUtils.dismissSafely(mActivity, errorDialog);
                                arguments.putString("_quc_subpage_auto_login_account", email);
                                mView.jumpToLoginPage(arguments);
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

        // The page callback sees every error only after the dialog or message has already been
        // shown.
        if (callback != null && callback.handleErrorCode(errorType, errorCode, errorMessage)) {
            return; // 不进一步处理
        }
    }

}
