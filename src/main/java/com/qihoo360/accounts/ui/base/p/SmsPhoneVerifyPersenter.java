/*
 * Drives the SMS-code login page for a number passed in by the previous step. It sends or resends
 * the SMS code, shows image captchas when the server asks for them, and logs in with the typed
 * code. fillCaptchaRequest reuses smsToken while the number stays the same and otherwise sends any
 * captcha answer. A successful send starts a countdown and an SMS observer that fills in the code.
 * login checks consent, captcha and SMS code, then calls LoginManager; a successful login goes to
 * a SecCheckDialogHandler built with this presenter as its ViewCallback, and the callback methods
 * here finish the page or report errors. Two separate flag-and-dialog pairs guard against
 * duplicate requests: sending with timeoutDialog for SMS sends, and loading with loadingHandle for
 * login.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.SmsCodeObserver;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.PhoneSmsLoginView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.CaptchaManager;
import app.account.request.LoginManager;
import app.account.request.SmsCaptchaSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.SmsResult;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.LoginCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.CaptchaData;
import app.account.request.model.LoginResult;

import org.json.JSONObject;

public class SmsPhoneVerifyPersenter extends BasePresenter<PhoneSmsLoginView> implements SecCheckDialogHandler.ViewCallback {

    private String countryCode;
    private String phoneNumber;
    private boolean sending = false;
    private TimeoutDialog timeoutDialog;
    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;
    /**
     * Non-null once a captcha image is shown. While set, both send and login read and check the
     * captcha field and send its sc token. It is cleared after a successful send or when decoding
     * the image fails.
     */
    private CaptchaData captchaData = null;
    /**
     * True while a captcha fetch is running; requestCaptcha returns early, so overlapping triggers
     * (send errors, login errors, refresh taps) cause only one fetch.
     */
    private boolean captchaShowing = false;
    private SmsCaptchaSender smsSender;

    private SecCheckDialogHandler captchaSmsVerifier;

    /**
     * Token from the last successful send; while non-null and the number is unchanged, resends use
     * it instead of captcha data.
     */
    private String smsToken = null;
    private String lastPhoneKey = ""; // 获取Token时，根据key来判断是否能重用旧token
    private SmsCodeObserver smsCodeHelper;
    private PageCallback callbackListener;

    /**
     * Guards login the way sending guards sends; set in showLoading and cleared by every login
     * outcome, closeLoading or the loading dialog timeout.
     */
    private boolean loading = false;
    private TimeoutDialog loadingHandle = null;
    private String phoneRegex = "\\s*[0-9]{5,15}";

    /**
     * Clearing sending on timeout re-enables send even when no send callback arrives.
     */
    private final TimeoutDialog.OnTimeoutListener captchaDialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // 超时后直接关闭对话框
            sending = false;
            dialog.dismiss();
        }
    };

    /**
     * Every branch clears sending and dismisses timeoutDialog first, so the user can send again
     * whatever the outcome.
     */
    private final SmsSendCallback smsSendListener = new SmsSendCallback() {
        @Override
        public void onSmsSendSuccess(SmsResult result) {
            sending = false;
            hideLoading();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            smsToken = result.vt;
            // With captchaData cleared, later sends and logins skip the captcha field until a new
            // image is fetched.
            captchaData = null;
            showSmsCountDown();
        }

        @Override
        public void onAuthRequired() {
            sending = false;
            hideLoading();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onCaptchaRequired() {
            sending = false;
            hideLoading();
            // The captcha is requested before the message is shown; the order differs from
            // onAuthRequired, which shows its prompt first.
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSmsSendError(int code, int status, String errorText) {
            sending = false;
            hideLoading();
            // Non-network failures also fetch a captcha, and the error text is shown in both
            // cases.
            if (!ErrorMessages.isNetworkError(status)) {
                requestCaptcha();
            }
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, code, status, errorText));
        }
    };

    private final CaptchaCallback captchaListener = new CaptchaCallback() {

        @Override
        public void onCaptchaError(int status) {
            // Both callbacks reset captchaShowing first so the next requestCaptcha can fetch
            // again.
            captchaShowing = false;
            showSmsError(status);
        }

        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            captchaShowing = false;
            showCaptchaImage(data);
        }
    };

    private final LoginCallback loginListener = new LoginCallback() {

        @Override
        public void onError(int code, int status, String errorText, JSONObject extras) {
            loading = false;
            hideLoadingHandle();
            showLoginError(code, status, errorText, extras);
        }

        @Override
        public void onNeedVerifyCode() {
            loading = false;
            hideLoadingHandle();
            requestCaptcha();
        }

        @Override
        public void onNeedCaptcha() {
            loading = false;
            hideLoadingHandle();
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSuccess(LoginResult result) {

            loading = false;
            // The account passed on is the masked form of the country code and number joined, not
            // the raw number.
            result.account = MaskUtils.maskPhone(countryCode + phoneNumber);
            // The loading dialog stays open here; the handler is created once, reused on later
            // logins, and gets this presenter as callback, whose onSuccess or closeLoading
            // dismisses the dialog.
            if (null == captchaSmsVerifier) {
                captchaSmsVerifier = new SecCheckDialogHandler(mActivity, SmsPhoneVerifyPersenter.this);
            }
            captchaSmsVerifier.handleResult(result);

        }

        @Override
        public void onNeedActivateEmail(String type, String detail) {

        }

        @Override
        public void onCheckFailed(int code, String errorText, JSONObject origin) {
            loading = false;
            hideLoadingHandle();
            MessageHelper.getInstance().show(mActivity, errorText);
        }
    };
    /**
     * Unlike captchaDialogListener this only clears the flag and does not dismiss the dialog.
     */
    private final TimeoutDialog.OnTimeoutListener loadingDialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            loading = false;
        }
    };

    @Override
    public void closeLoading() {
        loading = false;
        hideLoadingHandle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results on to the handler once it exists; before the first successful
        // login there is none.
        if (null != captchaSmsVerifier) {
            captchaSmsVerifier.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        // A missing or wrongly typed callback argument leaves callbackListener null; results then
        // go straight to finishWithValue and errors straight to a message.
        try {
            callbackListener = (PageCallback) arguments.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        // Each login option falls back to a default when absent or empty: icon size "s", sec type
        // "bool", and a fixed field list.
        headIconSize = arguments.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        loginSecType = arguments.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
        userInfoFields = arguments.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        phoneNumber = arguments.getString("qihoo_account_verify_mobile");
        countryCode = arguments.getString("qihoo_account_verify_mobile_country_code");
        mView.setPhoneNumber(countryCode + phoneNumber);

        // When both country code and number arrived, the first SMS is sent as soon as the page is
        // created; any exception here is swallowed so the page still opens.
        try {
            String phonenum = arguments.getString("qihoo_account_verify_mobile");
            String cc = arguments.getString("qihoo_account_verify_mobile_country_code");
            if (TextUtils.equals(cc, "+86")) {
                phoneRegex = "\\s*[0-9]{5,15}";
            } else {
                phoneRegex = "\\s*[0-9]{5,15}";
            }
            new CountryInfo("unknow", cc, phoneRegex, "unknow");
            if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(phonenum)) {
                fillCaptchaRequest();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed and the SMS observer and countdown stopped before the base
        // teardown runs.
        DialogUtils.dismissSafely(timeoutDialog);
        DialogUtils.dismissSafely(loadingHandle);
        CountdownHelper.unregisterSmsObserver(mActivity, smsCodeHelper);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onError(int code, int status, String errorText, JSONObject extras) {
        // When a captcha is in use, a new image is fetched before the error is shown.
        if (captchaData != null) {
            requestCaptcha();
        }
        showLoginError(code, status, errorText, extras);
    }

    @Override
    public void onResume() {
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                fillCaptchaRequest();
            }
        });

        mView.setLoginListener(new ActionCallback() {
            @Override
            public void call() {
                login();
            }
        });
    }

    @Override
    public void onSuccess(LoginResult result) {
        hideLoadingHandle();
        // A PageCallback that returns true takes over the result; otherwise the activity finishes
        // with it.
        if (null != callbackListener && callbackListener.handleResult(mActivity, result)) {
            return;
        }

        mActivity.finishWithValue(result);
    }

    @Override
    public void onCancel(LoginResult result) {
        /* do nothing */
    }

    @Override
    public void showLoading() {
        // The handle is kept so hideLoadingHandle and onDestroy can dismiss this dialog.
        loading = true;
        loadingHandle = DialogManager.getInstance().showDialog(mActivity, 1, loadingDialogListener);
    }

    private void login() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (null == mView) {
            return;
        }

        if (loading) {
            return;
        }

        // Checks run in order: protocol consent, phone format, captcha if one is shown, then SMS
        // code; the first failure ends the attempt.
        if (!mView.isProtocolChecked()) {
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, 10002, 201010, ""));
            return;
        }
        if (!FormValidator.validatePhone(mActivity, phoneNumber, countryCode, phoneRegex)) {
            return;
        }

        // With no captcha both values are empty strings; with a captcha the sc token is sent only
        // when a code was typed, and the check below rejects an invalid one.
        String captchaCode = captchaData != null ? mView.getCaptcha() : "";
        String captchaToken = captchaData != null && !TextUtils.isEmpty(captchaCode) ? captchaData.sc : "";

        if (captchaData != null && !CodeValidator.validateImageCaptcha(mActivity, captchaCode)) {
            return;
        }

        String smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }

        showLoading();
        // A new LoginManager is made for each attempt, all reporting to loginListener.
        LoginManager loginManager = new LoginManager(mActivity, AppConfig.getInstance(), loginListener);

        // The number is sent as country code plus number, the same string the send path uses.
        loginManager.loginByPhone(countryCode + phoneNumber, smsCode, captchaToken, captchaCode,
                headIconSize, loginSecType, userInfoFields);

    }

    private void fillCaptchaRequest() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (null == mView) {
            return;
        }
        if (sending) {
            return;
        }

        // Number and country code come from the page arguments, not from the view, so they are the
        // same on every send.
        String phone = phoneNumber;

        if (!FormValidator.validatePhone(mActivity, phone, countryCode, phoneRegex)) {
            return;
        }

        String captchaCode = captchaData != null ? mView.getCaptcha() : "";
        String captchaToken = captchaData != null && !TextUtils.isEmpty(captchaCode) ? captchaData.sc : "";
        if (captchaData != null && !CodeValidator.validateImageCaptcha(mActivity, captchaCode)) {
            return;
        }
        // Set only after all checks pass, so a failed check leaves sending available.
        sending = true;

        timeoutDialog = DialogManager.getInstance()
                .showDialog(mActivity, 5, captchaDialogListener);

        // Built on first send and reused; condition and scene are fixed to "0" and results go to
        // smsSendListener.
        if (smsSender == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setCallback(smsSendListener);
            smsSender = builder.build();
        }

        phone = countryCode + phone;
        // 持有登录界面的token，第一次登录时，smsToken为null，当账号改变时，则重新获取token
        if (!phone.equals(lastPhoneKey)) {
            lastPhoneKey = phone;
            smsToken = null;
        }

        // For example, the first send has smsToken null and goes with captcha data; after success
        // smsToken holds result.vt, so a resend to the same number uses the token overload.
        String token = smsToken;
        if (token != null) {
            smsSender.send(phone, token);
        } else {
            smsSender.send(phone, captchaToken, captchaCode);
        }
    }

    private void showSmsCountDown() {
        // The previous observer is removed before a new one is registered, so repeated sends leave
        // one observer filling the field.
        CountdownHelper.unregisterSmsObserver(mActivity, smsCodeHelper);
        smsCodeHelper = CountdownHelper.registerSmsObserver(mActivity, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String code) {
                // The observer can fire after the view is gone, so it checks for null first.
                if (null != mView) {
                    mView.fillSmsCode(code);
                }
            }
        });

        mView.showSendSmsCountDown120s();
    }

    private final void requestCaptcha() {
        // Returns without an activity or while a fetch is in flight; otherwise each call builds a
        // new CaptchaManager reporting to captchaListener.
        if (mActivity == null) {
            return;
        }
        if (captchaShowing) {
            return;
        }
        captchaShowing = true;
        CaptchaManager requestManager = new CaptchaManager(mActivity, AppConfig.getInstance(), captchaListener);
        requestManager.fetchCaptcha();
    }

    private void hideLoading() {
        DialogUtils.dismissSafely(mActivity, timeoutDialog);
    }

    private final void showCaptchaImage(CaptchaData data) {
        // This is stored before decoding and cleared again if decoding fails, so later sends and
        // logins do not require a captcha code that was never shown.
        captchaData = data;
        byte[] content = data.image;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decoded at full size (sample size 1) in ARGB_8888, then marked high density; the
            // view's refresh action fetches a new captcha.
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = 1;

            Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, opt);
            // If decodeByteArray returns null this call throws, and the catch clears captchaData
            // just as for a failed decode.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            mView.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            captchaData = null;
        }
    }

    private final void showSmsError(int status) {
        // Reports a captcha fetch failure with fixed code 10002 and the given status, and no
        // server text.
        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, 10002, status, ""));
    }

    private void hideLoadingHandle() {
        // Dismisses only; callers clear loading themselves before calling it.
        DialogUtils.dismissSafely(mActivity, loadingHandle);
    }

    private final void showLoginError(int code, int status, String errorText, JSONObject extras) {

        // The PageCallback first gets a chance to handle the error through handleCode; the mapped
        // message is shown only when the callback is absent or returns false.
        if (null != callbackListener) {
            if (callbackListener.handleCode(code, status, errorText)) {
                return;
            }
        }

        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, code, status, errorText));

    }
}
