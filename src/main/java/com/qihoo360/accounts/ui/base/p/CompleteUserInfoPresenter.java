/*
 * Finishes a third-party login by binding a mobile number, checked with an SMS code and, for
 * existing accounts, a password. onCreate reads the token, openid, platform, country, mobile and
 * any earlier captcha and SMS token from the bundle, starts the countdown, then asks the server
 * whether the account exists so the view knows whether to show a password field. The send button
 * runs sendSmsCode; captcha demands reroute to the captcha view, and request 14 coming back
 * restarts the countdown. Submitting validates the form, optionally runs a weak-password check,
 * then posts CommonAccount.oauthLoginNew, whose reply rpcListener turns into a login result or a
 * password prompt. The loading, smsSending and checkingAccount flags block repeat requests and are
 * cleared by callbacks or dialog timeouts.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.view.PasswordSmsView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.AccountConfig;
import app.account.request.PasswordChecker;
import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;
import app.account.request.callback.WeakPasswordListener;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.LoginResult;
import app.qos.crypto.PasswordCrypto;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoPresenter extends BaseLoginPresenter<PasswordSmsView> {
    /**
     * Third-party credentials and platform read from the bundle in onCreate and sent as
     * access_token, openid and platform on submit.
     */
    private String accessToken;
    private String openId;
    private String platformName;
    /**
     * Sent as head_type; onCreate falls back to "s" when the bundle has no value.
     */
    private String headIconSize = "s";

    // 完善信息时拉取的自定义用户数据
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Chosen country; its code is prefixed to the mobile for every request, and a null country
     * makes sending, checking and submitting return early.
     */
    private CountryInfo country;
    private String countryCode;
    private boolean loading;
    private boolean smsSending;
    private TimeoutDialog loadingDialog;
    private TimeoutDialog smsDialog;
    private String mobile;

    /**
     * Captcha values and the SMS token passed with each send; smsToken is replaced by the token
     * from each successful send and goes out as vt on submit.
     */
    private String captchaUc;
    private String captchaSc;
    private String smsToken;

    /**
     * checkingAccount stops a second existence check while one is running; hasPassword decides
     * whether the password is validated and checked for weakness.
     */
    private boolean checkingAccount = false;
    private boolean hasPassword = false;

    /**
     * On timeout the dialog is dismissed and smsSending cleared, so the user can press send again
     * even if no callback arrives.
     */
    private final TimeoutDialog.OnTimeoutListener smsDialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            smsSending = false;
        }
    };

    /**
     * Same for the loading dialog: clearing loading lets submitUserInfo run again after a timeout.
     */
    private final TimeoutDialog.OnTimeoutListener loadingDialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            loading = false;
        }
    };

    /**
     * Created on the first login result and reused afterwards.
     */
    private SecCheckDialogHandler loginHandler;

    private final RpcCallback rpcListener = new RpcCallback() {

        @Override
        public void onRpcError(int method, int errNo, String errMsg, RpcResponse response) {
            // Error path: the dialog is hidden first, then the inherited handler reports the error
            // with no extra data.
            hideLoading();
            handleLoginError(method, errNo, errMsg, null, 0);
        }

        @Override
        public void onRpcSuccess(RpcResponse resp) {
            // The response is cast to TokenResponse because oauthLogin's parser only ever yields
            // that type or null.
            loading = false;
            TokenResponse response = (TokenResponse) resp;
            String accessToken = response.getAccessToken();
            // An empty access token means the reply carries user data and login goes on; a
            // non-empty one only switches the view to the password form.
            if (TextUtils.isEmpty(accessToken)) {
                final LoginResult result = response.getUserInfo();
                // 显示手机号
                String maskedPhone = MaskUtils.maskPhone(countryCode + mobile);
                // Display name is the masked country-code-plus-mobile when a mobile is set,
                // otherwise the nickname, or the username when the nickname is empty.
                result.displayName = TextUtils.isEmpty(mobile) ? (TextUtils.isEmpty(result.nickname) ? result.username : result.nickname) : maskedPhone;
                result.platform = platformName;
                // Platform name is saved so later screens can read which platform was last used.
                new SecondStringCache(mActivity).save(platformName);
                if (loginHandler == null) {
                    loginHandler = new SecCheckDialogHandler(mActivity, CompleteUserInfoPresenter.this);
                }
                loginHandler.handleResult(result);
            } else {
                // Loading is cleared here because no login handler takes over in this branch.
                hasPassword = true;
                mView.showPasswordView(hasPassword);
                hideLoading();
            }
        }
    };

    private final SmsSendCallback smsListener = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult result) {
            hideSmsDialog();

            // The token is kept as smsToken so the next send and the final submit carry it.
            final String token = result.vt;

            // 显示已发送提示
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // 通知验证码页面已发送
            smsToken = token;
            if (mView != null) {
                mView.showSmsCountdown();
            }

        }

        @Override
        public void onAuthRequired() {
            // Both captcha callbacks reopen the captcha view with the current country and mobile;
            // only onCaptchaRequired also shows a toast.
            hideSmsDialog();
            // 显示验证码界面
            showCaptchaVerify(country, mobile);
        }

        @Override
        public void onSmsSendError(int method, int errNo, String errMsg) {
            hideSmsDialog();
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, method, errNo, errMsg));

        }

        @Override
        public void onCaptchaRequired() {
            hideSmsDialog();
            showCaptchaVerify(country, mobile);
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 14 restarts the SMS countdown; other results are left to the base
        // class.
        if (requestCode == 14) {
            if (mView != null) {
                mView.showSmsCountdown();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are wired before the bundle is read, since they only call methods that read
        // fields later.
        setViewListeners();

        // The bundle doubles as the page arguments; it is read without a null check.
        accessToken = savedInstanceState.getString("_quc_subpage_access_token");
        openId = savedInstanceState.getString("_quc_subpage_open_id");
        platformName = savedInstanceState.getString("_quc_subpage_platform_name");
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Fields fall back in order: oauth_user_info_fields, then user_info_fields, then the
        // default list, so an empty string counts as missing at each step.
        userInfoFields = savedInstanceState.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = savedInstanceState.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // countryCode is always taken from the chosen country, so it never disagrees with
        // country.getCountryCode().
        if (savedInstanceState.getParcelable("key.sms.country") != null) {
            country = savedInstanceState.getParcelable("key.sms.country");
            countryCode = country.getCountryCode();
        } else {
            country = CountryPrefs.getDefaultCountry(mActivity);
            countryCode = country.getCountryCode();
        }
        captchaUc = savedInstanceState.getString("key.sms.captcha_uc");
        captchaSc = savedInstanceState.getString("key.sms.captcha_sc");
        smsToken = savedInstanceState.getString("key.sms.vt");
        // Mobile defaults to the empty string, which validatePhone will reject, so
        // checkAccountExists then sends nothing.
        mobile = savedInstanceState.getString("key.sms.mobile", "");
        // The countdown is shown at once, before any send from this page.
        mView.showSmsCountdown();

        // 检查账号是否存在
        checkAccountExists();
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(loadingDialog);
        DialogUtils.dismissSafely(smsDialog);
        super.onDestroy();
    }

    private void sendSmsCode() {
        // The keyboard is hidden even when a guard below ends the call.
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null) {
            return;
        }

        if (smsSending) {
            return;
        }

        if (country == null) {
            return;
        }

        final String phone = mobile;
        // Validation uses countryCode, the request uses country.getCountryCode(). Both come from the same
        // country object.
        if (!FormValidator.validatePhone(mActivity, phone, countryCode, country.getPattern())) {
            return;
        }
        // The flag is set before the request and cleared by hideSmsDialog in every callback or by
        // the dialog timeout.
        smsSending = true;
        smsDialog = DialogManager.getInstance().showDialog(mActivity, 4, smsDialogListener);
        // 发送短信验证码
        final SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
        builder.setAccountConfig(AppConfig.getInstance());
        builder.setSmsScene("12");
        builder.setCondition("0");
        builder.setCallback(smsListener);
        // The full number sent is country code plus mobile, e.g. "+86" and "13800000000" give
        // "+8613800000000".
        builder.build().send(country.getCountryCode() + phone, captchaSc, captchaUc, smsToken);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setViewListeners() {
        // 发送短信验证码
        mView.setSendSmsCodeListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        mView.setCompleteUserInfoListener(new ActionCallback() {
            @Override
            public void call() {
                // The view always submits with skip_fill "0", so the phone, SMS code and password
                // branch always runs from here.
                submitUserInfo("0");
            }
        });
    }

    private void hideSmsDialog() {
        smsSending = false;
        DialogUtils.dismissSafely(mActivity, smsDialog);
    }

    private void checkAccountExists() {
        if (checkingAccount) {
            return;
        }

        if (mView == null) {
            return;
        }

        if (country == null) {
            return;
        }

        if (!FormValidator.validatePhone(mActivity, mobile, countryCode, country.getPattern())) {
            return;
        }
        // The check sends country code plus mobile with type "2"; checkingAccount is cleared in
        // both callbacks.
        checkingAccount = true;
        final RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcError(int method, int errNo, String errMsg, RpcResponse response) {
                checkingAccount = false;
                // Only error 1037 flips the page to no-password mode; any other error leaves
                // hasPassword as it was.
                if (errNo == 1037) {
                    hasPassword = false;
                    if (mView != null) {
                        mView.showPasswordView(hasPassword);
                    }
                }
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                checkingAccount = false;
                // errorCode 0 marks an existing account, which shows the password field; any other
                // code hides it.
                if (response.errorCode == 0) {
                    hasPassword = true;
                } else {
                    hasPassword = false;
                }
                mView.showPasswordView(hasPassword);
            }
        });
        request.request("CommonAccount.checkAccountExist", new HashMap<String, String>() {
            {
                put("account", country.getCountryCode() + mobile);
                put("type", "2");
            }
        }, null, null, AccountConfig.ResponseType.RESPONSE_STRING);
    }

    public void showLoading2() {
        loading = true;
        // The loading flag set here is what submitUserInfo checks to ignore repeat taps.
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 9, loadingDialogListener);
    }

    public void hideLoading() {
        loading = false;
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    private void submitUserInfo(String skipFill) {
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null) {
            return;
        }

        if (loading) {
            return;
        }

        if (country == null) {
            return;
        }

        // Base arguments are sent in every case; the phone fields below are added only when
        // skipFill is "0".
        final Map<String, String> args = new HashMap<String, String>();
        args.put("platform", platformName);
        args.put("skip_fill", skipFill);
        args.put("access_token", accessToken);
        args.put("openid", openId);
        args.put("head_type", headIconSize);
        args.put("fields", userInfoFields);

        if (skipFill.equals("0")) {
            final String phone = mobile;
            if (!FormValidator.validatePhone(mActivity, phone, countryCode, country.getPattern())) {
                return;
            }

            final String smsCode = mView.getSmsCode();
            if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
                return;
            }

            final String password = mView.getPassword();
            if (hasPassword) {
                // The password is validated only for existing accounts, yet a non-empty password
                // is still encoded and sent when hasPassword is false.
                if (!PasswordValidator.validatePassword(mActivity, password)) {
                    return;
                }
            }
            args.put("mobile", country.getCountryCode() + phone);

            if (!TextUtils.isEmpty(password)) {
                args.put("password", PasswordCrypto.encode(password));
            }
            args.put("smscode", smsCode);

            if (!TextUtils.isEmpty(smsToken)) {
                args.put("vt", smsToken);
            }
        }

        // Loading is shown before the weak-password check, so the dialog covers both the check and
        // the login call.
        showLoading2();

        if (hasPassword && skipFill.equals("0")) {
            // The weak-password check runs only for existing accounts; on failure it clears
            // loading and shows the error, on success it continues to oauthLogin with the prepared
            // args.
            final PasswordChecker checker = new PasswordChecker(mActivity, AppConfig.getInstance(), new WeakPasswordListener() {

                @Override
                public void onError(int method, int errNo, String errMsg) {
                    loading = false;
                    hideLoading();
                    MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, method, errNo, errMsg));
                }

                @Override
                public void onSuccess() {
                    oauthLogin(args);
                }
            });
            // The check uses the bare mobile without country code and reads the password from the
            // view again.
            checker.checkWeakPassword(mobile, mView.getPassword());

        } else {
            oauthLogin(args);
        }
    }

    /**
     * 第三方快捷登录
     */
    private void oauthLogin(Map<String, String> args) {
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), rpcListener);

        // A reply that TokenResponse cannot parse yields null instead of a response object.
        request.request("CommonAccount.oauthLoginNew", args, null, null, new RpcRequest.RpcResponseParser() {
            @Override
            public RpcResponse parse(String data) {
                TokenResponse response = new TokenResponse();
                if (response.parse(data)) {
                    return response;
                } else {
                    return null;
                }
            }
        });
    }

    private void showCaptchaVerify(CountryInfo country, String phone) {
        // The bundle marks the scene as COMPLETE_INFO and flags the captcha page as opened for
        // verification.
        Bundle args = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.COMPLETE_INFO, country, phone);
        args.putBoolean("key.source.verify", true);
        mView.showCaptchaView(args);
    }
}
