/*
 * Drives a page where the user enters an SMS code for a given phone number and then either logs in
 * by phone or, in the COMPLETE_INFO scene, completes a third-party login through the oauthLoginNew
 * RPC. onCreate reads the scene, number, country, verification token and optional captcha and
 * platform values from the bundle that createArguments builds, then starts the SMS observer and
 * countdown. onResume wires the view's send and login buttons to sendSmsCaptcha, submitLogin or
 * submitOauthLogin. Sends report to captchaSendCallback, which stores a fresh vt; logins report to
 * loginCallback or rpcCallback, whose success paths pass the LoginResult to a shared
 * SecCheckDialogHandler. The flags captchaSending, loading and oauthLoading block a repeated
 * submit while a request or its dialog is pending.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.AccountHistory;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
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
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.SmsLoginView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.LoginManager;
import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;
import app.account.request.callback.LoginCallback;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements SecCheckDialogHandler.ViewCallback so the handler created after a successful login
 * can call back into this presenter, whose view is an SmsLoginView.
 */
public class SmsVerifyPresenter extends BasePresenter<SmsLoginView> implements SecCheckDialogHandler.ViewCallback {

    /**
     * Set when a send starts and cleared by any of the four send callbacks or by the send dialog's
     * timeout; sendSmsCaptcha returns early while it is true.
     */
    private boolean captchaSending = false;
    /**
     * Verification token from the arguments, replaced after each successful send; when non-empty
     * it is used for sending instead of the captcha pair and is added to the oauth request.
     */
    private String verifyToken = null;
    /**
     * Guards submitLogin; set by showLoading and cleared by closeLoading, the loading timeout, and
     * every loginCallback method except the empty onNeedActivateEmail.
     */
    private boolean loading = false;
    /**
     * Shared by both login flows, because showOauthLoading also assigns it, so
     * dismissLoadingDialog closes whichever dialog was shown last.
     */
    private TimeoutDialog loadingDialog = null;
    /**
     * Default pattern: optional leading whitespace, then 5 to 15 digits, so "12345678" (8 digits)
     * matches; onCreate replaces it with the country's pattern.
     */
    private String phonePattern = "\\s*[0-9]{5,15}";

    private SecCheckDialogHandler secCheckHandler;
    private SmsCaptchaSender captchaSender;
    private SmsCodeObserver smsCodeObserver;

    /**
     * Chooses what the login button does: COMPLETE_INFO goes to submitOauthLogin, any other scene
     * to submitLogin.
     */
    private VerifyScene fromTag = VerifyScene.LOGIN;
    private String mobile = "";
    private PageCallback pageCallback;
    private AccountListCache accountCache;

    /**
     * Image captcha values from the previous page, empty when absent; used for sending when there
     * is no vt, and always forwarded on phone login.
     */
    private String captchaUc = "";
    private String captchaSc = "";

    /**
     * These three request options are filled in onCreate, which falls back to defaults when the
     * bundle has no value.
     */
    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;
    /**
     * Number captured when the oauth request starts; rpcCallback uses it to build the account
     * label.
     */
    private String oauthPhone;
    private Bundle arguments;
    private CountryInfo country;
    private String platformName = "";
    private String accessToken = "";
    private String openId = "";
    private String countryCode = "";
    private boolean oauthLoading;


    /**
     * Builds the bundle that onCreate reads; in the LOGIN scene the platform name is set to "SMS",
     * which onSuccess later saves in SecondStringCache; in other scenes the key is absent and
     * onCreate reads null.
     */
    public static Bundle createArguments(VerifyScene fromTag, CountryInfo country,
            String mobile, String vt) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("key.from_tag", fromTag);
        arguments.putParcelable("key.sms.country", country);
        arguments.putString("key.sms.mobile", mobile);
        arguments.putString("key.sms.vt", vt);
        if (VerifyScene.LOGIN == fromTag) {
            arguments.putString("key.complete.user_info.platform_name", "SMS");
        }

