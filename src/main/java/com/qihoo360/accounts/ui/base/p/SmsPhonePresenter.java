/*
 * Drives the phone-number step of SMS login. It prefills the country and number from saved history
 * or launch arguments, checks what the user typed, and asks the server to send an SMS code. A send
 * tap goes through sendSms, which shows a timed dialog and runs a phone check. A passing check
 * calls requestSmsCode, and the sender's callback then opens the SMS verification page with the
 * returned token, or the captcha page for auth, captcha or non-network errors. The sending flag
 * blocks a second send while one is running; sendSms sets it, and hideLoading or the dialog
 * timeout clears it.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.AccountEntry;
import com.qihoo360.accounts.ui.base.cache.AccountListCache;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.PhoneRegisterView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.PhoneChecker;
import app.account.request.SmsCaptchaSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.SmsResult;
import app.account.request.callback.PhoneCheckListener;
import app.account.request.callback.SmsSendCallback;

public class SmsPhonePresenter extends BasePresenter<PhoneRegisterView> {
    /**
     * Set once sendSms passes validation and cleared by hideLoading or the dialog timeout; while
     * true, further send taps return early.
     */
    private boolean sending = false;
    private TimeoutDialog timeoutDialog;

    private SmsCaptchaSender smsSender;
    private CountryInfo selectedCountry;
    private SimpleStringCache phoneHistory;
    private AccountListCache accountHistory;
    /**
     * Token from the last successful send, handed to the SMS page; requestSmsCode nulls it
     * whenever the joined country code and number differ from lastPhoneKey.
     */
    private String smsToken = null;
    private String lastPhoneKey = ""; // 获取Token时，根据key来判断是否能重用旧token
    private String countryCode;
    /**
     * Default pattern: optional leading whitespace then 5 to 15 digits. It is replaced by the
     * selected country's pattern when a country is picked, restored from history or passed in
     * arguments.
     */
    private String phoneRegex = "\\s*[0-9]{5,15}";
    private boolean supportOverseas;
    private PhoneChecker phoneChecker;

    /**
     * Clearing sending here lets the user tap send again even if no phone-check or send callback
     * ever arrives.
     */
    private final TimeoutDialog.OnTimeoutListener dialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // 超时后直接关闭对话框
            sending = false;
            dialog.dismiss();
        }
    };
    /**
     * Receives the phone check started in sendSms. Success and an already-bound number both
     * continue to requestSmsCode, so on that path the loading dialog stays open until a send
     * callback hides it.
     */
    private final PhoneCheckListener phoneCheckListener = new PhoneCheckListener() {
        @Override
        public void onError(int code, int status, String errorText) {
            hideLoading();
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, code, status, errorText));
        }

        @Override
        public void onSuccess() {
            requestSmsCode();
        }

        @Override
        public void onPhoneBound() {
            onSuccess();
        }
    };
    /**
     * Each branch calls hideLoading first, so sending is reset before the user is moved to another
     * page.
     */
    private final SmsSendCallback smsSendListener = new SmsSendCallback() {
        @Override
        public void onSmsSendSuccess(SmsResult result) {
            hideLoading();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            smsToken = result.vt;
            showSmsVerify(selectedCountry, mView.getPhoneNumber(), smsToken);
        }

        @Override
        public void onAuthRequired() {
            hideLoading();
            showCaptchaVerify(selectedCountry, mView.getPhoneNumber());
        }

        @Override
        public void onCaptchaRequired() {
            hideLoading();
            showCaptchaVerify(selectedCountry, mView.getPhoneNumber());
        }

        @Override
        public void onSmsSendError(int code, int status, String errorText) {
            hideLoading();
            // Any failure that is not a network error is treated as needing a captcha and opens
            // the captcha page with no message; only network errors are shown as text.
            if (!ErrorMessages.isNetworkError(status)) {
                showCaptchaVerify(selectedCountry, mView.getPhoneNumber());
                return;
            }
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, code, status, errorText));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code passed to showView for the country picker in onResume.
        if (requestCode == 17 && resultCode == android.app.Activity.RESULT_OK) {
            selectedCountry = data.getParcelableExtra("data");
            // Without overseas support the picked country is still stored in selectedCountry, but
            // the regex, the countryCode field and the displayed country stay as they were.
            if (supportOverseas) {
                mView.updateSelectedCountryInfo(selectedCountry.getCountryCode(), selectedCountry.getCountryName());
                phoneRegex = selectedCountry.getPattern();
                countryCode = selectedCountry.getCountryCode();
            }
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        TraceReporter.getInstance().onPageStart("login_sms_page");
        supportOverseas = arguments.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOverseas);

        accountHistory = new AccountListCache(mActivity);
        phoneHistory = new SimpleStringCache(mActivity);

        // The saved account is used only when the caller asks for it and the last login type
        // stored in SecondStringCache is "SMS".
        boolean showLastSmsAccount = arguments.getBoolean("show_last_account");
        String lastLoginType = (String) new SecondStringCache(mActivity).load();
        if (showLastSmsAccount && "SMS".equals(lastLoginType)) {
            AccountEntry entry = accountHistory.load();
            selectedCountry = entry != null ? entry.getAccount() : null;
            if (selectedCountry != null) {
                phoneRegex = selectedCountry.getPattern();
                countryCode = selectedCountry.getCountryCode();
            }
            String lastPhoneNumber = entry != null ? entry.getPhone() : null;
            if (selectedCountry != null && !TextUtils.isEmpty(lastPhoneNumber)) {
                mView.setLastLoginPhoneNumber(selectedCountry.getCountryCode(),
                        selectedCountry.getCountryName(), lastPhoneNumber);
            }
        } else {
            // Otherwise a non-empty cached string is wrapped in a new CountryInfo with the current
            // regex, and the view gets that country with an empty number.
            if (!TextUtils.isEmpty((String) phoneHistory.load())) {
                // 不显示上次短信登录的账号时，使用缓存中的号码
                selectedCountry = new CountryInfo("", (String) phoneHistory.load(), phoneRegex, "");
                phoneRegex = selectedCountry.getPattern();
                countryCode = selectedCountry.getCountryCode();
                mView.setLastLoginPhoneNumber(selectedCountry.getCountryCode(),
                        selectedCountry.getCountryName(), "");
            }
        }
        // Auto-login arguments are read last, so a country passed here overrides any restored from
        // history. An exception while reading them is swallowed and leaves the earlier prefill in
        // place.
        try {
            String lastAccount = arguments.getString("_quc_subpage_auto_login_account");
            CountryInfo country = arguments.getParcelable("_quc_subpage_auto_login_country");
            boolean autoSend = arguments.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(lastAccount)) {
                mView.setPhoneNumber(lastAccount);
            }
            if (country != null) {
                selectedCountry = country;
                phoneRegex = country.getPattern();
                countryCode = country.getCountryCode();
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            }
            // This path calls requestSmsCode directly, skipping sendSms, so it runs no validation
            // or phone check, shows no loading dialog and does not set sending.
            if (autoSend && !TextUtils.isEmpty(lastAccount)) {
                // 操作UI和网络请求，延后到UI空闲时执行
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        requestSmsCode();
                        return false;   // 执行完毕后，返回false以便移除
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the base teardown runs.
        DialogUtils.dismissSafely(timeoutDialog);
        super.onDestroy();
        TraceReporter.getInstance().onPageEnd("login_sms_page");
    }

    @Override
    public void onResume() {
        mView.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, 17);
                TraceReporter.getInstance().report("smsLogin_region_button");
            }
        });

        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });
    }

    /**
     * Clears the flag as well as the dialog, so every callback that ends a send re-enables the
     * send button.
     */
    private void hideLoading() {
        sending = false;
        DialogUtils.dismissSafely(mActivity, timeoutDialog);
    }

    /**
     * Builds the sender on first use and reuses it after that; condition and scene are both fixed
     * to "0" and results go to smsSendListener.
     */
    private void requestSmsCode() {
        if (smsSender == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setCallback(smsSendListener);
            smsSender = builder.build();
        }

        // The key joins the view's current country code and number, e.g. "+86" and "1380000" give
        // "+861380000"; it is also the string sent.
        String phone = mView.getCountryCode() + mView.getPhoneNumber();
        // 持有登录界面的token，第一次登录时，smsToken为null，当账号改变时，则重新获取token
        if (!phone.equals(lastPhoneKey)) {
            lastPhoneKey = phone;
            // Only the stored token is reset here; send takes just the phone, and smsToken is
            // filled again from the next success result.
            smsToken = null;
        }

        smsSender.send(phone);
    }

    private void sendSms() {
        KeyboardUtils.hideKeyboard(mActivity);
        // The keyboard is hidden before the view check, so it closes even when the view is gone.
        if (null == mView) {
            return;
        }
        if (sending) {
            return;
        }

        String phoneNumber = mView.getPhoneNumber();
        // This local shadows the countryCode field, so a country set through onActivityResult or
        // onCreate is used here only as far as the view shows it.
        String countryCode = mView.getCountryCode();

        // Validation uses the countryCode read from the view, the one sent in the request below.
        if (!FormValidator.validatePhone(mActivity, phoneNumber, countryCode, phoneRegex)) {
            return;
        }

        // Set only after validation passes, so an invalid number leaves sending available.
        sending = true;

        timeoutDialog = DialogManager.getInstance()
                .showDialog(mActivity, 5, dialogListener);

        // The checker is created once and reused on later taps, always reporting to
        // phoneCheckListener.
        if (phoneChecker == null) {
            phoneChecker = new PhoneChecker(mActivity, AppConfig.getInstance(), phoneCheckListener);
        }
        phoneChecker.checkPhone(countryCode, phoneNumber);
    }


    /**
     * Builds login-scene captcha arguments for the country and number and marks the mode as
     * LOGINSMS before asking the view to show that page.
     */
    private void showCaptchaVerify(CountryInfo code, String phone) {
        Bundle b = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.LOGIN, code, phone);
        b.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.LOGINSMS.name());
        mView.showCaptchaView(b);
    }


    /**
     * Passes the token from onSmsSendSuccess along with the country and number in login-scene
     * arguments.
     */
    private void showSmsVerify(CountryInfo code, String phone, String token) {
        Bundle b = SmsVerifyPresenter.createArguments(VerifyScene.LOGIN, code, phone, token);
        mView.showSMSView(b);
    }

}
