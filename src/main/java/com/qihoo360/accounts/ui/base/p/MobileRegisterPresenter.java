/*
 * Drives registration of a phone account by SMS code, with a choice of text or voice delivery.
 * onCreate reads the phone, country, captcha tokens and callback from the launch bundle, then
 * starts the code-filling observer and the countdown. onResume wires the view's send and register
 * buttons: sending goes through SmsCaptchaSender into mListener, while registering first runs a
 * weak-password check and only on its success calls RegisterManager, which reports to
 * mRegisterListener. Each request has its own pending flag that blocks repeat taps and is cleared
 * by every callback of its listener and by the timeout of its loading dialog.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.account.request.PasswordChecker;
import app.account.request.RegisterManager;
import app.account.request.SmsCaptchaSender;
import app.account.request.callback.WeakPasswordListener;
import app.account.request.callback.AccountListener;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.SmsResult;
import app.qos.TraceReporter;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.cache.AccountEntry;
import com.qihoo360.accounts.ui.base.cache.AccountListCache;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogButtonListener;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.helper.SmsCodeObserver;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.MobileRegisterSmsView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import java.util.HashMap;

/**
 * mView and mActivity are inherited from BasePresenter, and mView is dereferenced without a null
 * check in onResume, startSmsCountDownAndFill and doRealRegister.
 */
public class MobileRegisterPresenter extends BasePresenter<MobileRegisterSmsView> {
    private static final String TAG = "MobileRegister";
    /**
     * onActivityResult restarts the SMS observer and countdown only for this request code.
     */
    public static final int REQUEST_REGISTER = 11;
    /**
     * Kept after onCreate because handleRegError writes auto-login keys into this same bundle and
     * passes it on as the arguments of the login view.
     */
    private Bundle mJumpBundle;

    private Dialog mRegErrorDialog;
    /**
     * Built on the first send and reused, so later sends only change its voice flag.
     */
    private SmsCaptchaSender mDownSmsLoginSendSmsCode;
    private RegisterManager mRegister;
    private String mHeadType;
    private String mUserInfoFields;
    /**
     * Optional external hook; it stays null when the bundle lacks it or the stored value is not a
     * PageCallback. A true return from its methods stops the default handling in
     * mRegisterListener.
     */
    private PageCallback mAccountListener;

    // 发送短信验证码对话框
    private TimeoutDialog mSendSmsCodeDialog;
    private TimeoutDialog mRegistingDialog;
    // 用户手机号
    private String mPhone;
    private String mCountryCode;
    /**
     * Captcha tokens are used only when no mVt is held; see doCommandSendSmsCode.
     */
    private String mCaptchaUC;
    private String mCaptchaSC;
    /**
     * Replaced on every startSmsCountDownAndFill call, which unregisters the previous one first;
     * onDestroy unregisters the last one.
     */
    private SmsCodeObserver mInboxContentObserver;
    /**
     * Written only after a successful registration, with the phone and the country used.
     */
    private AccountListCache mPhoneLastLoginSaver;
    /**
     * Holds the code saved from an earlier login; onCreate uses it when the bundle carries no
     * country.
     */
    private SimpleStringCache mlastLoginCountrySaver;
    private CountryInfo mCountry;
    /**
     * 图文短信验证码
     */
    private String mVt = null;
    // 注册中
    private boolean mRegisterPending = false;
    /**
     * When true, the send button opens a text-or-voice choice instead of sending a text code
     * directly.
     */
    private boolean mVoiceConfig = false;

    /**
     * Set on every send attempt; it picks the success toast and is forwarded to the captcha view
     * as "key.need.voice".
     */
    private boolean mIsVoiceVerify = false;

