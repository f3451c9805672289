/*
 * Runs a two-stage login-email change screen backed by a ResetEmailView. While mIsVerify is true,
 * a code is sent to the account's current email and checked through SecWayChecker. Success
 * switches to the second stage: the user types a new email, requests a code for it, and
 * LoginEmailModifier applies the change, then finishes the activity with the returned q and token.
 * Pending flags and timeout dialogs stop duplicate requests. A captcha is fetched when the sender
 * asks for one, and the verifyToken from a successful send replaces the captcha on later sends.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import app.account.request.CaptchaManager;
import app.account.request.callback.CaptchaCallback;
import app.account.request.model.CaptchaData;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.account.SecWayChecker;
import com.qihoo360.accounts.ui.base.account.LoginEmailModifier;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.ResetEmailView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

public class ModifyEmailPresenter extends BasePresenter<ResetEmailView> {

    private static final String TAG = "FindPwdPresenter";

    /**
     * Starts as the email being verified. In the second stage it is overwritten with the new
     * address each time a code is requested, and it is returned in the result on success.
     */
    private String mEmail;

    /**
     * The q and t values from the bundle are passed unchanged to every send, check and modify
     * request.
     */
    private String queryParam;

    private String tokenParam;

    private String qid;

    private String mHeadType;

    private String mUserInfoFields;

    /**
     * Only this request code, together with result code 1, makes onActivityResult close this
     * screen.
     */
    private final int REQUEST_MODIFY_PWD = 241;

    private TimeoutDialog mLoadingDialog;

    private static final String mVType = "loginEmail";

    /**
     * Set when a send is dispatched and cleared by every sender callback or by the send dialog's
     * timeout, so repeated taps while a request is in flight are dropped.
     */
    private boolean mSendEmsCodePending = false;

    private EmailCodeSender mSendEmsCode;

    private TimeoutDialog mSendEmsCodeDialog;

    private static final String sensop = "modifyLoginEmail";

    /**
     * The last new email a code was requested for. A different entry, compared ignoring case,
     * discards verifyToken.
     */
    private String mOldEmail = "";
    // captcha
    private CaptchaData mCaptcha = null;

    private boolean mCaptchaPending = false;

    /**
     * True during the verify-current-email stage; the successful SecWayChecker callback sets it
     * false.
     */
    private boolean mIsVerify = true;

    /**
     * Set from a successful send. While it is non-null, the next send passes it instead of captcha
     * values.
     */
    private String verifyToken = null;

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        if (requestCode == REQUEST_MODIFY_PWD && resultCode == 1) {

            // Forwards the same resultCode and data to finishWithResult after 200 ms rather than
            // immediately.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.finishWithResult(resultCode, data);

                }

            }, 200l);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mEmail = bundle.getString("qihoo_account_verify_email");
        queryParam = bundle.getString("qihoo_account_q");
        tokenParam = bundle.getString("qihoo_account_t");
        qid = bundle.getString("qihoo_account_qid");
        mHeadType = bundle.getString("user_head_icon_size");
        // A missing or empty head-icon size falls back to "s", and a missing field list falls back
        // to the default list below.
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mUserInfoFields = bundle.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mView.setEmail(mEmail);
    }

    @Override
    public void onDestroy() {
        // Dismisses both dialogs and stops the countdown so no timer or dialog outlives the
        // presenter.
        DialogUtils.dismissSafely(mSendEmsCodeDialog);
        DialogUtils.dismissSafely(mLoadingDialog);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three listeners are installed again on every resume, replacing whatever the view
        // held before.
        mView.setSendEmailSmsListener(new ActionCallback() {

            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setOnTitleBarBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });

        mView.setResetEmailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResetEmail();
            }
        });
    }

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissSafely(mActivity, mSendEmsCodeDialog);
    }

    private final void doCommandCaptcha() {
        // mCaptchaPending is cleared only by the captcha callbacks, so one fetch runs at a time.
        if (mCaptchaPending) {
            return;
        }

        mCaptchaPending = true;
        new CaptchaManager(mActivity, AppConfig.getInstance(), mCaptchaListener)
                .fetchCaptcha();
    }

    private void doCommandSendSmsCode() {
        // The keyboard is hidden even when the request is then dropped as a duplicate.
        KeyboardUtils.hideKeyboard(mActivity);
        if (mSendEmsCodePending) {
            return;
        }

        // In the first stage no address is read and null is sent. In the second, the typed email
        // must pass validation first.
        if (!mIsVerify) {
            mEmail = mView.getCurrentEmail();
            if (!FormValidator.validateEmail(mActivity, mEmail)) {
                return;
            }
            if (!mEmail.equalsIgnoreCase(mOldEmail)) {
                mOldEmail = mEmail;
                verifyToken = null;
            }
        }

        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }

        // The captcha sc is sent only when captcha text was entered. Without a fetched captcha,
        // both values stay empty strings.
        String captchaSc = "";
        if (mCaptcha != null) {
            if (!TextUtils.isEmpty(captcha)) {
                captchaSc = mCaptcha.sc;
            }
        }

        // The flag is set before the dialog appears. If the dialog times out,
        // mSendEmsCodeTimeOutListener clears the flag so the user can retry.
        mSendEmsCodePending = true;
        mSendEmsCodeDialog = DialogManager.getInstance().showDialog(
                mActivity, 5, mSendEmsCodeTimeOutListener);
        mSendEmsCode = new EmailCodeSender.EmailCodeSenderBuilder(mActivity)
                .setAccountConfig(AppConfig.getInstance())
                .setCallback(mSendEmsCodeListener).setApiMethod("CommonAccount.sendCodeByEmail")
                .setCondition(mIsVerify ? "1" : "2").build();
        // The token path sends null for both captcha fields, so an entered captcha is ignored.
        if (verifyToken != null) {
            mSendEmsCode.sendCode(mIsVerify ? null : mEmail, queryParam, tokenParam, null, null,
                    verifyToken);
        } else {
            mSendEmsCode.sendCode(mIsVerify ? null : mEmail, queryParam, tokenParam, captchaSc,
                    captcha, null);
        }
    }

    private final void doResetEmail() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }

        // The image captcha is validated only when it is visible and has been fetched. The email
        // code is always validated.
        if (mView.isCaptchaVisiable()) {
            final String captchaText = mCaptcha != null ? mView.getCaptcha()
                    : "";
            if (mCaptcha != null &&
                    !CodeValidator.validateImageCaptcha(mActivity, captchaText)) {
                return;
            }
        }
        final String emailSmsCode = mView.getEmailSmsCode();
        if (!CodeValidator.validateEmailCode(mActivity, emailSmsCode)) {
            return;
        }

        // In the first stage the code is checked under operation "modifyLoginEmail" and type
        // "loginEmail". Success moves to the second stage instead of changing anything.
        if (mIsVerify) {
            final SecWayChecker settingCheckSecWay = new SecWayChecker.SecWayCheckerBuilder(mActivity).setCallback(mCheckSecWayListener).build();
            settingCheckSecWay.checkSecWay(queryParam, tokenParam, sensop, mVType, emailSmsCode);
        } else {
            // The new email is read from the view again and revalidated, separately from the value
            // used when the code was sent.
            final String newEmail = mView.getCurrentEmail();
            if (!FormValidator.validateEmail(mActivity, newEmail)) {
                return;
            }

            new LoginEmailModifier.LoginEmailModifierBuilder(mActivity)
                    .setCallback(mModifyEmailListener)
                    .build()
                    .modifyLoginEmail(queryParam, tokenParam, newEmail, emailSmsCode);
        }
    }

    /**
     * Builds the message with 10002 as the error type, the fetch error code, and an empty default
     * text.
     */
    private final void handleCaptchaError(int errorCode) {
        MessageHelper.getInstance().show(
                mActivity,
                ErrorMessages.getErrorMessage(mActivity,
                        10002, errorCode, ""));
    }

    private final void handleCaptchaSuccess(CaptchaData captcha) {
        // mCaptcha is stored before decoding, so later sends read the captcha field even if the
        // image cannot be shown.
        mCaptcha = captcha;
        final byte[] bytes = captcha.image;
        // Any exception while decoding or showing the bitmap is swallowed without a message.
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            final Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            // The bitmap is marked high density, which sets how Android scales it when drawn.
            bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The refresh action fetches a new captcha, subject to the mCaptchaPending guard.
            mView.showCaptcha(bmp, new ActionCallback() {

                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * onStart shows loading dialog type 14 and disables the button. onError and onSuccess close
     * the dialog and re-enable the button.
     */
    private SecWayChecker.SecWayCallback mCheckSecWayListener = new SecWayChecker.SecWayCallback() {
        @Override
        public void onError(int type, int error, String msg, RpcResponse response) {
            DialogUtils.dismissSafely(mActivity, mLoadingDialog);
            MessageHelper.getInstance().show(mActivity, msg);
            mView.setBtnEnable(true);
        }

        @Override
        public void onStart() {
            mLoadingDialog = DialogManager.getInstance().showDialog(mActivity,
                    14, mLoadingTimeOutListener);
            mView.setBtnEnable(false);
        }

        @Override
        public void onSuccess(RpcResponse response) {
            DialogUtils.dismissSafely(mActivity, mLoadingDialog);
            // Stops the code countdown and resets the UI so a code can be requested for the new
            // email.
            CountdownHelper.cancelCountdown();
            mView.resetUI();
            mView.setBtnEnable(true);
            //验证邮箱成功,接着发短信
            mIsVerify = false;
        }
    };

    /**
     * Drives the second stage and uses the same loading dialog and button handling as the
     * first-stage checker.
     */
    private LoginEmailModifier.LoginEmailCallback mModifyEmailListener = new LoginEmailModifier.LoginEmailCallback() {

        @Override
        public void onError(int type, int error, String msg,
                RpcResponse response) {
            DialogUtils.dismissSafely(mActivity, mLoadingDialog);
            MessageHelper.getInstance().show(mActivity, msg);
            mView.setBtnEnable(true);
        }

        @Override
        public void onStart() {
            mLoadingDialog = DialogManager.getInstance().showDialog(mActivity,
                    14, mLoadingTimeOutListener);
            mView.setBtnEnable(false);
        }

        @Override
        public void onSuccess(String q, String token) {
            DialogUtils.dismissSafely(mActivity, mLoadingDialog);
            CountdownHelper.cancelCountdown();
            mView.setBtnEnable(true);
            MessageHelper.getInstance().show(
                    mActivity,
                    ResourceUtils.getString(mActivity,
                            R.string.qihoo_accounts_setting_toast_modify_success));
            // Returns the new q and token with mEmail under the setting keys and RESULT_OK.
            Intent data = new Intent();
            data.putExtra("qihoo_accounts_setting_q", q);
            data.putExtra("qihoo_accounts_setting_t", token);
            data.putExtra("qihoo_account_setting_loginemail", mEmail);
            mActivity.finishWithResult(Activity.RESULT_OK, data);
        }
    };

    /**
     * Only closes the loading dialog and changes no state.
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    private final TimeoutDialog.OnTimeoutListener mSendEmsCodeTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mSendEmsCodePending = false;
            dialog.dismiss();
        }

    };

    /**
     * Every outcome clears mSendEmsCodePending. Every outcome also closes the send dialog, with
     * onError doing so after showing its message.
     */
    private final EmailCodeSender.EmailCodeCallback mSendEmsCodeListener = new EmailCodeSender.EmailCodeCallback() {
        @Override
        public void onError(int errorType, int errorCode, String errorMsg) {
            mSendEmsCodePending = false;
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            closeSendSmsCodeDialog();
        }

        @Override
        public void onAuthRequired() {
            // An auth-required response shows the captcha prompt, then fetches a captcha.
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils
                    .getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            doCommandCaptcha();
        }

        @Override
        public void onSuccess(VtResponse info) {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            MessageHelper.getInstance().show(
                    mActivity,
                    ResourceUtils.getString(
                            mActivity,
                            com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_toast_ems_send_success));

            // Starts the 120-second resend countdown and keeps the returned token for the next
            // send.
            mView.showSendSmsCountDown120s();
            verifyToken = info.verifyToken;
        }

        @Override
        public void onCaptchaRequired() {
            // Fetches a captcha first, then reports the captcha error text.
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            MessageHelper.getInstance().show(mActivity, ResourceUtils
                    .getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private final CaptchaCallback mCaptchaListener = new CaptchaCallback() {

        // The three-argument error overload does nothing; only the single-code overload clears the
        // pending flag.
        public void onCaptchaError(int errorCode, int errorCode2, String errorMsg) {
        }

        @Override
        public void onCaptchaError(int errorCode) {
            mCaptchaPending = false;
            handleCaptchaError(errorCode);
        }

        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }
    };
}
