/*
 * Runs a page that shows an image captcha and then requests an SMS or email verification code for
 * login, password recovery, registration or completing account info, before handing the resulting
 * token to the next verification view. onCreate reads the page arguments and starts a captcha
 * fetch. onResume attaches the send action, which picks a send method by verifyMode. Each send
 * method checks the input and any shown captcha, sets requesting, shows a loading dialog and fires
 * a request. Callbacks clear that state and either forward to the verify view or load a new
 * captcha. The password-recovery SMS path first runs checkAccount and sends only from its success
 * callback, through sendSmsCodeTo.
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

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.VerifyView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.CaptchaManager;
import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.CaptchaData;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter bound to a VerifyView. mView and mActivity are used but not declared here, and several
 * paths return early when they are null.
 */
public class CaptchaVerifyPresenter extends BasePresenter<VerifyView> {

    /**
     * Stops a second send while one is pending. Each send method sets it before firing its
     * request, and the callbacks and both timeout listeners clear it.
     */
    private boolean requesting = false;
    /**
     * Timeout dialog shown while a send is pending. dismissLoading closes it, and onDestroy
     * dismisses it as well.
     */
    private TimeoutDialog loadingDialog;

    /**
     * Argument bundle from onCreate. The email and complete-info SMS callbacks write the token and
     * captcha values into it and pass it on, so those paths need it to be non-null.
     */
    private Bundle savedState;

    /**
     * 短信验证码发送请求
     */
    private SmsCaptchaSender smsRequest;
    /**
     * 邮件验证码发送请求
     */
    private EmailCodeSender emailRequest;
    /**
     * Token from a successful send. When it is held, later sends use it in place of the captcha
     * pair. Every send method except sendLoginSmsCode sets it back to null when the phone or email
     * differs from the last one used.
     */
    private String verifyToken = null;
    /**
     * Default pattern of optional whitespace followed by 5 to 15 digits. onCreate replaces it with
     * the pattern of the chosen country.
     */
    private String phonePattern = "\\s*[0-9]{5,15}";
    /**
     * Last captcha loaded. While it is non-null, the typed text must pass validation, and its sc
     * value goes out with the typed text. It is null until the first image decodes.
     */
    private CaptchaData captchaResult = null;
    /**
     * Set while a captcha fetch is running, so that repeated refreshes do not start overlapping
     * fetches.
     */
    private boolean captchaLoading = false;
    private Dialog progressDialog;
    /**
     * Scene from the arguments. smsSendCallback uses it to pick which argument set to build for
     * the next view.
     */
    private VerifyScene fromTag = VerifyScene.LOGIN;

    // 填进去的参数
    private String mobile = "";
    /**
     * Falls back to CountryPrefs' default when the arguments carry no country.
     */
    private CountryInfo country;
    // 填进去的参数 -- 国别区号
    private String countryCode = "";
    /**
     * Full number (country code plus mobile) of the last SMS send. It is compared with the next
     * number to decide whether to drop verifyToken.
     */
    private String lastPhone;
    // 通过前一个页面传来的信息
    private String platformName = "";
    /**
     * These two fields and platformName are forwarded to the next view only when fromTag is
     * COMPLETE_INFO.
     */
    private String accessToken = "";
    private String openId = "";
    private String email = "";
    /**
     * Compared with email ignoring case, so changing only the letter case keeps the current token.
     */
    private String lastEmail = "";

    // 决定发送哪种验证码
    private VerifyMode verifyMode = VerifyMode.LOGINSMS;

