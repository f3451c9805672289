/*
 * Handles login by phone number and SMS code: the user picks a country, requests a code, answers
 * an image captcha if one is shown, then submits number and code. sendSms and login each validate
 * the form, set a busy flag, show a timeout dialog and fire a request whose callback clears the
 * flag. While captchaInfo is set, both require the captcha text and pass its session value. A
 * login response goes through SecCheckDialogHandler, which calls back onSuccess, onError,
 * showLoading and closeLoading; onSuccess saves the number, records SMS as the last login method
 * and then finishes or hands the result to the page callback.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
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
import com.qihoo360.accounts.ui.base.cache.AccountEntry;
import com.qihoo360.accounts.ui.base.cache.AccountListCache;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.PhoneSmsView;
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

public class SmsPhoneLoginPresenter extends BasePresenter<PhoneSmsView> implements SecCheckDialogHandler.SecCheckViewCallback {

    /**
     * Registered after each successful send to fill the received code into the view; the previous
     * observer is unregistered first, and the current one on destroy.
     */
    private SmsCodeObserver smsCodeFiller;
    // loose phone pattern, replaced by the selected country's pattern
    private String phonePattern = "\\s*[0-9]{5,15}";
    /**
     * Comes from the last saved account, the auto-login arguments or the country picker, and is
     * saved with the number after a successful login.
     */
    private CountryInfo selectedCountry;
    private SmsCaptchaSender smsRequester;
    private AccountListCache accountHistory;
    private PageCallback loginCallback;
    /**
     * Captured in login and reused by loginListener.onSuccess to build the masked account from
     * countryCode plus phoneNumber.
     */
    private String countryCode;
    private String phoneNumber;
    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;
    /**
     * Set in sendSms and cleared by each smsSendListener branch or by the send dialog's timeout.
     */
    private boolean sendingSms = false;
    /**
     * Non-null while an image captcha is shown; sendSms and login then require captcha text and
     * send its sc value. Cleared after a successful send.
     */
    private CaptchaData captchaInfo = null;
    /**
     * Set in showCaptchaDialog and cleared by both captchaListener branches, so a new fetch is not
     * started while one is pending.
     */
    private boolean fetchingCaptcha = false;
    /**
     * Session value from the last successful send; while it is set and the number is unchanged, a
     * resend passes only this value instead of captcha data.
     */
    private String smsSessionId = null;
    /**
     * Full number of the last send attempt, compared in sendSms to decide whether smsSessionId
     * still applies.
     */
    private String lastPhone = "";
    /**
     * Created on the first login response and reused; it also receives activity results that are
     * not a successful country pick.
     */
    private SecCheckDialogHandler loginSubmitter;
    private TimeoutDialog sendSmsDialog;
    private TimeoutDialog loadingDialog = null;
    /**
     * Set by showLoading and cleared by the loginListener branches that report an outcome, by
     * closeLoading and by the loading dialog timeout.
     */
    private boolean loggingIn = false;
    private boolean supportOversea;

    private final TimeoutDialog.OnTimeoutListener sendSmsDialogCallback = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sendingSms = false;
            dialog.dismiss();
        }
    };

    private final SmsSendCallback smsSendListener = new SmsSendCallback() {
        @Override
        public void onCaptchaRequired() {
            sendingSms = false;
            dismissSendDialog();
            showCaptchaDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSmsSendSuccess(SmsResult result) {
            sendingSms = false;
            dismissSendDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // vt is kept for resends, and captchaInfo is dropped so the next send or login no
            // longer checks a captcha.
            smsSessionId = result.vt;
            captchaInfo = null;
            startSmsCountDown();
        }

        @Override
        public void onAuthRequired() {
            sendingSms = false;
            dismissSendDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            showCaptchaDialog();
        }

        @Override
        public void onSmsSendError(int type, int code, String msg) {
            sendingSms = false;
            dismissSendDialog();
            // Errors other than network errors fetch a fresh captcha; network errors only show the
            // message.
            if (!ErrorMessages.isNetworkError(code)) {
                showCaptchaDialog();
            }
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, type, code, msg));
        }
    };

    private final CaptchaCallback captchaListener = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaData requester) {
            fetchingCaptcha = false;
            showCaptcha(requester);
        }

        @Override
        public void onCaptchaError(int type) {
            fetchingCaptcha = false;
            showErrorToast(type);
        }
    };

    private final LoginCallback loginListener = new LoginCallback() {

        @Override
        public void onSuccess(LoginResult result) {
            loggingIn = false;
            // The result carries the masked full number as its account before loginSubmitter
            // handles it.
            result.account = MaskUtils.maskPhone(countryCode + phoneNumber);
            if (loginSubmitter == null) {
                loginSubmitter = new SecCheckDialogHandler(mActivity, SmsPhoneLoginPresenter.this);
            }
            loginSubmitter.handleResult(result);
        }

        @Override
        public void onNeedCaptcha() {
            loggingIn = false;
            dismissLoading();
            showCaptchaDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onError(int type, int code, String msg, JSONObject error) {
            loggingIn = false;
            dismissLoading();
            showLoginError(type, code, msg, error);
        }

        @Override
        public void onNeedVerifyCode() {
            loggingIn = false;
            dismissLoading();
            showCaptchaDialog();
        }

        @Override
        public void onNeedActivateEmail(String thirdLoginToken, String thirdLoginTokenSec) {
        }

        @Override
        public void onCheckFailed(int type, String msg, JSONObject error) {
            loggingIn = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity, msg);
        }
    };

    private final TimeoutDialog.OnTimeoutListener loadingCallback = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag lets a new login start after the timeout.
            loggingIn = false;
        }
    };

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // A missing value leaves loginCallback null and a value of the wrong type is caught, so
        // results fall back to finishWithValue and errors to the standard message.
        try {
            loginCallback = (PageCallback) arguments.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            loginCallback = null;
        }

        // Missing or empty options fall back to "s", "bool" and the default field list, and all
        // three go unchanged into loginByPhone.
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

        supportOversea = arguments.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOversea);
        accountHistory = new AccountListCache(mActivity);
        // The last account is restored only when the arguments ask for it and the last successful
        // login used SMS, as recorded by onSuccess.
        boolean isLoadLastRecord = arguments.getBoolean("show_last_account")
                && "SMS".equals(new SecondStringCache(mActivity).load());
        if (isLoadLastRecord) {
            AccountEntry lastAccount = accountHistory.load();
            selectedCountry = lastAccount != null ? lastAccount.getCountryInfo() : null;
            // Pattern and code follow the saved country; with no saved country the loose default
            // pattern stays.
            if (selectedCountry != null) {
                phonePattern = selectedCountry.getPattern();
                countryCode = selectedCountry.getCountryCode();
            }
            String lastPhoneNumber = lastAccount != null ? lastAccount.getAccount() : null;
            if (selectedCountry != null && !TextUtils.isEmpty(lastPhoneNumber)) {
                mView.setLastLoginPhoneNumber(selectedCountry.getCountryCode(), selectedCountry.getCountryName(), lastPhoneNumber);
            }
        }

        // These keys come from buildAutoLoginArguments and override any restored country; any
        // exception in this block is caught and ignored, so the rest of the page setup is
        // unaffected.
        try {
            String autoLoginAccount = arguments.getString("_quc_subpage_auto_login_account");
            CountryInfo autoLoginCountry = arguments.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = arguments.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(autoLoginAccount)) {
                mView.setPhoneNumber(autoLoginAccount);
            }
            if (autoLoginCountry != null) {
                selectedCountry = autoLoginCountry;
                phonePattern = selectedCountry.getPattern();
                countryCode = selectedCountry.getCountryCode();
                mView.updateSelectedCountryInfo(autoLoginCountry.getCountryCode(), autoLoginCountry.getCountryName());
            }
            // Auto-login only sends the SMS code; the user still enters it and taps login.
            if (autoLogin && !TextUtils.isEmpty(autoLoginAccount)) {
                sendSms();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(sendSmsDialog);
        DialogUtils.dismissSafely(loadingDialog);
        // Unregisters the observer from startSmsCountDown and cancels the countdown before the
        // view goes away.
        CountdownHelper.unregisterSmsObserver(mActivity, smsCodeFiller);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 is the country picker opened from onResume. A cancelled pick (17 without
        // RESULT_OK) falls through to loginSubmitter when one exists.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            CountryInfo country = data.getParcelableExtra("data");
            selectedCountry = country;
            // Without oversea support the picked country is stored, but the shown country and the
            // phone pattern stay unchanged.
            if (supportOversea) {
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                phonePattern = country.getPattern();
            }
        } else if (loginSubmitter != null) {
            loginSubmitter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        // The actions are bound again on every resume.
        mView.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, 17);
            }
        });
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSms();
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
        if (accountHistory != null) {
            accountHistory.save(new AccountEntry(mView.getPhoneNumber(), selectedCountry));
        }
        new SecondStringCache(mActivity).save("SMS");
        dismissLoading();
        if (loginCallback == null || !loginCallback.handleResult(mActivity, result)) {
            mActivity.finishWithValue(result);
        }
    }

    @Override
    public void onError(int type, int code, String msg, JSONObject errorJson) {
        // When a captcha is in use a fresh one is fetched before the error is shown.
        if (captchaInfo != null) {
            showCaptchaDialog();
        }
        showLoginError(type, code, msg, errorJson);
    }

    @Override
    public void showLoading() {
        loggingIn = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 1, loadingCallback);
    }

    @Override
    public void closeLoading() {
        loggingIn = false;
        dismissLoading();
    }

    @Override
    public void onCancel(LoginResult result) {

    }

    private final void showLoginError(int type, final int code, String msg, JSONObject errorJson) {
        // loginCallback may handle the code itself; with no callback, or when it returns false,
        // the standard message is shown.
        if (loginCallback == null || !loginCallback.handleCode(type, code, msg)) {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, type, code, msg));
        }
    }

    private void login() {
        KeyboardUtils.hideKeyboard(mActivity);

        // Checks run in order: view present, not busy, protocol accepted, phone format, captcha
        // when one is shown, SMS code; the first failing check returns before any request is made.
        if (mView == null) {
            return;
        }
        if (loggingIn) {
            return;
        }
        if (!mView.isProtocolChecked()) {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity,
                    10002, 201010, ""));
            return;
        }

        // Stored in fields because loginListener.onSuccess rebuilds the account from them.
        countryCode = mView.getCountryCode();
        phoneNumber = mView.getPhoneNumber();
        if (!FormValidator.validatePhone(mActivity, phoneNumber, countryCode, phonePattern)) {
            return;
        }
        String captcha = captchaInfo != null ? mView.getCaptcha() : "";
        // The captcha session value is sent only together with non-empty captcha text.
        String sessionId = captchaInfo != null && !TextUtils.isEmpty(captcha) ? captchaInfo.sc : "";
        if (captchaInfo != null) {
            if (!CodeValidator.validateImageCaptcha(mActivity, captcha)) {
                return;
            }
        }
        String smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }

        // showLoading sets loggingIn, so a second tap returns early until loginListener or the
        // timeout clears it.
        showLoading();

        LoginManager loginner = new LoginManager(mActivity, AppConfig.getInstance(), loginListener);
        // Country code and number are joined into one string, as in sendSms.
        loginner.loginByPhone(countryCode + phoneNumber, smsCode, sessionId, captcha, headIconSize, loginSecType, userInfoFields);
    }

    private void dismissLoading() {
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    private void sendSms() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null) {
            return;
        }
        if (sendingSms) {
            return;
        }
        String phone = mView.getPhoneNumber();
        if (!FormValidator.validatePhone(mActivity, phone, mView.getCountryCode(), phonePattern)) {
            return;
        }

        String captcha = captchaInfo != null ? mView.getCaptcha() : "";
        String sessionId = captchaInfo != null && !TextUtils.isEmpty(captcha) ? captchaInfo.sc : "";
        // With a captcha shown, the send is refused until the captcha text passes validation.
        if (captchaInfo != null && !CodeValidator.validateImageCaptcha(mActivity, captcha)) {
            return;
        }

        // The flag and send dialog (type 5) are set before the request; smsSendListener or the
        // dialog timeout clears the flag.
        sendingSms = true;
        sendSmsDialog = DialogManager.getInstance().showDialog(mActivity, 5, sendSmsDialogCallback);
        // Built once with condition and scene "0" and the shared listener, then reused for every
        // send.
        if (smsRequester == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setCallback(smsSendListener);
            smsRequester = builder.build();
        }
        String fullPhone = mView.getCountryCode() + phone;
        // a new number invalidates the session of the previous send
        if (!fullPhone.equals(lastPhone)) {
            lastPhone = fullPhone;
            smsSessionId = null;
        }
        // Example: a second send for the same number after a success passes only the saved vt;
        // after switching to another number, the send goes back to the captcha form.
        if (smsSessionId != null) {
            smsRequester.send(fullPhone, smsSessionId);
        } else {
            smsRequester.send(fullPhone, sessionId, captcha);
        }
    }

    private void startSmsCountDown() {
        // Drops any earlier observer before registering, so only one fills the code field.
        CountdownHelper.unregisterSmsObserver(mActivity, smsCodeFiller);
        smsCodeFiller = CountdownHelper.registerSmsObserver(mActivity, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                if (mView != null) {
                    mView.fillSmsCode(smsCode);
                }
            }
        });
        mView.showSendSmsCountDown120s();
    }

    /**
     * Fetches a captcha image and lets showCaptcha display it; returns without fetching when there
     * is no activity or a fetch is already pending.
     */
    private final void showCaptchaDialog() {
        if (this.mActivity == null) {
            return;
        }
        if (fetchingCaptcha) {
            return;
        }
        fetchingCaptcha = true;
        new CaptchaManager(mActivity, AppConfig.getInstance(), captchaListener).fetchCaptcha();
    }

    private void dismissSendDialog() {
        DialogUtils.dismissSafely(mActivity, sendSmsDialog);
    }

    private final void showCaptcha(CaptchaData requester) {
        // Stored before decoding and cleared again if the image fails to show, so sends and logins
        // do not require a captcha that was never shown.
        captchaInfo = requester;
        // requester.image is decoded with ARGB_8888 and no downsampling.
        byte[] bytes = requester.image;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap =BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Marking the bitmap as high density makes it scale relative to that density when
            // drawn.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The view's refresh action fetches a new captcha through showCaptchaDialog.
            mView.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    showCaptchaDialog();
                }
            });
        } catch (Throwable e) {
            captchaInfo = null;
        }
    }

    private final void showErrorToast(final int type) {
        // The captcha error type is passed as the code, with fixed type 10002 and an empty
        // message.
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, 10002, type, ""));
    }

    /**
     * Writes the three keys onCreate reads; the true flag makes onCreate send a code at once when
     * the account is non-empty.
     */
    public static Bundle buildAutoLoginArguments(String autoLoginAccount, CountryInfo autoLoginCountry) {
        Bundle data = new Bundle();
        data.putString("_quc_subpage_auto_login_account", autoLoginAccount);
        data.putParcelable("_quc_subpage_auto_login_country", autoLoginCountry);
        data.putBoolean("_quc_subpage_auto_login", true);
        return data;
    }
}
