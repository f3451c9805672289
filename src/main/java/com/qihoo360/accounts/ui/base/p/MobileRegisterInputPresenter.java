/*
 * Drives the mobile-number registration screen: it validates the entered number, requests an SMS
 * code, and then opens a verify view, an SMS captcha view, or a login prompt, depending on how the
 * send ends. Input flows from the view through sendSmsCode to a lazily built SmsCaptchaSender,
 * whose callback reports back into this presenter. The isSending flag, the last full number and
 * the server token are shared between the send path and the callbacks. The savedState bundle is
 * also shared: the email-register link reuses it, and the login prompt writes into it before
 * jumping.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.RegisterView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.SmsCaptchaSender;
import app.account.request.callback.SmsSendCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.SmsResult;

import java.util.HashMap;

public class MobileRegisterInputPresenter extends BasePresenter<RegisterView> {

    /**
     * Kept from onCreate and reused as the argument bundle for the email-register and login jumps,
     * so keys put into it travel to those screens.
     */
    private Bundle savedState;
    private boolean supportOversea;
    private SimpleStringCache countryHelper;
    private CountryInfo countryInfo;
    private Dialog errorDialog;
    private TimeoutDialog loadingDialog;
    private SmsCaptchaSender smsClient;
    /**
     * Country code plus number from the last send. If a new send uses a different number, the
     * token is dropped.
     */
    private String lastPhone = "";
    /**
     * Token from the last successful send. It is passed back on a resend to the same full number.
     */
    private String smsToken = null;
    /**
     * Default check: optional leading whitespace followed by 5 to 15 digits. A selected country
     * replaces it with its own pattern.
     */
    private String phoneRegex = "\\s*[0-9]{5,15}";
    /**
     * Guards against overlapping sends. Only sendSmsCode sets it, and every callback path and the
     * loading-dialog timeout clear it.
     */
    private boolean isSending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        this.countryHelper = new SimpleStringCache(mActivity);
        // Reads straight from the incoming bundle, so this presenter expects onCreate to receive a
        // non-null bundle.
        this.supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOversea);
        // A cached country string, if present, is rebuilt into a CountryInfo with the default
        // pattern and empty other fields. This lets the selector show it before the user picks
        // again.
        if (!TextUtils.isEmpty(countryHelper.load())) {
            countryInfo = new CountryInfo("", countryHelper.load(), "\\s*[0-9]{5,15}", "");
            mView.updateSelectedCountryInfo(countryInfo.getCountryName(), countryInfo.getCountryCode());
            phoneRegex = countryInfo.getPattern();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 matches the request code passed when the country selector is opened in onResume.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            // The pattern from the picked country replaces the current regex, so later validation
            // uses the new country's rule.
            countryInfo = data.getParcelableExtra("data");
            mView.updateSelectedCountryInfo(countryInfo.getCountryName(), countryInfo.getCountryCode());
            phoneRegex = countryInfo.getPattern();
        }
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            int errorType = data.getIntExtra("errorType", 0);
            int errorCode = data.getIntExtra("errorCode", 0);
            showErrorDialog(errorType, errorCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on each resume, so every one refers to this presenter's current
        // state.
        mView.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, 17);
                TraceReporter rp = TraceReporter.getInstance();
                rp.report("mobileRegister_zone_button");
            }
        });
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
                TraceReporter rp = TraceReporter.getInstance();
                rp.report("mobileRegister_getSms_button");
            }
        });
        mView.showEmailRegisterLink(new ActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_email_register_input", savedState);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed and the countdown stopped before the base teardown, so
        // nothing outlives the activity.
        DialogUtils.dismissSafely(loadingDialog);
        CountdownHelper.cancelCountdown();
        DialogUtils.dismissSafely(errorDialog);
        super.onDestroy();
    }

    private void sendSmsCode() {
        // The keyboard is hidden even when the send is then refused by a check below.
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (isSending) {
            return;
        }
        // Each early return happens before isSending is set, so a refused attempt leaves the flag
        // false and the user can retry.
        if (!mView.isProtocolChecked()) {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, 10002,
                    201010, ""));
            return;
        }
        String phone = mView.getPhoneNumber();
        if (!FormValidator.validatePhone(mActivity, phone, mView.getCountryCode(), phoneRegex)) {
            return;
        }
        // Set before the loading dialog and the send. It stays true until one of the SMS callbacks
        // or the dialog timeout runs.
        isSending = true;
        loadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity,
                5, dialogCallback);
        // The client is built once and kept. Its callback and scene settings stay fixed for the
        // presenter's lifetime.
        if (smsClient == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setSmsScene("2");
            builder.setCondition("2");
            builder.setCallback(smsCallback);
            smsClient = builder.build();
        }
        // The country code is joined to the typed number. For example, code "+1" with "5550100"
        // gives "+15550100", which is compared against lastPhone.
        String fullPhone = mView.getCountryCode() + phone;
        // A token from an earlier send only applies to the same number
        if (!fullPhone.equals(lastPhone)) {
            lastPhone = fullPhone;
            smsToken = null;
        }
        if (smsToken != null) {
            smsClient.send(fullPhone, smsToken);
        } else {
            smsClient.send(fullPhone);
        }
    }

    private void hideLoading() {
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    /**
     * Routes a failed send: code 1106 gets the login dialog, other non-network errors get the SMS
     * captcha view plus a message, and network errors get only the message.
     */
    private final void handleSmsError(final int errorType, final int errorCode, final String errorMsg) {
        // 1106: the number is already registered, offer to log in instead
        if (errorCode == 1106) {
            showErrorDialog(errorType, errorCode);
        } else if (!ErrorMessages.isNetworkError(errorCode)) {
            showSmsCaptcha(countryInfo, mView.getPhoneNumber());
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(
                    mActivity, errorType, errorCode, errorMsg));
        } else {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(
                    mActivity, errorType, errorCode, errorMsg));
        }
    }

    /**
     * Builds the dialog message with the phone number highlighted.
     */
    private CharSequence buildPhoneHighlightMessage(String mobileNumber) {
        Spannable spanPhone = new SpannableString(mobileNumber);
        // The colour span covers the whole number, and exclusive bounds keep it from spreading to
        // the text appended after it.
        spanPhone.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0,
                mobileNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The message is built from the first resource string, then the highlighted number, then
        // two closing resource strings.
        builder.append(ResourceUtils.getString(mActivity,
                R.string.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
        builder.append(spanPhone);
        builder.append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_default_last));
        builder.append(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return builder;
    }

    private void showErrorDialog(int ltype, int code) {
        // The dialog shows the country code joined to the number, while the login jump below
        // passes only the typed number.
        CharSequence content = buildPhoneHighlightMessage(mView.getCountryCode() + mView.getPhoneNumber());
        errorDialog = DialogHelper.getInstance().showConfirmDialog(mActivity, new DialogHelper.DialogClickListener() {
            @Override
            public void onClick(Dialog dlg, int btnId) {
                if (btnId == R.id.qihoo_accounts_dialog_cancel || btnId == R.id.qihoo_accounts_dialog_close) {
                    dlg.dismiss();
                } else if (btnId == R.id.qihoo_accounts_dialog_ok) {
                    DialogUtils.dismissSafely(mActivity, errorDialog);
                    // Falls back to the default country when none was picked or cached.
                    if (countryInfo == null) {
                        countryInfo = CountryPrefs.getDefaultCountry(mActivity);
                    }
                    // Writes into the shared savedState bundle, so this login account key also
                    // stays in it for any later jump that reuses the bundle.
                    savedState.putString("_quc_subpage_auto_login_account", mView.getPhoneNumber());
                    mView.jumpToLoginPage(savedState);
                }
            }
        }, 2, ltype, 201013, content);
    }


    private void showSmsCaptcha(CountryInfo country, String phone) {
        Bundle bundle = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.REGISTER, country, phone);
        // Same arguments as the verify view, plus a mode marking the captcha as part of SMS
        // registration.
        bundle.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.REGISTERSMS.name());
        mView.showCaptchaView(bundle);
    }

    private void showVerifyCaptcha(CountryInfo country, String phone) {
        Bundle bundle = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.REGISTER, country, phone);
        mView.showVerifyView(bundle);
    }

    /**
     * Each branch first clears isSending and hides the loading dialog, then decides which view or
     * message follows.
     */
    private final SmsSendCallback smsCallback = new SmsSendCallback() {

        @Override
        public void onCaptchaRequired() {
            isSending = false;
            hideLoading();
            showSmsCaptcha(countryInfo, mView.getPhoneNumber());
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSmsSendError(int errorType, int errorCode, String errorMsg) {
            isSending = false;
            hideLoading();
            handleSmsError(errorType, errorCode, errorMsg);
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("error", "onSmsCodeError : errorcode=" + errorCode +
                    ",errorType=" + errorType + ",errorMsg=" + errorMsg);
            TraceReporter rp = TraceReporter.getInstance();
            rp.reportWithExtras("mobileRegister_getSmsFail_jk", extras);
        }

        @Override
        public void onSmsSendSuccess(SmsResult result) {
            isSending = false;
            hideLoading();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // Stored so that a resend to the same full number can pass the token back to the
            // client.
            smsToken = result.vt;
            // Moves on to code entry once the SMS has gone out.
            showVerifyCaptcha(countryInfo, mView.getPhoneNumber());
            TraceReporter rp = TraceReporter.getInstance();
            rp.report("mobileRegister_getSmsSuccess_jk");
        }

        @Override
        public void onAuthRequired() {
            isSending = false;
            hideLoading();
            // Opens the SMS captcha view like onCaptchaRequired, but shows no message.
            showSmsCaptcha(countryInfo, mView.getPhoneNumber());
        }
    };

    private final TimeoutDialog.OnTimeoutListener dialogCallback = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag on timeout lets the user start a new send even if no SMS callback
            // has arrived.
            isSending = false;
            dialog.dismiss();
        }
    };
}