    /**
     * Every outcome clears mSendSmsCodePending and closes the sending dialog before anything else,
     * so a later tap can send again.
     */
    private final SmsSendCallback mListener = new SmsSendCallback() {

        @Override
        public void onSmsSendError(int type, int errno, String errmsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Network failures only show a message; any other error first opens the captcha view
            // and then also goes through handleRegError.
            if (!ErrorMessages.isNetworkError(errno)) {
                startCaptchaVerifyFragment(mCountry, mPhone);
            }
            handleRegError(type, errno, errmsg);
        }

        @Override
        public void onSmsSendSuccess(SmsResult resultInfo) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            if (mIsVoiceVerify) {
                MessageHelper.getInstance().show(mActivity,
                        ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_voice_send_success));
            } else {
                MessageHelper.getInstance().show(mActivity,
                        ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            }
            // Saving vt makes the next send use send(account, mVt) instead of the captcha tokens.
            mVt = resultInfo.vt;
            startSmsCountDownAndFill();
        }

        @Override
        public void onCaptchaRequired() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            startCaptchaVerifyFragment(mCountry, mPhone);
        }

        @Override
        public void onAuthRequired() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            startCaptchaVerifyFragment(mCountry, mPhone);
        }
    };

    private final AccountListener mRegisterListener = new AccountListener() {
        @Override
        public void onSuccess(LoginResult result) {
            // The pending flag is cleared first so that every return path below leaves
            // registration retryable.
            mRegisterPending = false;
            // The result's account is replaced with the masked full number, country code plus
            // phone.
            result.account = MaskUtils.maskPhone(mCountryCode + mPhone);
            // 关闭对话框
            closeLoadingDialog();
            // Only the exact string "+86" saves "default_360"; every other code, including null,
            // saves "PhonePwd".
            if ("+86".equals(mCountryCode)) {
                new SecondStringCache(mActivity).save("default_360");
            } else {
                new SecondStringCache(mActivity).save("PhonePwd");
            }
            if (mPhoneLastLoginSaver != null) {
                mPhoneLastLoginSaver.save(new AccountEntry(mPhone, mCountry));
            }
            // 外部回调处理
            if (mAccountListener != null && mAccountListener.handleErrorResult(mActivity, result)) {
                // A callback that handles the result skips both finishWithData and the success
                // trace.
                return;
            }

            mActivity.finishWithData(result);
            TraceReporter.getInstance().report("mobileSms_submitSuccess_jk");
        }

        @Override
        public void onError(int type, int errno, String errmsg) {
            mRegisterPending = false;

            closeLoadingDialog();
            // The error toast is shown before the callback is asked, so it appears even when the
            // callback handles the error; a true return only skips the failure trace.
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, type, errno, errmsg));
            if (mAccountListener != null && mAccountListener.handleErrorCode(type, errno, errmsg)) {
                return;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            // For errno 5, type 2 and message "x" the extra reads "onSmsCodeError :
            // errorcode=5,errorType=2,errorMsg=x".
            hashMap.put("error", "onSmsCodeError : errorcode=" + errno + ",errorType=" + type + ",errorMsg=" + errmsg);
            TraceReporter.getInstance().reportWithExtras("mobileSms_submitFail_jk", hashMap);
        }

        // Only resets state and closes the dialog; no message is shown for this outcome.
        @Override
        public void onNeedCaptcha(int type, int errno, String errmsg) {
            mRegisterPending = false;
            closeLoadingDialog();
        }

        // Same reset as onNeedCaptcha, again without a message.
        @Override
        public void onNeedVerifyCode() {
            mRegisterPending = false;
            closeLoadingDialog();
        }
    };

    /**
     * Guards doCommandSendSmsCode against a second send while one is in flight.
     */
    private boolean mSendSmsCodePending = false;

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissSafely(mActivity, mSendSmsCodeDialog);
    }

    /**
     * Clears the flag when the sending dialog times out so the user can retry; the request itself
     * is not cancelled, and a late reply still runs mListener.
     */
    private final TimeoutDialog.OnTimeoutListener mSendSmsCodeTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }

    };

    /**
     * Registration counterpart of mSendSmsCodeTimeOutListener: it frees mRegisterPending without
     * cancelling the request.
     */
    private final TimeoutDialog.OnTimeoutListener mDialogTimeoutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mRegisterPending = false;
        }
    };

    /**
     * Closes the dialog shown by doRegister; called by every branch that ends a registration
     * attempt.
     */
    private final void closeLoadingDialog() {
        DialogUtils.dismissSafely(mActivity, mRegistingDialog);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The bundle must be non-null: a null one is swallowed by the catch below, but getString
        // at the next step would then throw.
        mJumpBundle = bundle;
        // Any exception, including a failed cast, leaves the callback null instead of stopping the
        // page.
        try {
            mAccountListener = (PageCallback) mJumpBundle
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
        // Empty or missing values fall back to "s" and to the default field list below.
        mHeadType = mJumpBundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mUserInfoFields = mJumpBundle.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        mPhoneLastLoginSaver = new AccountListCache(mActivity);
        mlastLoginCountrySaver = new SimpleStringCache(mActivity);
        mPhone = mJumpBundle.getString("key.sms.mobile", "");
        // Country priority: a parcelable from the bundle, then the code saved from the last login,
        // then the default from CountryPrefs.
        if (mJumpBundle.getParcelable("key.sms.country") != null) {
            mCountry = mJumpBundle.getParcelable("key.sms.country");
            mCountryCode = mCountry.getCountryCode();
        } else if (!TextUtils.isEmpty(mlastLoginCountrySaver.load())) {
            // Built from the saved string with a pattern of optional whitespace followed by 5 to
            // 15 digits, which validatePhone later checks the number against.
            mCountry = new CountryInfo("", mlastLoginCountrySaver.load(), "\\s*[0-9]{5,15}", "");
            mCountryCode = mCountry.getCountryCode();
        } else {
            mCountry = CountryPrefs.getDefaultCountry(mActivity);
            mCountryCode = mCountry.getCountryCode();
        }
        mVoiceConfig = mJumpBundle.getBoolean("qihoo_account_voice_code_enable", false);
        TextUtils.isEmpty(mlastLoginCountrySaver.load());
        mCaptchaUC = mJumpBundle.getString("key.sms.captcha_uc");
        mCaptchaSC = mJumpBundle.getString("key.sms.captcha_sc");
        mVt = mJumpBundle.getString("key.sms.vt");
        // The observer and the view's 120-second countdown start at creation, without a send from
        // this page.
        startSmsCountDownAndFill();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER) {
            startSmsCountDownAndFill();
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed and the SMS observer and countdown stopped before super.onDestroy, so
        // no callback fills a destroyed view.
        DialogUtils.dismissSafely(mSendSmsCodeDialog);
        DialogUtils.dismissSafely(mRegistingDialog);
        CountdownHelper.unregisterSmsObserver(mActivity, mInboxContentObserver);
        CountdownHelper.cancelCountdown();
        DialogUtils.dismissSafely(mRegErrorDialog);
        super.onDestroy();
    }

    /**
     * The voice flag is stored before the guards, so even a blocked attempt changes which toast
     * and captcha mode later callbacks use.
     */
    private void doCommandSendSmsCode(boolean isVoiceVerify) {
        mIsVoiceVerify = isVoiceVerify;
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (mSendSmsCodePending) {
            return;
        }
        if (mCountry == null) {
            return;
        }
        // An invalid number returns before the pending flag is set, so nothing needs undoing.
        if (!FormValidator.validatePhone(mActivity, mPhone, mCountryCode, mCountry.getPattern())) {
            return;
        }
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = DialogManager.getInstance().showDialog(mActivity,
                5, mSendSmsCodeTimeOutListener);
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity)
                    .setAccountConfig(AppConfig.getInstance()).setCondition("2").setSmsScene("2").setCallback(mListener)
                    .build();
        }
        mDownSmsLoginSendSmsCode.setVoiceEnable(mIsVoiceVerify);
        // The account is the country code joined directly to the phone, e.g. "+86" and "12345"
        // give "+8612345".
        String account = mCountry.getCountryCode() + mPhone;
        // A vt from a previous success or from the bundle takes priority over the captcha token
        // pair.
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(account, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(account, mCaptchaSC, mCaptchaUC);
        }
    }

    /**
     * Reads the password and code from the view again at call time rather than reusing the values
     * doRegister validated.
     */
    private void doRealRegister() {
        if (mRegister == null) {
            mRegister = new RegisterManager(mActivity, AppConfig.getInstance(), mRegisterListener);
        }
        if (mRegister != null) {
            mRegister.register(mCountryCode + mPhone, mView.getNewPassword(),
                    mView.getSmsCode(), mHeadType, mUserInfoFields);
        }
    }

    /**
     * Checks run in a fixed order (view, pending, country, phone, SMS code, password), and each
     * failure returns before any dialog or flag is set.
     */
    private void doRegister() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (mRegisterPending) {
            return;
        }
        if (mCountry == null) {
            return;
        }
        if (!FormValidator.validatePhone(mActivity, mPhone, mCountryCode, mCountry.getPattern())) {
            return;
        }
        String code = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, code)) {
            return;
        }
        String newPass = mView.getNewPassword();
        if (!PasswordValidator.validatePassword(mActivity, newPass)) {
            return;
        }
        // The flag and dialog are set before the asynchronous password check, so they span both
        // network steps until mRegisterListener or the check's onError resets them.
        mRegisterPending = true;
        mRegistingDialog = DialogManager.getInstance().showDialog(mActivity,
                2, mDialogTimeoutListener);

        // 1、检查密码
        PasswordChecker checkPwd = new PasswordChecker(mActivity, AppConfig.getInstance(), new WeakPasswordListener() {

            @Override
            public void onSuccess() {
                // 2、注册
                doRealRegister();
            }

            @Override
            public void onError(int type, int errno, String errmsg) {
                // A rejected password ends the attempt here, so mRegisterListener never runs for
                // it.
                mRegisterPending = false;
                closeLoadingDialog();
                MessageHelper.getInstance().show(mActivity,
                        ErrorMessages.getErrorMessage(mActivity, type, errno, errmsg));
            }
        });
        checkPwd.checkWeakPassword(mPhone, mView.getNewPassword());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions are installed on every resume, replacing any listeners set earlier.
        mView.setSendSmsListener(new ActionCallback() {

            @Override
            public void call() {
                if (mVoiceConfig) {
                    showTextVoiceChoose();
                } else {
                    doCommandSendSmsCode(false);
                }
                TraceReporter.getInstance().report("mobileSms_sendCode_button");
            }
        });
        mView.setRegisterAction(new ActionCallback() {

            @Override
            public void call() {
                doRegister();
                TraceReporter.getInstance().report("mobileSms_submit_button");
            }
        });
    }

    /**
     * Button index 0 dismisses and sends a voice code; index 1 only dismisses.
     */
    private void showVoiceConfirm() {
        DialogHelper.getInstance().showCustomDialog(mActivity,
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_voice_title),
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_voice_content),
                new DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                doCommandSendSmsCode(true);
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                        }
                    }
                },
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_voice_right),
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_voice_left));
    }

    /**
     * Index 0 sends a text code; index 1 opens showVoiceConfirm, so a voice code needs two
     * confirmations.
     */
    private void showTextVoiceChoose() {
        DialogHelper.getInstance().showCustomDialog(mActivity,
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_sms_voice_title),
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_sms_voice_content),
                new DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        switch (which) {
                            case 1:
                                dialog.dismiss();
                                showVoiceConfirm();
                                break;
                            case 0:
                                dialog.dismiss();
                                doCommandSendSmsCode(false);
                                break;
                        }
                    }
                },
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_sms_voice_right),
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_sms_voice_left));
    }

    /**
     * The message is the first string, then the phone tinted over its full length with the view's
     * account colour, then two trailing strings.
     */
    private CharSequence getRegisterExistErrorMessage(String phone) {
        SpannableString spanPhone = new SpannableString(phone);
        spanPhone.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(ResourceUtils.getString(mActivity,
                R.string.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
        spanBuilder.append(spanPhone);
        spanBuilder.append(ResourceUtils.getString(mActivity,
                R.string.qihoo_accounts_dialog_error_reg_message_default_last));
        spanBuilder.append(ResourceUtils.getString(mActivity,
                R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return spanBuilder;
    }

    private final void handleRegError(int type, int errno, String errmsg) {
        // Only errno 1106 gets the dialog built by getRegisterExistErrorMessage; every other error
        // falls through to the callback and a toast.
        if (errno == 1106) {
            CharSequence message = getRegisterExistErrorMessage(mCountryCode + mPhone);
            mRegErrorDialog = DialogHelper.getInstance().showConfirmDialog(mActivity,
                    new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // Cancel and close only dismiss; OK dismisses and switches to the SMS
                            // login view.
                            if (which == R.id.qihoo_accounts_dialog_cancel
                                    || which == R.id.qihoo_accounts_dialog_close) {
                                dialog.dismiss();
                            } else if (which == R.id.qihoo_accounts_dialog_ok) {
                                DialogUtils.dismissSafely(mActivity, mRegErrorDialog);
                                // Falls back to the default country so the login view always
                                // receives a non-null country.
                                if (mCountry == null) {
                                    mCountry = CountryPrefs.getDefaultCountry(mActivity);
                                }
                                // The auto-login keys go into the shared jump bundle, so the login
                                // view starts with this phone and country filled in.
                                mJumpBundle.putString("_quc_subpage_auto_login_account", mPhone);
                                mJumpBundle.putParcelable("_quc_subpage_auto_login_country", mCountry);
                                mJumpBundle.putBoolean("_quc_subpage_auto_login", true);
                                showView("qihoo_account_sms_phone_login_view",
                                        mJumpBundle, true);
                            }
                        }
                    }, 2,
                    type, 201013, message);
        } else {
            // Unlike mRegisterListener.onError, the callback's return value is ignored and the
            // toast is shown anyway.
            if (mAccountListener != null) {
                mAccountListener.handleErrorCode(type, errno, errmsg);
            }
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, type, errno, errmsg));
        }
    }

    /**
     * The captcha view gets the register scene, the voice flag of the current attempt and the
     * REGISTERSMS mode name.
     */
    private void startCaptchaVerifyFragment(CountryInfo country, String mobile) {
        Bundle fb = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.REGISTER, country, mobile);
        fb.putBoolean("key.source.verify", true);
        fb.putBoolean("key.need.voice", mIsVoiceVerify);
        fb.putString("qihoo_account_verify_mode",
                CaptchaVerifyPresenter.VerifyMode.REGISTERSMS.name());
        mView.showCaptchaView(fb);
    }

    /**
     * Unregistering first means repeated calls from onCreate, a send success or an activity result
     * never leave two observers active.
     */
    private void startSmsCountDownAndFill() {
        // 注销原来的监听
        CountdownHelper.unregisterSmsObserver(mActivity, mInboxContentObserver);
        // 监听打开
        mInboxContentObserver = CountdownHelper.registerSmsObserver(mActivity, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String code) {
                // The observer can fire after the view is detached, so a null view is skipped.
                if (mView != null) {
                    mView.fillSmsCodeET(code);
                }
            }
        });
        mView.showSendSmsCountDown120s();
    }

    /**
     * MobileRegisterPresenter的参数
     *
     * @param isFromEmail true 从Email跳转过来
     * @return 参数 Bundle
     */
    public static Bundle generateArgs(boolean isFromEmail) {
        final Bundle args = new Bundle();
        args.putBoolean("qihoo_account_register_sms_from_email", isFromEmail);
        return args;
    }

}