        return arguments;
    }

    /**
     * Same as the first variant, plus the image captcha pair that sendSmsCaptcha uses when no vt
     * is present and that submitLogin forwards.
     */
    public static Bundle createArguments(VerifyScene fromTag, CountryInfo country,
            String mobile, String vt, String captchaUc, String captchaSc) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("key.from_tag", fromTag);
        arguments.putParcelable("key.sms.country", country);
        arguments.putString("key.sms.mobile", mobile);
        arguments.putString("key.sms.vt", vt);
        arguments.putString("key.sms.captcha_uc", captchaUc);
        arguments.putString("key.sms.captcha_sc", captchaSc);
        if (VerifyScene.LOGIN == fromTag) {
            arguments.putString("key.complete.user_info.platform_name", "SMS");
        }

        return arguments;
    }

    /**
     * Variant for third-party login: platform, access token and open id are stored whatever the
     * scene, and no captcha keys are written, so onCreate falls back to "".
     */
    public static Bundle createArguments(VerifyScene fromTag, CountryInfo country,
            String mobile, String vt, String platformName, String accessToken, String openId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("key.from_tag", fromTag);
        arguments.putParcelable("key.sms.country", country);
        arguments.putString("key.sms.mobile", mobile);
        arguments.putString("key.sms.vt", vt);
        arguments.putString("key.complete.user_info.platform_name", platformName);
        arguments.putString("key.complete.user_info.access_token", accessToken);
        arguments.putString("key.complete.user_info.open_id", openId);

        return arguments;
    }

    /**
     * Combines the captcha pair and the third-party fields in one bundle.
     */
    public static Bundle createArguments(VerifyScene fromTag, CountryInfo country,
            String mobile, String vt, String captchaUc, String captchaSc, String platformName, String accessToken, String openId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("key.from_tag", fromTag);
        arguments.putParcelable("key.sms.country", country);
        arguments.putString("key.sms.mobile", mobile);
        arguments.putString("key.sms.vt", vt);
        arguments.putString("key.sms.captcha_uc", captchaUc);
        arguments.putString("key.sms.captcha_sc", captchaSc);
        arguments.putString("key.complete.user_info.platform_name", platformName);
        arguments.putString("key.complete.user_info.access_token", accessToken);
        arguments.putString("key.complete.user_info.open_id", openId);

        return arguments;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The handler exists only after a login or oauth success has created it, so earlier
        // results are not forwarded.
        if (secCheckHandler != null) {
            secCheckHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceReporter.getInstance().onPageStart("sms_captcha_page");
        // The bundle given to onCreate serves as the page arguments, so the keys written by
        // createArguments are read from it.
        arguments = savedInstanceState;
        // A missing or wrongly typed callback leaves pageCallback null, and handleError and
        // onSuccess then fall back to their default handling.
        try {
            pageCallback = (PageCallback) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            pageCallback = null;
        }
        // Any exception here, such as a null bundle, silently skips the remaining reads, and
        // fields not yet assigned keep their initial values: scene LOGIN, empty mobile, default
        // phone pattern.
        try {
            fromTag = (VerifyScene) arguments.getSerializable("key.from_tag");


            mobile = arguments.getString("key.sms.mobile");
            captchaUc = arguments.getString("key.sms.captcha_uc", "");
            captchaSc = arguments.getString("key.sms.captcha_sc", "");
            verifyToken = arguments.getString("key.sms.vt");
            /*在绑定和登录的时候,需要传递的参数*/
            platformName = arguments.getString("key.complete.user_info.platform_name");
            accessToken = arguments.getString("key.complete.user_info.access_token");
            openId = arguments.getString("key.complete.user_info.open_id");
            /*手机的服务号获取*/
            country = arguments.getParcelable("key.sms.country");
            // The code is prefixed to the number in every request by plain concatenation, e.g.
            // code "86" and mobile "12345678" give "8612345678".
            if (country == null) {
                country = CountryPrefs.getDefaultCountry(mActivity);
            }
            countryCode = country.getCountryCode();
            phonePattern = country.getPattern();
        } catch (Exception ignored) {
        }
        /*在onCreate中将从包裹中提取的方法保存*/
        headIconSize = savedInstanceState != null ? savedInstanceState.getString("user_head_icon_size") : null;
        // An empty or missing value is treated like an absent one, so "s", "bool" and the default
        // field list are used.
        if (TextUtils.isEmpty(headIconSize)){
            headIconSize = "s";
        }
        loginSecType = savedInstanceState != null ? savedInstanceState.getString("user_login_sec_type") : null;
        if (TextUtils.isEmpty(loginSecType)){
            loginSecType = "bool";
        }
        userInfoFields = savedInstanceState != null ? savedInstanceState.getString("user_info_fields") : null;
        if (TextUtils.isEmpty(userInfoFields)){
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // Created here so onSuccess can record the number and country as a past account.
        accountCache = new AccountListCache(mActivity);
        // The countdown and the SMS observer start when the page opens, before any send from this
        // page.
        mView.showSendSmsCountDown120s();
        startSmsObserver();
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed and the observer and countdown released before
        // super.onDestroy.
        DialogUtils.dismissSafely(captchaDialog);
        DialogUtils.dismissSafely(loadingDialog);
        CountdownHelper.unregisterSmsObserver(mActivity, smsCodeObserver);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
        TraceReporter.getInstance().onPageEnd("sms_captcha_page");
    }

    @Override
    public void onError(int what, int code, String message, JSONObject extra) {
        // Routed through handleError so pageCallback can take the code before the default message
        // is shown.
        handleError(what, code, message, extra);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are set again on every resume, replacing the earlier ones on the view.
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCaptcha();
                TraceReporter.getInstance().report("smsCaptcha_refreshCaptcha_button");
            }
        });

        mView.setLoginListener(new ActionCallback() {
            @Override
            public void call() {
                if (VerifyScene.COMPLETE_INFO == fromTag){
                    // "0" makes submitOauthLogin validate the phone and code and include them in
                    // the request.
                    submitOauthLogin("0");
                }else {
                    submitLogin();
                }
            }
        });
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Records the number and country, the platform name and, when non-empty, the country code
        // before closing the dialog; a pageCallback that returns true handles the result,
        // otherwise the activity finishes with it.
        if (accountCache != null) {
            accountCache.save(new AccountEntry(mobile, country));
        }
        new SecondStringCache(mActivity).save(platformName);
        if (!TextUtils.isEmpty(countryCode)) {
            new SimpleStringCache(mActivity).save(countryCode);
        }
        dismissLoadingDialog();
        if (pageCallback != null && pageCallback.handleResult(mActivity, loginResult)) {
            return;
        }

        mActivity.finishWithValue(loginResult);
    }

    @Override
    public void onCancel(LoginResult loginResult) {
    }

    @Override
    public void closeLoading() {
        loading = false;
        dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        loading = true;
        // The timeout listener only clears the flag and leaves dismissal to the dialog and
        // callbacks.
        loadingDialog = DialogManager.getInstance()
                .showCancelableDialog(mActivity, 1, loadingTimeoutListener);
    }

    private void submitLogin() {
        // Returns without a request when the view is gone, a login is pending, or the phone or
        // code fails validation; the flag is set by showLoading only after all checks pass.
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null) {
            return;
        }

        if (loading) {
            return;
        }

        String phone = mobile;
        if (!FormValidator.validatePhone(mActivity, phone, countryCode, phonePattern)) {
            return;
        }

        String smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }

        showLoading();
        // Sends the prefixed number with the code; the captcha pair is "" when the arguments had
        // none.
        new LoginManager(mActivity, AppConfig.getInstance(), loginCallback).loginByPhone(countryCode + phone, smsCode,
                captchaSc, captchaUc, headIconSize, loginSecType, userInfoFields);
    }

    private TimeoutDialog captchaDialog;
    /**
     * Clears the flag and closes the dialog, so the user can send again even if no callback ever
     * arrives.
     */
    private final TimeoutDialog.OnTimeoutListener captchaTimeoutListener
            = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            captchaSending = false;
            dialog.dismiss();
        }
    };

    private void sendSmsCaptcha() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null) {
            return;
        }

        if (captchaSending) {
            return;
        }

        String phone = mobile;
        if (!FormValidator.validatePhone(mActivity, phone, countryCode, phonePattern)) {
            return;
        }
        captchaSending = true;
        captchaDialog = DialogManager.getInstance()
                .showCancelableDialog(mActivity, 5, captchaTimeoutListener);
        // The sender is built once and reused for later sends with the same callback, condition
        // "0" and scene "0".
        if (captchaSender == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setCallback(captchaSendCallback);
            captchaSender = builder.build();
        }

        String phoneWithPrefix = countryCode + phone;

        // 有 vt 时用 vt 发送，否则使用图形验证码参数发送
        if (!TextUtils.isEmpty(verifyToken)) {
            captchaSender.send(phoneWithPrefix, verifyToken);
        } else {
            captchaSender.send(phoneWithPrefix, captchaSc, captchaUc);
        }
    }

    /**
     * All four outcomes clear captchaSending and close the send dialog before showing a message,
     * so the send button works again.
     */
    private final SmsSendCallback captchaSendCallback = new SmsSendCallback() {
        @Override
        public void onAuthRequired() {
            captchaSending = false;
            dismissCaptchaDialog();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
        }

        @Override
        public void onSmsSendSuccess(SmsResult smsResult) {
            captchaSending = false;
            dismissCaptchaDialog();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // Later sends and the oauth request use this new vt.
            verifyToken = smsResult.vt;

            // Registers a new observer and restarts the countdown for the code just sent.
            startSmsObserver();

            TraceReporter.getInstance().report("smsLogin_getSmsCaptchaSuccess_jk");
        }

        @Override
        public void onSmsSendError(int what, int code, String error) {
            captchaSending = false;
            dismissCaptchaDialog();
            MessageHelper.getInstance()
                    .show(mActivity, ErrorMessages.getErrorMessage(mActivity, what, code, error));
            // The failure report carries the raw error string under "error".
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("error", error);
            TraceReporter.getInstance().reportWithExtras("smsLogin_getSmsCaptchaFail_jk", reportMap);

        }

        @Override
        public void onCaptchaRequired() {
            captchaSending = false;
            dismissCaptchaDialog();
            MessageHelper.getInstance()
                    .show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private void startSmsObserver() {
        // The current observer is unregistered before a new one is registered, so repeated sends
        // leave one listener; a received code is filled into the view only while the view exists.
        CountdownHelper.unregisterSmsObserver(mActivity, smsCodeObserver);
        smsCodeObserver = CountdownHelper.registerSmsObserver(mActivity, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                if (mView != null) {
                    mView.fillSmsCode(smsCode);
                }
            }
        });
        mView.showSendSmsCountDown120s();
    }

    private final TimeoutDialog.OnTimeoutListener loadingTimeoutListener
            = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clears only the flag, so submitLogin accepts a new attempt after the timeout.
            loading = false;
        }
    };


    private final TimeoutDialog.OnTimeoutListener oauthTimeoutListener
            = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Closes the dialog and clears oauthLoading so submitOauthLogin accepts a new attempt.
            dialog.dismiss();
            oauthLoading = false;
        }
    };

    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            loading = false;
            // The account label is the masked full number, built from the same prefix and mobile
            // as the request.
            loginResult.account = MaskUtils.maskPhone(countryCode + mobile);
            // Created on the first success and reused; it receives the result and is given this
            // presenter as its ViewCallback.
            if (secCheckHandler == null) {
                secCheckHandler = new SecCheckDialogHandler(mActivity, SmsVerifyPresenter.this);
            }
            secCheckHandler.handleResult(loginResult);

            TraceReporter.getInstance().report("smsCaptcha_loginSuccess_jk");
            AccountHistory ah = new AccountHistory(mActivity);
            // Records "SMS" as a login type used on this device.
            ah.addLoginType("SMS");
        }

        @Override
        public void onNeedActivateEmail(String code, String message) {
        }

        @Override
        public void onNeedCaptcha() {
            loading = false;
            dismissLoadingDialog();
            MessageHelper.getInstance()
                    .show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));

            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("error", "wrong captcha");
            TraceReporter.getInstance().reportWithExtras("smsCaptcha_loginFail_jk", reportMap);
        }

        @Override
        public void onError(int what, int code, String message, JSONObject extra) {
            loading = false;
            // Clears the entered code so the user types a new one before retrying.
            mView.fillSmsCode("");
            dismissLoadingDialog();
            handleError(what, code, message, extra);

            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("error", message);
            TraceReporter.getInstance().reportWithExtras("smsCaptcha_loginFail_jk", reportMap);
        }

        @Override
        public void onCheckFailed(int what, String message, JSONObject extra) {
            loading = false;
            dismissLoadingDialog();
            // Shows the server's message directly, without going through pageCallback or
            // handleError.
            MessageHelper.getInstance().show(mActivity, message);
        }

        @Override
        public void onNeedVerifyCode() {
            loading = false;
            dismissLoadingDialog();
            MessageHelper.getInstance()
                    .show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));

            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("error", "need captcha");
            TraceReporter.getInstance().reportWithExtras("smsCaptcha_loginFail_jk", reportMap);
        }
    };

    private void dismissCaptchaDialog(){
        // Closes the SMS send dialog shown by sendSmsCaptcha.
        DialogUtils.dismissSafely(mActivity, captchaDialog);
    }

    private void dismissLoadingDialog(){
        // Closes whichever loading dialog was last assigned, from phone or oauth login.
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    /**
     * 绑定提交
     * @param skipFill 是否跳过绑定, 为 "0" 时校验并提交手机号和短信验证码
     */
    private void submitOauthLogin(String skipFill) {
        // Returns without a request when the view is gone or an oauth request is pending.
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }

        if (oauthLoading) {
            return;
        }

        // Platform, tokens, head type and fields are always sent; mobile, smscode and vt are added
        // only when skipFill is "0".
        Map<String, String> params = new HashMap<>();
        params.put("platform", platformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);

        if (skipFill.equals("0")) {
            String phone = mobile;
            // Validated against the country's own pattern rather than phonePattern.
            if (!FormValidator.validatePhone(mActivity, phone, countryCode,
                    country.getPattern())) {
                return;
            }

            String code = mView.getSmsCode();
            if (!CodeValidator.validateSmsCode(mActivity, code)) {
                return;
            }
            params.put("mobile", countryCode + phone);
            params.put("smscode", code);

            if (!TextUtils.isEmpty(verifyToken)) {
                // Omitted when empty, so the request carries no vt key at all.
                params.put("vt", verifyToken);
            }
        }

        // The flag and dialog are set before the request, so a second tap returns early.
        showOauthLoading();
        requestOauthLogin(params);
    }

    private void requestOauthLogin(Map<String, String> params) {
        RpcRequest oauthLogin = new RpcRequest(mActivity, AppConfig.getInstance(), rpcCallback);
        // Captured here so the success handler labels the account with the number used for this
        // request.
        oauthPhone = mobile;
        oauthLogin.request("CommonAccount.oauthLoginNew", params,
                null, null, new RpcRequest.RpcResponseParser() {
                    @Override
                    public RpcResponse parse(String body) {
                        TokenResponse response = new TokenResponse();
                        if (response.parse(body)) {
                            return response;
                        }
                        return null;
                    }
                });
    }

    private final RpcCallback rpcCallback = new RpcCallback() {
        @Override
        public void onRpcSuccess(RpcResponse response) {
            oauthLoading = false;

            // The cast relies on the parser above, which returns only TokenResponse objects.
            TokenResponse tokenResp = (TokenResponse) response;
            tokenResp.getAccessToken();
            LoginResult loginResult = tokenResp.getUserInfo();
            String maskedPhone = MaskUtils.maskPhone(countryCode + oauthPhone);
            // With a captured number the label is the masked full number; otherwise the result's
            // mobile, or its username when mobile is empty, e.g. "" and "" give the username.
            loginResult.account = TextUtils.isEmpty(oauthPhone) ?
                    (TextUtils.isEmpty(loginResult.mobile) ? loginResult.username : loginResult.mobile) :
                    maskedPhone;
            // The platform is set on the result and saved so the login source is kept with it.
            loginResult.platform = platformName;

            new SecondStringCache(mActivity).save(platformName);
            if (secCheckHandler == null) {
                secCheckHandler = new SecCheckDialogHandler(mActivity, SmsVerifyPresenter.this);
            }

            secCheckHandler.handleResult(loginResult);

            TraceReporter.getInstance().report("smsCaptcha_bindSuccess_jk");

        }

        @Override
        public void onRpcError(int what, int code, String error, RpcResponse response) {
            // Clears the flag and entered code and closes loadingDialog, which showOauthLoading
            // assigned; no extra data is passed to handleError.
            oauthLoading = false;
            mView.fillSmsCode("");
            dismissLoadingDialog();
            handleError(what, code, error, null);

            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("error", error);
            TraceReporter.getInstance().reportWithExtras("smsCaptcha_bindFail_jk", reportMap);
        }
    };

    /**
     * pageCallback gets the first chance; when it returns true no message is shown, otherwise
     * ErrorMessages builds the text from what, code and message.
     */
    private final void handleError(int what, int code, String message, JSONObject extra) {
        if (pageCallback != null) {
            if (pageCallback.handleCode(what, code, message)) {
                return;
            }
        }

        MessageHelper.getInstance()
                .show(mActivity, ErrorMessages.getErrorMessage(mActivity, what, code, message));
    }

    public void showOauthLoading() {
        // Sets the flag before showing the dialog; its timeout listener dismisses the dialog and
        // clears the flag.
        oauthLoading = true;
        loadingDialog = DialogManager.getInstance()
                .showCancelableDialog(mActivity, 9, oauthTimeoutListener);
    }

}
