/*
 * Runs a screen that binds an email address to an account in two steps: a code is sent to the
 * email, then the user submits that code to bind it. onCreate reads the account values from the
 * launch bundle, and onResume wires the view's buttons to sendEmailCode and bindEmail. A send goes
 * through a reused EmailCodeSender. Its callback either saves a verify token and starts a
 * 120-second countdown, or fetches a captcha through CaptchaManager, whose callback shows the
 * image in the view. A bind goes through EmailBinder, whose success callback finishes the activity
 * with the new values. The sendingEmailCode and captchaRequesting flags block duplicate requests
 * and are cleared on each callback path.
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

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.EmailBinder;
import com.qihoo360.accounts.ui.base.account.EmailBinder.EmailBindCallback;
import com.qihoo360.accounts.ui.base.account.EmailBinder.EmailBinderBuilder;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender.EmailCodeCallback;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender.EmailCodeSenderBuilder;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.BindEmailView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog.OnTimeoutListener;

import java.util.HashMap;

import app.qos.TraceReporter;
import app.account.request.CaptchaManager;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.callback.CaptchaCallback;
import app.account.request.model.CaptchaData;

/**
 * Holds the state shared between the view listeners and the asynchronous send, captcha and bind
 * callbacks, all declared as fields below.
 */
public class BindEmailPresenter extends BasePresenter<BindEmailView> {

    private String headIconSize;
    private String userInfoFields;
    /**
     * accountQ and accountT come from the launch bundle and are passed unchanged to every send and
     * bind request.
     */
    private String accountQ;
    private String accountT;

    /**
     * Re-read from the view on each send and each bind attempt; after a successful bind it is
     * returned in the result intent.
     */
    private String email;
    /**
     * Built lazily on the first send and reused afterwards, so its builder settings apply to every
     * later send.
     */
    private EmailCodeSender emailCodeSender;
    private TimeoutDialog bindDialog;
    private TimeoutDialog loadingDialog;
    /**
     * True from the start of a send until a send callback or the loading dialog's timeout clears
     * it, so repeated taps are ignored meanwhile.
     */
    private boolean sendingEmailCode = false;
    /**
     * Set once a captcha image arrives; while non-null, sends and binds read the captcha the user
     * typed.
     */
    private CaptchaData captchaData = null;
    private boolean captchaRequesting = false;
    private String lastEmail = "";
    /**
     * Verify token from the last successful send. It is reused only while the email matches
     * lastEmail, ignoring case.
     */
    private String sendToken = null;

