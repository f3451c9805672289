/*
 * Runs a password-change screen where the user proves ownership with a code sent by email. The
 * view's send button calls sendEmailCode, which validates the address, may attach an image captcha
 * or a resend token, and asks EmailCodeSender to send a code. Captcha prompts and the returned
 * token feed into later sends. The reset button calls resetPassword, which validates input, then
 * calls CommonAccount.checkWeakPwd and, only if that succeeds, findAccountPwd; the reply becomes a
 * LoginResult handed to a PageCallback or returned to the activity. The flags sendingCode,
 * resetting and loadingCaptcha block repeat requests until a callback, or for the first two a
 * dialog timeout, clears them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.ResetPasswordView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.CaptchaManager;
import app.account.request.RpcRequest;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.RpcCallback;
import app.account.request.model.CaptchaData;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestSigner;
import app.account.request.rpc.response.AccountResponse;
import app.account.request.rpc.response.RpcResponse;
import app.qos.crypto.PasswordCrypto;
import app.qos.crypto.PasswordEncryptor;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码by邮箱
 */
public class ModifyPwdEmailPresenter extends BasePresenter<ResetPasswordView> {

    /**
     * Built by the first sendEmailCode call and reused for every later send, so its condition
     * value comes from bindEmail as it was at that first send.
     */
    private EmailCodeSender sendCodeRequest;
    /**
     * True while a send-code request is running; every sendCodeListener branch and the dialog
     * timeout clear it, so extra taps are ignored until then.
     */
    private boolean sendingCode = false;

    /**
     * Address of the last non-bind send, compared case-insensitively to decide when the resend
     * token must be dropped.
     */
    private String lastEmail = "";

    /**
     * Latest captcha from CaptchaManager; while non-null, the view's captcha text and this
     * captcha's sc are sent with code requests.
     */
    private CaptchaData captcha = null;
    private boolean loadingCaptcha = false;

    private TimeoutDialog sendCodeDialog;
    private TimeoutDialog resetPwdDialog;
    /**
     * Sent as the autoLogin value of the find-password request.
     */
    private String autoLogin = "1";

    /**
     * Passed as the last argument of the find-password RpcRequest.
     */
    private String accountType = "user";

    /**
     * Q and T values taken from the bundle and sent with the send-code, weak-password and
     * find-password requests.
     */
    private String qParam;
    private String tParam;
    private boolean resetting = false;
    /**
     * Token from the last successful send; while set, the next send passes it instead of captcha
     * data. It is cleared when the typed address changes.
     */
    private String emailToken = null;

    /**
     * Read from the view on each send; when true, null is passed in place of the address in both
     * the send and find-password requests.
     */
    private Boolean bindEmail = false;

    /**
     * Starts as the bundle value and is replaced by the typed address when not binding; also
     * passed to toLoginResult.
     */
    private String verifyEmail;

    private String headIconSize;

    private String userInfoFields;

    private PageCallback callbackListener;