    /**
     * All reads run in one try block. A null bundle or a failing read stops reading at that point,
     * leaves the later fields at their defaults and only prints the stack trace. The captcha fetch
     * and the page-start trace still run afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        try {
            fromTag = (VerifyScene) savedState.getSerializable("key.from_tag");
            mobile = savedState.getString("key.sms.mobile", "");
            email = savedState.getString("key.email", "");
            platformName = savedState.getString("key.complete.user_info.platform_name");
            accessToken = savedState.getString("key.complete.user_info.access_token");
            openId = savedState.getString("key.complete.user_info.open_id");
            country = savedState.getParcelable("key.sms.country");
            // The default country is looked up through the activity, so countryCode and
            // phonePattern below come from a country object.
            if (this.country == null) {
                this.country = CountryPrefs.getDefaultCountry(this.mActivity);
            }
            this.countryCode = country.getCountryCode();
            this.phonePattern = country.getPattern();
            // The mode is stored as an enum name. A missing key yields LOGINSMS. An unknown name
            // makes valueOf throw, the catch absorbs it, and verifyMode keeps its LOGINSMS
            // default.
            this.verifyMode = VerifyMode.valueOf(savedState.getString("qihoo_account_verify_mode", VerifyMode.LOGINSMS.name()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asynchronous. captchaResult stays null until captchaCallback delivers an image that
        // showCaptcha can decode.
        loadCaptcha();
        TraceReporter.getInstance().onPageStart("pic_captcha_page");
    }

    /**
     * Closes both dialogs before the base teardown. The page-end trace pairs with the page-start
     * trace in onCreate.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(loadingDialog);
        DialogUtils.dismissSafely(progressDialog);
        super.onDestroy();
        TraceReporter.getInstance().onPageEnd("pic_captcha_page");
    }

    /**
     * Reattaches the send action on every resume while a view is bound. verifyMode is read when
     * the action fires, not when the listener is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mView == null) {
            return;
        }

        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                switch (verifyMode) {
                    case LOGINSMS:
                        sendLoginSmsCode();
                        break;
                    // In LOGINEMAIL mode the send action does nothing.
                    case LOGINEMAIL:
                        break;
                    case FINDPASSMS:
                        sendFindPasswordSmsCode();
                        break;
                    case FINDPASEMAIL:
                        sendFindPasswordEmailCode();
                        break;
                    case REGISTEREMAIL:
                        sendRegisterEmailCode();
                        break;
                    case REGISTERSMS:
                        sendRegisterSmsCode();
                        break;
                    case COMPLETESMS:
                        sendCompleteSmsCode();
                        break;
                    case COMPLETEEMAIL:
                        sendCompleteEmailCode();
                        break;
                    default:
                        sendLoginSmsCode();
                        break;
                }
            }
        });
    }

    /**
     * Sends an email code for completing account info. It builds a new sender on every call, with
     * condition "0", and reports to emailCallback. It shows dialog type 4, the same type as the
     * complete-info SMS path.
     */
    private void sendCompleteEmailCode() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null || requesting) {
            return;
        }

        if (!FormValidator.validateEmail(mActivity, email)) {
            return;
        }
        // Both values stay empty when no captcha is loaded. Here serverCode is taken whenever a
        // captcha exists, even if nothing was typed.
        String code = "";
        String serverCode = "";
        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        if (captchaResult != null) {
            serverCode = captchaResult.sc;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }
        requesting = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 4, smsDismissListener);

        EmailCodeSender.EmailCodeSenderBuilder builder = new EmailCodeSender.EmailCodeSenderBuilder(mActivity);
        builder.setAccountConfig(AppConfig.getInstance());
        builder.setApiMethod("CommonAccount.sendCodeByEmail");
        builder.setCondition("0");
        builder.setCallback(emailCallback);
        EmailCodeSender emsRequest = builder.build();
        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            verifyToken = null;
        }
        // With a token, both captcha slots are null. Without one, the server code and typed text
        // are sent and the token slot is null.
        if (verifyToken != null) {
            emsRequest.sendCode(email, null, null, null, null, verifyToken);
        } else {
            emsRequest.sendCode(email, null, null, serverCode, code, null);
        }
    }

    /**
     * Sends an SMS code for completing account info, with scene "12" and condition "0". The sender
     * is a new local object that reports to smsVerifyCallback, and the shared smsRequest field is
     * left untouched.
     */
    private void sendCompleteSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null || requesting) {
            return;
        }

        if (!FormValidator.validatePhone(mActivity, mobile, countryCode, country.getPattern())) {
            return;
        }

        String code = "";
        String serverCode = "";
        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        if (captchaResult != null) {
            serverCode = captchaResult.sc;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }
        requesting = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 4, smsDismissListener);

        SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
        builder.setAccountConfig(AppConfig.getInstance());
        builder.setSmsScene("12");
        builder.setCondition("0");
        builder.setCallback(smsVerifyCallback);
        SmsCaptchaSender smsRequest = builder.build();
        // The country code is prefixed without a separator: code "1" and mobile "12345" give
        // "112345".
        String sendPhone = countryCode + mobile;
        // isEmpty covers the first send, when lastPhone is still null, so the token is dropped
        // then too.
        if (TextUtils.isEmpty(lastPhone) || !sendPhone.equals(lastPhone)) {
            lastPhone = sendPhone;
            verifyToken = null;
        }
        // A single call carries the captcha pair and the token together. The token may be null.
        smsRequest.send(sendPhone, serverCode, code, verifyToken);
    }

    /**
     * Email send for password recovery. The sender is built once and cached in emailRequest, a
     * field it shares with sendRegisterEmailCode. Its condition and callback are therefore fixed
     * by whichever of the two builds it first: "1" here, "2" there.
     */
    private void sendFindPasswordEmailCode() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (requesting) {
            return;
        }

        if (mView == null) {
            return;
        }

        if (!FormValidator.validateEmail(mActivity, email)) {
            return;
        }

        String code = "";
        String serverCode = "";
        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        // The server code is taken only when text was typed. An empty entry leaves both values
        // empty before validation runs.
        if (captchaResult != null && !TextUtils.isEmpty(code)) {
            serverCode = captchaResult.sc;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }
        requesting = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5, emailDismissListener);
        if (emailRequest == null) {
            EmailCodeSender.EmailCodeSenderBuilder builder = new EmailCodeSender.EmailCodeSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("1");
            builder.setCallback(emailCallback);
            emailRequest = builder.build();
        }
        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            verifyToken = null;
        }
        if (verifyToken != null) {
            emailRequest.sendCode(email, null, null, null, null, verifyToken);
        } else {
            emailRequest.sendCode(email, null, null, serverCode, code, null);
        }
    }

    /**
     * Password-recovery SMS does not send directly. After the checks, it passes the full number to
     * checkAccount. Only checkAccount's success callback calls sendSmsCodeTo, which reads the
     * captcha again and sends.
     */
    private void sendFindPasswordSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (requesting) {
            return;
        }

        if (mView == null) {
            return;
        }

        if (!FormValidator.validatePhone(mActivity, mobile, countryCode, phonePattern)) {
            return;
        }

        String code = "";
        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }
        requesting = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5, smsDismissListener);
        // requesting stays true across both requests. It is cleared later by checkAccount's error
        // path or by smsSendCallback.
        checkAccount(countryCode + mobile);

    }

    /**
     * 登录短信验证
     */
    private void sendLoginSmsCode() {
        // Login SMS send. On first use it builds the shared smsRequest with scene "0" and
        // condition "0", reporting to smsSendCallback. The register and password-recovery SMS
        // paths reuse that same cached sender.
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null || requesting) {
            return;
        }

        if (!FormValidator.validatePhone(mActivity, mobile, countryCode, phonePattern)) {
            return;
        }

        String code = "";
        String serverCode = "";
        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        if (captchaResult != null && !TextUtils.isEmpty(code)) {
            serverCode = captchaResult.sc;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }

        requesting = true;

        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5, smsDismissListener);
        if (smsRequest == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setCallback(smsSendCallback);
            smsRequest = builder.build();
        }

        String sendPhone = countryCode + mobile;

        // Uses the held token whenever there is one. Otherwise it sends the server code and the
        // typed text.
        if (verifyToken != null) {
            smsRequest.send(sendPhone, verifyToken);
        } else {
            smsRequest.send(sendPhone, serverCode, code);
        }
    }

    /**
     * Registration email send. If it is the first to build the shared emailRequest sender, it uses
     * condition "2". The checks and token handling match the password-recovery email path.
     */
    private void sendRegisterEmailCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (requesting) {
            return;
        }
        if (mView == null) {
            return;
        }
        if (!FormValidator.validateEmail(mActivity, email)) {
            return;
        }
        String code = "";
        String serverCode = "";
        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        if (captchaResult != null && !TextUtils.isEmpty(code)) {
            serverCode = captchaResult.sc;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }

        requesting = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5, emailDismissListener);
        if (emailRequest == null) {
            EmailCodeSender.EmailCodeSenderBuilder builder = new EmailCodeSender.EmailCodeSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("2");
            builder.setCallback(emailCallback);
            emailRequest = builder.build();
        }

        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            verifyToken = null;
        }
        if (verifyToken != null) {
            emailRequest.sendCode(email, null, null, null, null, verifyToken);
        } else {
            emailRequest.sendCode(email, null, null, serverCode, code, null);
        }
    }

    /**
     * Registration SMS send, with scene "2" and condition "2" on first build. Both dialog paths
     * use type 5.
     */
    private void sendRegisterSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (requesting) {
            return;
        }
        if (!FormValidator.validatePhone(mActivity, mobile, countryCode, phonePattern)) {
            return;
        }
        String code = "";
        String serverCode = "";
        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        if (captchaResult != null && !TextUtils.isEmpty(code)) {
            serverCode = captchaResult.sc;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }

        requesting = true;
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5, smsDismissListener);
        if (smsRequest == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCondition("2");
            builder.setSmsScene("2");
            builder.setCallback(smsSendCallback);
            smsRequest = builder.build();
        }

        String sendPhone = countryCode + mobile;

        // equals(null) is false, so the first send, with lastPhone still null, also clears the
        // token.
        if (!sendPhone.equals(lastPhone)) {
            lastPhone = sendPhone;
            verifyToken = null;
        }

        if (verifyToken != null) {
            smsRequest.send(sendPhone, verifyToken);
        } else {
            smsRequest.send(sendPhone, serverCode, code);
        }
    }

    /**
     * 获取验证码
     */
    private final void loadCaptcha() {
        // Allows one fetch at a time. captchaLoading is set here and cleared in both
        // captchaCallback branches, so a refresh pressed during a fetch is ignored. Each fetch
        // uses a new CaptchaManager.
        if (mActivity == null) {
            return;
        }
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;
        CaptchaManager captchaManager = new CaptchaManager(mActivity, AppConfig.getInstance(),
                captchaCallback);
        captchaManager.fetchCaptcha();
    }

    /**
     * 加载验证码的回调
     */
    private final CaptchaCallback captchaCallback = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaData result) {
            // The flag is cleared before the image is shown, so its refresh action can start
            // another fetch at once.
            captchaLoading = false;
            showCaptcha(result);
        }

        @Override
        public void onCaptchaError(int code) {
            // On error, captchaResult keeps its previous value, so an earlier captcha is still
            // checked on send.
            captchaLoading = false;
            showNetworkError(code);
        }
    };

    /**
     * 根据flag设置参数
     *
     * @param flag    来源
     * @param country 国家信息
     * @param mobile  手机号
     * @return 参数
     */
    public static Bundle buildSmsArgs(VerifyScene flag, CountryInfo country, String mobile) {
        // Writes the keys that onCreate reads. No verify mode key is set, so a page built only
        // from these arguments runs in LOGINSMS mode.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", flag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        return bundle;
    }

    /**
     * Adds the three complete-info values that onCreate reads back. As with buildSmsArgs, the
     * caller must add a verify mode key for any mode other than LOGINSMS.
     */
    public static Bundle buildCompleteArgs(VerifyScene flag, CountryInfo country, String mobile, String platformName, String accessToken, String openId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", flag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.complete.user_info.platform_name", platformName);
        bundle.putString("key.complete.user_info.access_token", accessToken);
        bundle.putString("key.complete.user_info.open_id", openId);

        return bundle;
    }

    /**
     * Second step of password recovery, called from checkAccount with the already prefixed number.
     * On first build it creates the shared sender with scene "1" and condition "1".
     */
    private final void sendSmsCodeTo(String mobile) {
        if (mView == null) {
            return;
        }

        String code = "";
        String serverCode = "";

        if (captchaResult != null) {
            code = mView.getCaptcha();
        }
        if (captchaResult != null && !TextUtils.isEmpty(code)) {
            serverCode = captchaResult.sc;
        }
        if (captchaResult != null && !CodeValidator.validateImageCaptcha(mActivity, code)) {
            return;
        }

        if (smsRequest == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setSmsScene("1");
            builder.setCondition("1");
            builder.setCallback(smsSendCallback);
            smsRequest = builder.build();
        }

        // The argument is already the full number, so it compares in the same form that the other
        // SMS paths store in lastPhone.
        if (!mobile.equals(lastPhone)) {
            lastPhone = mobile;
            verifyToken = null;
        }

        if (verifyToken != null) {
            smsRequest.send(mobile, verifyToken);
        } else {
            smsRequest.send(mobile, serverCode, code);
        }
    }

    /**
     * Carries only the scene and address. onCreate then falls back to the default country and the
     * LOGINSMS mode.
     */
    public static Bundle buildEmailArgs(VerifyScene flag, String email) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", flag);
        bundle.putString("key.email", email);
        return bundle;
    }

    /**
     * Decodes the image bytes at full size in ARGB_8888 and marks the bitmap as high density
     * before handing it to the view. The view's refresh action fetches a new captcha and reports a
     * trace event.
     */
    private final void showCaptcha(CaptchaData data) {
        // The data is stored before decoding and cleared again if decoding fails, so sends do not
        // require a typed captcha when no image was shown.
        captchaResult = data;
        byte[] bitmapArray = data.image;
        try {
            final BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o2.inSampleSize = 1;

            // decodeByteArray returns null for bytes it cannot decode. The setDensity call then
            // throws, and the catch clears captchaResult. A null image array or an unbound view
            // ends the same way.
            Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length, o2);
            b.setDensity(DisplayMetrics.DENSITY_HIGH);

            mView.showCaptcha(b, new ActionCallback() {

                @Override
                public void call() {
                    loadCaptcha();
                    TraceReporter.getInstance().report("picCaptcha_refreshCaptcha_button");
                }
            });
        } catch (Throwable e) {
            captchaResult = null;
        }
    }

    /**
     * 下面是发送短信请求时的回调函数
     */
    private final TimeoutDialog.OnTimeoutListener smsDismissListener = new TimeoutDialog.OnTimeoutListener() {

        // Clears the flag and closes the dialog on timeout. The pending request itself is not
        // cancelled here.
        @Override
        public void onTimeout(Dialog d) {
            requesting = false;
            d.dismiss();
        }
    };

    /**
     * Handles results from the cached smsRequest sender, which the login, registration and
     * password-recovery SMS paths all use.
     */
    private final SmsSendCallback smsSendCallback = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult response) {
            if (mView == null) {
                return;
            }
            requesting = false;

            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // Keeps the token, so a resend to the same number can skip the captcha pair.
            verifyToken = response.vt;
            String refCaptcha = "";
            String refCode = "";

            // Reads the captcha pair again for the next view. The server code is included only
            // when text was typed, as in the send methods.
            if (captchaResult != null) {
                refCaptcha = mView.getCaptcha();
            }
            if (captchaResult != null && !TextUtils.isEmpty(refCaptcha)) {
                refCode = captchaResult.sc;
            }
            Bundle toSmsVerifyArgs;
            // LOGIN and every scene other than COMPLETE_INFO get the same six arguments.
            // COMPLETE_INFO also passes the platform name, access token and open id.
            if (VerifyScene.LOGIN.equals(fromTag)) {
                toSmsVerifyArgs = SmsVerifyPresenter.createArguments(fromTag, country, mobile, verifyToken, refCaptcha, refCode);
            } else if (VerifyScene.COMPLETE_INFO.equals(fromTag)) {
                toSmsVerifyArgs = SmsVerifyPresenter.createArguments(fromTag, country, mobile, verifyToken, refCaptcha, refCode, platformName, accessToken, openId);
            } else {
                toSmsVerifyArgs = SmsVerifyPresenter.createArguments(fromTag, country, mobile, verifyToken, refCaptcha, refCode);
            }

            // When a bundle exists, the new values are merged into it, which keeps keys such as
            // the verify mode. Otherwise only the new arguments go to the view.
            if (savedState != null) {
                savedState.putAll(toSmsVerifyArgs);
                mView.showVerifyView(savedState);
            } else {
                mView.showVerifyView(toSmsVerifyArgs);
            }
            // Once cleared, the send methods skip the captcha check and send empty captcha values
            // until a new image loads.
            captchaResult = null;

            dismissLoading();
        }

        @Override
        public void onAuthRequired() {
            requesting = false;
            dismissLoading();

            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            loadCaptcha();
        }

        @Override
        public void onCaptchaRequired() {
            requesting = false;
            dismissLoading();
            loadCaptcha();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        // Fetches a new captcha unless ErrorMessages treats the code as a network error.
        // showVerifyError then either returns a result to the caller or shows a message and goes
        // back.
        @Override
        public void onSmsSendError(int errorType, int errorCode, String errorMsg) {
            requesting = false;
            dismissLoading();
            if (!ErrorMessages.isNetworkError(errorCode)) {
                loadCaptcha();
            }
            showVerifyError(errorType, errorCode, errorMsg);
        }
    };

    /**
     * 发送邮件验证码的回调
     */
    private final EmailCodeSender.EmailCodeCallback emailCallback = new EmailCodeSender.EmailCodeCallback() {

        // Handles results from every email sender in this presenter.
        @Override
        public void onSuccess(VtResponse result) {
            requesting = false;

            dismissLoading();

            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            verifyToken = result.verifyToken;
            String refCaptcha = "";
            String refCode = "";
            if (captchaResult != null) {
                refCaptcha = mView.getCaptcha();
            }
            if (captchaResult != null && !TextUtils.isEmpty(refCaptcha)) {
                refCode = captchaResult.sc;
            }
            // Stores the email token and captcha pair under the same keys the SMS path uses, then
            // passes the whole argument bundle on. captchaResult is not cleared here.
            savedState.putString("key.sms.captcha_uc", refCaptcha);
            savedState.putString("key.sms.captcha_sc", refCode);
            savedState.putString("key.sms.vt", verifyToken);
            mView.showVerifyView(savedState);
        }

        @Override
        public void onAuthRequired() {
            requesting = false;

            dismissLoading();

            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            loadCaptcha();
        }

        @Override
        public void onCaptchaRequired() {
            requesting = false;

            dismissLoading();

            loadCaptcha();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        // Errors go straight to showVerifyError, which leaves the page with or without a result.
        @Override
        public void onError(int errorType, int errorCode, String errorMsg) {
            requesting = false;

            showVerifyError(errorType, errorCode, errorMsg);
        }
    };

    /**
     * On timeout this clears requesting and dismisses the dialog, so sending is unlocked.
     */
    private final TimeoutDialog.OnTimeoutListener emailDismissListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog d) {
            requesting = false;
            d.dismiss();
        }
    };

    /**
     * Used only by the complete-info SMS path. Unlike smsSendCallback, a send error shows its
     * message and leaves the page without loading a new captcha.
     */
    private final SmsSendCallback smsVerifyCallback = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult response) {
            requesting = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            verifyToken = response.vt;

            captchaResult = null;
            // The new token is added to the page arguments before they are passed on.
            savedState.putString("key.sms.vt", verifyToken);
            mView.showVerifyView(savedState);
        }

        @Override
        public void onAuthRequired() {
            requesting = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            loadCaptcha();
        }

        @Override
        public void onSmsSendError(int errorType, int errorCode,
                            String errorMsg) {
            requesting = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            mActivity.goBack();
        }

        @Override
        public void onCaptchaRequired() {
            requesting = false;
            dismissLoading();
            loadCaptcha();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * For codes 1660 and 1105, the server message is replaced by the find-password phone hint
     * before ErrorMessages formats it. For example, code 1105 with any server text shows the hint.
     * Other codes keep the server message.
     */
    private final void showErrorWithPhoneHint(int errorType, int errorCode, String errorMsg) {
        String errMsgFinal;
        if (errorCode == 1660 || errorCode == 1105) {
            errMsgFinal = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_valid_phone);
        } else {
            errMsgFinal = errorMsg;
        }

        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errMsgFinal));
    }

    /**
     * Target and title from an error detail object. optString yields empty strings for missing
     * keys, and a null object leaves both fields null.
     */
    class ErrorDetail {
        private String jumpTo;
        private String title;

        public void parse(JSONObject o) {
            if (o != null) {
                jumpTo = o.optString("jump_to");
                title = o.optString("title");
            }
        }
    }

    /**
     * Produced by the parser in checkAccount, which is what lets its error callback cast the
     * response. errorDetail is always created, even when the JSON has no errdetail object.
     */
    class ErrorDetailResponse extends RpcResponse {
        ErrorDetail errorDetail;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            errorDetail = new ErrorDetail();
            errorDetail.parse(json.optJSONObject("errdetail"));
        }
    }

    /**
     * Uses the fixed error type 10002 with an empty message, so ErrorMessages picks the text from
     * the code alone.
     */
    private final void showNetworkError(int code) {
        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, 10002, code, ""));
    }

    /**
     * 检查注册状态
     *
     * @param account 账号
     */
    private final void checkAccount(final String account) {
        // Checks the account on the server before any SMS is sent. Success goes on to
        // sendSmsCodeTo with the same account string. Errors clear requesting and close the
        // dialog.
        final RpcRequest r = new RpcRequest(mActivity, AppConfig.getInstance(),
                new RpcCallback() {

                    @Override
                    public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponse response) {
                        requesting = false;
                        dismissLoading();
                        // Code 1040503 opens the web view page, with the detail's title and target
                        // URL added to the argument bundle. Every other code goes through
                        // showErrorWithPhoneHint.
                        if (errorCode == 1040503) {
                            ErrorDetailResponse r = (ErrorDetailResponse) response;
                            savedState.putString("title", r.errorDetail.title);
                            savedState.putString("url", r.errorDetail.jumpTo);
                            showView("qihoo_account_web_view", savedState);
                        } else {
                            showErrorWithPhoneHint(errorType, errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onRpcSuccess(RpcResponse response) {
                        sendSmsCodeTo(account);
                    }
                });
        // Double-brace initialisation creates an anonymous HashMap subclass. The account is
        // trimmed only for this request; sendSmsCodeTo receives the untrimmed string.
        final Map<String, String> args = new HashMap<String, String>() {
            {
                put("account", account.trim());
            }
        };
        // Parses every response as ErrorDetailResponse, so both callbacks receive that type.
        RpcRequest.RpcResponseParser parser = new RpcRequest.RpcResponseParser() {

            @Override
            public RpcResponse parse(String data) {
                ErrorDetailResponse response = new ErrorDetailResponse();
                response.parse(data);
                return response;
            }
        };
        r.request("UserIntf.checkAccount", args, null, null, parser);

    }

    /**
     * Uses the activity-aware dismiss, unlike onDestroy, which passes only the dialog.
     */
    private void dismissLoading() {
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    /**
     * Codes 1106 and 201 finish with RESULT_OK and an intent carrying the type, code and message
     * for the caller. Any other code shows the formatted message and goes back.
     */
    private final void showVerifyError(int errorType, int errorCode, String errorMsg) {
        if (errorCode == 1106 || errorCode == 201) {
            Intent intent = new Intent();
            intent.putExtra("errorType", errorType);
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("errorMessage", errorMsg);
            mActivity.goBackWithResult(Activity.RESULT_OK, intent);
        } else {
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            mActivity.goBack();
        }
    }

    /**
     * Stored in the page arguments by name and read back with valueOf. Renaming a constant makes
     * older arguments fall back to LOGINSMS through the catch in onCreate.
     */
    public enum VerifyMode {LOGINSMS, LOGINEMAIL, FINDPASSMS, FINDPASEMAIL, REGISTERSMS, REGISTEREMAIL, COMPLETESMS, COMPLETEEMAIL}
}