    /**
     * Only closes the bind dialog on timeout; unlike dismissSendListener it resets no flag.
     */
    private final TimeoutDialog.OnTimeoutListener dismissDialogListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only this request/result pair is forwarded. The same resultCode and data are passed to
        // finishWithResult 200 ms later through a Handler on the current thread's looper.
        if (requestCode == 241
                && resultCode == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.finishWithResult(resultCode, data);
                }
            }, 200L);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PageCallback pageCallback = null;
        try {
            // Any exception while reading the serialized callback is swallowed, so the remaining
            // extras are still read.
            pageCallback = (PageCallback)bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {

        }
        accountQ = bundle.getString("qihoo_account_q");
        accountT = bundle.getString("qihoo_account_t");
        String qid = bundle.getString("qihoo_account_qid");
        headIconSize = bundle.getString("user_head_icon_size");
        // Missing or empty values fall back to defaults, e.g. an absent icon size becomes "s".
        if(TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = bundle.getString("user_info_fields");
        if(TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed and the countdown cancelled before super.onDestroy so nothing
        // outlives the activity.
        DialogUtils.dismissSafely(loadingDialog);
        CountdownHelper.cancelCountdown();
        DialogUtils.dismissSafely(mActivity, bindDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set in onResume, so they are applied again each time the screen resumes.
        mView.setSendEmailSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
                TraceReporter.getInstance().report("bindEmail_getSms_button");
            }
        });

        mView.setOnTitleBarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });

        mView.setBindEmailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindEmail();
            }
        });
    }

    private final void requestCaptcha() {
        // Ignores a new request while one is in flight; both captcha callbacks reset the flag.
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        new CaptchaManager(mActivity, AppConfig.getInstance(), captchaCallback).fetchCaptcha();
    }

    private void sendEmailCode() {

        // The keyboard is hidden even when the send is then skipped by the guard or by a failed
        // email check.
        KeyboardUtils.hideKeyboard(mActivity);

        if (sendingEmailCode) {
            return;
        }
        email = mView.getCurrentEmail();
        if (!FormValidator.validateEmail(mActivity, email)) {
            return;
        }
        // With no captcha shown, both values are empty. With a captcha shown but the field empty,
        // both are still empty. With "ab12" typed, captcha is "ab12" and captchaCode is
        // captchaData.sc.
        String captcha = (captchaData != null) ? mView.getCaptcha() : "";
        String captchaCode = (captchaData != null && !TextUtils.isEmpty(captcha)) ? captchaData.sc : "";

        sendingEmailCode = true;
        // The dialog's timeout listener resets sendingEmailCode, so the send button works again
        // even if no callback arrives.
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5,
                dismissSendListener);
        if(emailCodeSender == null){
            EmailCodeSenderBuilder builder = new EmailCodeSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCallback(emailCodeCallback);
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("2");
            emailCodeSender = builder.build();
        }
        // A token from an earlier send is only reused for the same email
        if(!email.equalsIgnoreCase(lastEmail)){
            lastEmail = email;
            sendToken = null;
        }
        // With a saved token, the captcha arguments are null; the captcha is sent only when there
        // is no token.
        if(sendToken != null){
            emailCodeSender.sendCode(email, accountQ, accountT, null, null, sendToken);
        }else{
            emailCodeSender.sendCode(email, accountQ, accountT, captchaCode, captcha, null);
        }
    }

    private final void bindEmail() {

        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        // The image captcha is checked only when the view shows it and captchaData exists; then an
        // invalid entry stops the bind.
        if (mView.isCaptchaVisiable()) {
            String captcha = (captchaData != null) ? mView.getCaptcha() : "";
            if (captchaData != null && !CodeValidator.validateImageCaptcha(mActivity, captcha)) {
                return;
            }
        }
        String code = mView.getEmailSmsCode();
        if (!CodeValidator.validateEmailCode(mActivity, code)) {
            return;
        }
        email = mView.getCurrentEmail();
        if (!FormValidator.validateEmail(mActivity, email)) {
            return;
        }

        // The button stays disabled until the bind callback's onSuccess or onError enables it
        // again.
        mView.setBtnEnable(false);

        // Unlike the sender, a new binder is built for every bind attempt.
        EmailBinderBuilder builder = new EmailBinderBuilder(mActivity);
        builder.setCallback(bindListener);
        EmailBinder emailBinder = builder.build();
        emailBinder.bindEmail(accountQ, accountT, email, code);
    }

    private final void showCaptcha(CaptchaData data) {
        // captchaData is assigned before decoding, so it holds the new data even when decoding or
        // display throws and the Throwable is swallowed.
        captchaData = data;
        byte[] imageBytes = data.image;
        try {
            BitmapFactory.Options options = null;
            options = new BitmapFactory.Options();
            // Decodes at full size (inSampleSize 1) and tags the bitmap with high density so the
            // view scales it by that density.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            imageBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // Tapping the image fetches a fresh captcha through the same guarded requestCaptcha.
            mView.showCaptcha(imageBitmap, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
        }
    }

    private final void showError(final int code) {
        // Builds the message with the fixed error type 10002, the given code and an empty fallback
        // text.
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, 10002, code, ""));
    }

    private final OnTimeoutListener dismissSendListener = new OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sendingEmailCode = false;
            dialog.dismiss();
        }
    };

    private final EmailCodeCallback emailCodeCallback = new EmailCodeCallback() {

        @Override
        public void onSuccess(VtResponse response ) {
            sendingEmailCode = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            // Starts the resend countdown, then keeps the token so the next send to the same
            // address skips the captcha.
            mView.showSendSmsCountDown120s();
            sendToken = response.verifyToken;
        }

        @Override
        public void onError(int errorType, final int errorCode, final String errorMsg) {
            sendingEmailCode = false;
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, errorCode,
                    errorMsg));
            dismissLoading();
        }

        @Override
        public void onCaptchaRequired() {
            sendingEmailCode = false;
            dismissLoading();
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onAuthRequired() {
            sendingEmailCode = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }
    };

    EmailBindCallback bindListener =  new EmailBindCallback() {
        @Override
        public void onSuccess(String q, String t) {
            // Closes the dialog shown by onStart, then returns the new q and t values and the
            // bound email with RESULT_OK.
            DialogUtils.dismissSafely(mActivity, bindDialog);
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_setting_toast_bind_success));
            mView.setBtnEnable(true);

            Intent intent = new Intent();
            intent.putExtra("qihoo_accounts_setting_q", q);
            intent.putExtra("qihoo_accounts_setting_t", t);
            intent.putExtra("qihoo_account_setting_loginemail", email);
            mActivity.finishWithResult(Activity.RESULT_OK, intent);

            TraceReporter.getInstance().report("bindEmail_bindSuccess_jk");
        }

        @Override
        public void onStart() {
            // The bind dialog closes itself on timeout through dismissDialogListener; success and
            // error also close it.
            bindDialog = DialogManager.getInstance().showDialog(mActivity, 17, dismissDialogListener);
        }

        @Override
        public void onError(int errorType, int errorCode, String errorMsg, RpcResponse response) {
            DialogUtils.dismissSafely(mActivity, bindDialog);
            MessageHelper.getInstance().show(mActivity, errorMsg);
            mView.setBtnEnable(true);
            
            HashMap<String, String> extras = new HashMap<String, String>();
            // The failure report carries the error code, type and message in one string under the
            // key "error".
            extras.put("error", "onSmsCodeError : errorcode=" + errorCode + ",errorType=" + errorType + ",errorMsg=" + errorMsg);
            TraceReporter.getInstance().reportWithExtras("bindEmail_bindFail_jk", extras);
            
        }
    };

    private final CaptchaCallback captchaCallback = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            // The flag is cleared before the image is shown, so a refresh tap on the new image can
            // request again.
            captchaRequesting = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int errno) {
            captchaRequesting = false;
            showError(errno);
        }
    };

    private void dismissLoading() {
        // Called only from the send callbacks; onDestroy closes loadingDialog on its own.
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }
}