    /**
     * Clears sendingCode on timeout so the user can retry even if no sender callback ever arrives.
     */
    private final TimeoutDialog.OnTimeoutListener dismissSendListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog self) {
            sendingCode = false;
            self.dismiss();
        }
    };


    /**
     * On timeout, releases the reset lock and re-enables the button, as the RPC callbacks would.
     */
    private final TimeoutDialog.OnTimeoutListener dismissResetListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog self) {
            self.dismiss();
            resetting = false;
            mView.setBtnEnable(true);
        }
    };

    /**
     * Each branch clears sendingCode and closes the send dialog, whatever the outcome.
     */
    private final EmailCodeSender.EmailCodeCallback sendCodeListener = new EmailCodeSender.EmailCodeCallback() {

        @Override
        public void onSuccess(VtResponse response) {
            sendingCode = false;
            dismissSendDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            mView.showSendSmsCountDown120s();
            //记录邮箱验证码 token, 用于重发验证码的时候校验;
            emailToken = response.verifyToken;
        }

        @Override
        public void onCaptchaRequired() {
            sendingCode = false;
            dismissSendDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            // The fetched captcha makes the next send carry its typed text and sc.
            requestCaptcha();
        }

        @Override
        public void onError(int type, int code, String message) {
            sendingCode = false;
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, type, code, message));
            dismissSendDialog();
        }

        @Override
        public void onAuthRequired() {
            sendingCode = false;
            dismissSendDialog();
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Both branches clear loadingCaptcha so a later requestCaptcha call can run again.
     */
    private final CaptchaCallback captchaListener = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            loadingCaptcha = false;
            showCaptcha(captcha);
        }

        @Override
        public void onCaptchaError(int error) {
            loadingCaptcha = false;
            showCaptchaError(error);
        }

    };

    /**
     * Used by the find-password step: it unlocks the form and closes the dialog before showing the
     * error or handling the result.
     */
    final private RpcCallback findPwdListener = new RpcCallback() {

        @Override
        public void onRpcError(int errorType, int retCode, String error, RpcResponse response) {
            resetting = false;
            dismissResetDialog();
            mView.setBtnEnable(true);

            showRpcError(errorType, retCode, error);
        }

        @Override
        public void onRpcSuccess(RpcResponse response) {
            resetting = false;
            dismissResetDialog();
            mView.setBtnEnable(true);

            onFindAccountSuccess(response);
        }

    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only this request/result pair closes the page, forwarding the same result code and data
        // after a 200 ms delay on a new Handler.
        if (requestCode == 241 && resultCode == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.finishWithResult(resultCode, data);
                }
            }, 200);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The catch covers a missing or wrongly typed entry; callbackListener is then null, so
        // onSuccess falls back to finishWithValue.
        try {
            callbackListener = (PageCallback) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }

        verifyEmail = bundle.getString("qihoo_account_verify_email");

        qParam = bundle.getString("qihoo_account_q");
        tParam = bundle.getString("qihoo_account_t");
        bundle.getString("qihoo_account_qid");

        // Defaults are "s" and a fixed field list when the bundle value is missing or empty; both
        // are sent with the find-password request.
        headIconSize = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = bundle.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // Prefills the view with the address from the bundle, which may be null.
        mView.setEmail(verifyEmail);

    }


    @Override
    public void onDestroy() {
        // Closes both dialogs and stops the countdown before the base teardown.
        DialogUtils.dismissSafely(sendCodeDialog);
        DialogUtils.dismissSafely(resetPwdDialog);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view's send and reset actions and back button are re-wired on every resume.
        mView.setSendEmailSmsListener(new ActionCallback() {

            @Override
            public void call() {
                sendEmailCode();
            }

        });

        mView.setResetPasswordListener(new ActionCallback() {

            @Override
            public void call() {
                resetPassword();
            }

        });

        mView.setOnTitleBarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });
    }

    private void sendEmailCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        // The keyboard is hidden even when a send is already running.
        if (sendingCode) {
            return;
        }

        bindEmail = mView.isBindEmail();
        // In bind mode the typed address is neither read nor validated.
        if (!bindEmail) {
            //非绑定的情况下，校验输入的邮箱合法性；
            verifyEmail = mView.getCurrentEmail();//当前输入框的邮箱
            if (!FormValidator.validateEmail(mActivity, verifyEmail)) {
                return;
            }

            if (!verifyEmail.equalsIgnoreCase(lastEmail)) {
                lastEmail = verifyEmail;
                emailToken = null;//切换邮箱后清除绑定的 token;
            }
        }

        // Captcha text and sc travel together: if the typed text is empty, sc is blanked too, so a
        // fetched but unfilled captcha sends two empty strings.
        String captchaText = "";
        String username = "";
        if (captcha != null) {
            captchaText = mView.getCaptcha();
            username = captcha.sc;
        }
        if (TextUtils.isEmpty(captchaText)) {
            username = "";
        }

        // The lock and the waiting dialog are set before the request, and dismissSendListener or
        // sendCodeListener releases them.
        sendingCode = true;
        sendCodeDialog = DialogManager.getInstance().showDialog(mActivity,
                5, dismissSendListener);

        if (sendCodeRequest == null) {
            EmailCodeSender.EmailCodeSenderBuilder sendEmailCodeBuilder = new EmailCodeSender.EmailCodeSenderBuilder(mActivity);
            sendEmailCodeBuilder.setAccountConfig(AppConfig.getInstance());
            sendEmailCodeBuilder.setCallback(sendCodeListener);
            sendEmailCodeBuilder.setApiMethod("CommonAccount.sendCodeByEmail");
            sendEmailCodeBuilder.setCondition(bindEmail? "1": "2");
            sendCodeRequest = sendEmailCodeBuilder.build();
        }

        // With a token, captcha fields are passed as null; without one, the captcha username and
        // text are sent.
        if (emailToken != null) {
            //重发验证码，需要传递token
            sendCodeRequest.sendCode(bindEmail? null : verifyEmail, qParam, tParam, null, null, emailToken);
        } else {
            sendCodeRequest.sendCode(bindEmail? null : verifyEmail, qParam, tParam, username, captchaText, null);
        }
    }

    /**
     * Validates the captcha, email code and new password in that order, stopping at the first
     * failure.
     */
    private final void resetPassword() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (null == mView) {
            return;
        }

        if (resetting) {
            return;
        }

        // Captcha text is checked only when the view shows a captcha and one has been fetched.
        if (mView.isCaptchaVisiable()) {
            String captchaText = "";
            if (captcha != null) {
                captchaText = mView.getCaptcha();
            }
            if ((captcha != null) && !CodeValidator.validateImageCaptcha(mActivity, captchaText)) {
                return;
            }
        }

        final String emailcode = mView.getEmailSmsCode();
        if (!CodeValidator.validateEmailCode(mActivity, emailcode)) {
            return;
        }

        final String newPwd = mView.getNewPassword();
        if (!PasswordValidator.validatePassword(mActivity, newPwd)) {
            return;
        }

        // From here, resetting stays true and the button stays disabled until an RPC callback or
        // the dialog timeout.
        resetting = true;
        resetPwdDialog = DialogManager.getInstance().showDialog(mActivity,
                5, dismissResetListener);
        mView.setBtnEnable(false);

        // The signer is initialised before getKey supplies the key that encrypts the new password
        // in the pwd header.
        final RequestSigner signer = new RequestSigner();
        signer.init(mActivity);
        final Map<String, String> headers = new HashMap<String, String>() {

            {
                put("pwd", PasswordEncryptor.encrypt(newPwd, signer.getKey()));
            }
        };
        // On success nothing is unlocked here; resetting and the open dialog carry into
        // findAccountPwd, whose findPwdListener releases them.
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {

            @Override
            public void onRpcError(int errorType, int retCode, String error, RpcResponse response) {
                resetting = false;
                dismissResetDialog();
                MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, retCode, error));
                mView.setBtnEnable(true);
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                findAccountPwd(newPwd, emailcode);
            }
        });
        request.request("CommonAccount.checkWeakPwd", headers, new HashMap<String, String>() {

            {
                put("Q", qParam);
                put("T", tParam);
            }
        });
    }

    private void dismissSendDialog() {
        DialogUtils.dismissSafely(mActivity, sendCodeDialog);
    }

    /**
     * Calls made while a fetch is running are dropped; captchaListener clears the flag in both
     * outcomes.
     */
    private final void requestCaptcha() {
        if (loadingCaptcha) {
            return;
        }
        loadingCaptcha = true;
        new CaptchaManager(mActivity, AppConfig.getInstance(), captchaListener).fetchCaptcha();
    }

    private final void onFindAccountSuccess(RpcResponse response) {
        // buildAccountResult may navigate back and return null, which onSuccess ignores.
        onSuccess(buildAccountResult(response));
    }

    /**
     * The captcha is stored before decoding, so later sends use its sc even if the image fails to
     * decode or show; any such failure is caught here.
     */
    private final void showCaptcha(CaptchaData captcha) {
        this.captcha = captcha;
        byte[] data = captcha.image;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // Decodes at full size in ARGB_8888 and marks the bitmap high density; the view's
            // refresh action fetches a new captcha.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            mView.showCaptcha(bitmap, new ActionCallback() {

                @Override
                public void call() {
                    requestCaptcha();
                }
            });

        } catch (Throwable e) {
        }
    }

    /**
     * Uses a fixed error type and an empty message, so the text comes from the type and code
     * alone.
     */
    final private void showCaptchaError(int retCode) {
        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, 10002, retCode, ""));
    }

    /**
     * The new password goes in the body through PasswordCrypto.encode, whereas the weak-password
     * check sent it in a header encrypted with the signer key.
     */
    private void findAccountPwd(final String newPwd, final String verifyCode) {
        new RpcRequest(mActivity, AppConfig.getInstance(), findPwdListener).request(
                "CommonAccount.findAccountPwd",
                new HashMap<String, String>() {

                    {
                        put("account", bindEmail? null: verifyEmail);
                        put("emailcode", verifyCode);
                        put("findWay", "8");
                        put("newpwd", PasswordCrypto.encode(newPwd));
                        put("autoLogin", autoLogin);
                        put("head_type", headIconSize);
                        put("fields", userInfoFields);
                    }
                },
                new HashMap<String, String>() {

                    {
                        put("Q", qParam);
                        put("T", tParam);
                    }
                }, null, null, accountType);
    }

    /**
     * If the response has no data, the page goes back and null is returned; otherwise the payload
     * and cookies are parsed into a LoginResult for verifyEmail.
     */
    private final LoginResult buildAccountResult(RpcResponse response) {
        if (response.data == null) {
            mActivity.goBack();
            return null;
        } else {
            AccountResponse accountResponse = new AccountResponse("user");
            accountResponse.payload = response.getResult();
            accountResponse.parseCookies(response.getCookies());
            return accountResponse.toLoginResult(verifyEmail);
        }
    }

    /**
     * A callback that returns true consumes the result; otherwise the activity finishes with it as
     * its value.
     */
    private final void onSuccess(LoginResult result) {
        if (result == null) {
            return;
        }

        if (callbackListener != null) {
            if (callbackListener.handleResult(mActivity, result)) {
                return;
            }
        }

        mActivity.finishWithValue(result);
    }

    private final void showRpcError(int errorType, int retCode, String error) {
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, retCode, error));
    }

    /**
     * Public, unlike the send-dialog helper; it closes the reset dialog through dismissSafely with
     * the activity.
     */
    final public void dismissResetDialog() {
        DialogUtils.dismissSafely(mActivity, resetPwdDialog);
    }
}
