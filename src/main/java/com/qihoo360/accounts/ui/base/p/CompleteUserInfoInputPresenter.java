/*
 * Drives a screen where a social-login user completes the account with a phone number. onCreate
 * reads the social token, open id and options from the start bundle. The send button validates the
 * number and sends an SMS code through SmsCaptchaSender. Its callback stores the returned verify
 * token and opens the verify or captcha view, merging arguments into mArgsBundle when it exists.
 * The jump button submits CommonAccount.oauthLoginNew with skip_fill "1", and its callback builds
 * a display name and hands the LoginResult to SecCheckDialogHandler. Two busy flags block repeat
 * requests until a result callback or the dialog's timeout clears them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.CountryPhoneView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 完善个人资料，输入手机号
 */
public class CompleteUserInfoInputPresenter extends BaseLoginPresenter<CountryPhoneView> {

    /**
     * Social token, open id and platform name are read from the start bundle in onCreate and sent
     * unchanged as access_token, openid and platform.
     */
    private String accessToken;

    private String openId;

    private String platformName;

    /**
     * Sent as head_type; onCreate falls back to "s" again when the bundle value is missing or
     * empty.
     */
    private String headIconSize = "s";

    /**
     * Sent as fields; used only when neither oauth_user_info_fields nor user_info_fields is set in
     * the bundle.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    // 是否支持国际化格式手机号 true 支持 false 不支持
    private boolean supportOversea;

    /**
     * Starts as CountryPrefs' default and is replaced by a country chosen in the picker; its code
     * prefixes the phone and its pattern validates it.
     */
    private CountryInfo countryInfo;

    /**
     * Clears sendingSms when the SMS dialog times out, so the send button works again even if no
     * SMS callback arrives.
     */
    private final TimeoutDialog.OnTimeoutListener sendSmsDismissListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            sendingSms = false;
        }

    };

    /**
     * Clears oauthLoginInProgress when the oauth dialog times out, so the jump button can be
     * pressed again.
     */
    private final TimeoutDialog.OnTimeoutListener oauthDismissListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            oauthLoginInProgress = false;
        }

    };

    /**
     * Handles the CommonAccount.oauthLoginNew result; on error the dialog is closed and
     * handleLoginError reports it with no extra data.
     */
    private final RpcCallback oauthCallback = new RpcCallback() {

        @Override
        public void onRpcError(int flag, int rpcErrorCode, String msg, RpcResponse errorInfo) {
            dismissOauthDialog();
            handleLoginError(flag, rpcErrorCode, msg, null, 0);
        }

        @Override
        public void onRpcSuccess(RpcResponse response) {
            oauthLoginInProgress = false;
            TokenResponse tr = ((TokenResponse) response);
            String accToken = tr.getAccessToken();
            // Only a response with an empty access token goes on to the security-check handler; a
            // non-empty one just closes the progress dialog.
            if (TextUtils.isEmpty(accToken)) {

                LoginResult loginResultInfo = tr.getUserInfo();
                String maskPhoneNum = MaskUtils.maskPhone(mView.getCountryCode() + oauthPhoneNumber);
                // Display name is the masked country code plus number when the request carried a
                // mobile, otherwise the nickname, or the username when the nickname is empty.
                loginResultInfo.displayName = TextUtils.isEmpty(oauthPhoneNumber) ? (TextUtils.isEmpty(loginResultInfo.nickname) ? loginResultInfo.username : loginResultInfo.nickname) : maskPhoneNum;

                loginResultInfo.platform = platformName;
                // Remembers the platform as the last login method.
                SecondStringCache loginMethodCache = new SecondStringCache(mActivity);
                loginMethodCache.save(platformName);
                // The handler is created on the first result and reused for later ones.
                if (submitter == null) {
                    submitter = new SecCheckDialogHandler(mActivity, CompleteUserInfoInputPresenter.this);
                }
                submitter.handleResult(loginResultInfo);
            } else {
                dismissOauthDialog();
            }
        }
    };

    /**
     * Every outcome closes the SMS dialog first, which also clears sendingSms.
     */
    private final SmsSendCallback smsRequestCallback = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult smsResult) {
            dismissSmsDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // The vt is kept so that a resend to the same number, and an oauth call that carries a
            // mobile, can pass it back.
            verifyToken = smsResult.vt;
            jumpToVerifyView(countryInfo, mView.getPhoneNumber());
        }

        @Override
        public void onAuthRequired() {
            dismissSmsDialog();
            jumpToCaptchaView(countryInfo, mView.getPhoneNumber());
        }

        @Override
        public void onSmsSendError(int subErrorCode, int rpcErrorCode, String defaultErrorMessage) {
            dismissSmsDialog();
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, subErrorCode, rpcErrorCode, defaultErrorMessage));
        }

        // Unlike onAuthRequired, this path shows a captcha-error toast before opening the captcha
        // view.
        @Override
        public void onCaptchaRequired() {
            dismissSmsDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
            jumpToCaptchaView(countryInfo, mView.getPhoneNumber());
        }
    };

    /**
     * Country code plus number of the last send; a send to a different value clears verifyToken.
     */
    private String lastPhoneNumber;

    private String verifyToken;

    private TimeoutDialog smsDialog;

    private TimeoutDialog oauthDialog;

    private boolean sendingSms;

    private boolean oauthLoginInProgress;

    /**
     * Value of socialize_login_set_userinfo; "2" hides the jump button.
     */
    private String socialLoginSetInfo;

    private SecCheckDialogHandler submitter;

    /**
     * Number as typed when the last oauth request carried a mobile, otherwise null; used to build
     * the display name.
     */
    private String oauthPhoneNumber;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 matches the one used by the select-country listener; the result is
        // ignored unless overseas numbers are supported.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK && supportOversea) {
            countryInfo = data.getParcelableExtra("data");
            mView.showCountry(countryInfo.getCountryCode(), countryInfo.getCountryName());
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default country is loaded first so validation has a code and pattern even if the
        // user never opens the picker.
        countryInfo = CountryPrefs.getDefaultCountry(mActivity);
        initListeners();
        accessToken = savedInstanceState.getString("_quc_subpage_access_token");
        openId = savedInstanceState.getString("_quc_subpage_open_id");
        platformName = savedInstanceState.getString("_quc_subpage_platform_name");
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Field list lookup order: oauth_user_info_fields, then user_info_fields, then the
        // built-in default.
        userInfoFields = savedInstanceState.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = savedInstanceState.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        socialLoginSetInfo = savedInstanceState.getString("socialize_login_set_userinfo");
        int jumpBtnVisibility = View.VISIBLE;
        // The jump button is hidden if socialize_login_set_userinfo is "2", if KEY_IS_SHOW_JUMP is
        // false (default true), or if _quc_subpage_must_set_info is true.
        if ("2".equals(socialLoginSetInfo) || !savedInstanceState.getBoolean(CompleteUserInfoEnterPresenter.KEY_IS_SHOW_JUMP, true)) {
            jumpBtnVisibility = View.GONE;
        }
        if (savedInstanceState.getBoolean("_quc_subpage_must_set_info", false)) {

            jumpBtnVisibility = View.GONE;
        }
        mView.setJumpBtnVisibility(jumpBtnVisibility);
        supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);

        mView.showCountrySelectView(supportOversea);
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed before super so neither outlives the screen.
        DialogUtils.dismissSafely(oauthDialog);
        DialogUtils.dismissSafely(smsDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListeners() {
        // Jump submits with skip_fill "1", so no mobile is validated or sent.
        mView.setJumpClickListener(new ActionCallback() {

            @Override
            public void call() {
                oauthLogin("1");
            }
        });
        mView.setSendSmsCodeListener(new ActionCallback() {

            @Override
            public void call() {
                sendSmsCode();
            }
        });

        mView.setSelectCountryListener(new ActionCallback() {

            @Override
            public void call() {
                // Opens the country picker with request code 17, answered in onActivityResult.
                showView("qihoo_account_select_country", null, 17);
            }
        });

    }

    /**
     * The flag is cleared together with the dismissal so the next send is allowed.
     */
    private final void dismissSmsDialog() {
        sendingSms = false;
        DialogUtils.dismissSafely(mActivity, smsDialog);
    }

    private void sendSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        // Ignores taps while a send is running.
        if (sendingSms) {
            return;
        }
        String phone = mView.getPhoneNumber();

        // Validation against the country's pattern must pass before the busy flag and dialog are
        // set, so a rejected number leaves nothing open.
        if (!FormValidator.validatePhone(mActivity, phone, mView.getCountryCode(), countryInfo.getPattern())) {
            return;
        }
        sendingSms = true;
        smsDialog = DialogManager.getInstance().showDialog(mActivity, 4, sendSmsDismissListener);

        SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
        builder.setAccountConfig(AppConfig.getInstance());
        builder.setSmsScene("12");
        builder.setCondition("0");
        builder.setCallback(smsRequestCallback);
        SmsCaptchaSender st = builder.build();
        // E.g. code "+44" and phone "7700900000" give "+447700900000"; this full string, not the
        // typed number, is what the sender receives.
        String phone_new = countryInfo.getCountryCode() + phone;
        // 手机号变化时重新获取校验凭证
        if (TextUtils.isEmpty(lastPhoneNumber) || !phone_new.equals(lastPhoneNumber)) {
            lastPhoneNumber = phone_new;
            verifyToken = null;
        }
        // The first send for a number passes a null token.
        st.send(lastPhoneNumber, verifyToken);
    }

    /**
     * Sets the busy flag that oauthLogin checks before building a request.
     */
    public void showOauthDialog() {
        oauthLoginInProgress = true;
        oauthDialog = DialogManager.getInstance().showDialog(mActivity, 9, oauthDismissListener);
    }

    public void dismissOauthDialog() {
        oauthLoginInProgress = false;
        DialogUtils.dismissSafely(mActivity, oauthDialog);
    }

    /**
     * With doLoginId "0" the number must validate and is added as mobile, plus vt if one is
     * stored; otherwise the map carries only the social credentials and options.
     */
    private void oauthLogin(String doLoginId) {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (oauthLoginInProgress) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", doLoginId);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        if (doLoginId.equals("0")) {
            String phone = mView.getPhoneNumber();
            if (!FormValidator.validatePhone(mActivity, phone, mView.getCountryCode(), countryInfo.getPattern())) {
                return;
            }
            params.put("mobile", countryInfo.getCountryCode() + phone);
            if (!TextUtils.isEmpty(verifyToken)) {
                params.put("vt", verifyToken);
            }
        }
        // The dialog and flag are set only after validation, so an invalid number shows no
        // progress dialog.
        showOauthDialog();
        requestOauthLogin(params);
    }

    private void requestOauthLogin(Map<String, String> param) {
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), oauthCallback);
        String method = "CommonAccount.oauthLoginNew";
        // Stores the raw number only when mobile is in the map; the callback masks it for the
        // display name.
        oauthPhoneNumber = param.containsKey("mobile") ? mView.getPhoneNumber() : null;
        // The parser yields null when TokenResponse cannot parse the body.
        request.request(method, param, null, null, new RpcRequest.RpcResponseParser() {

            @Override
            public RpcResponse parse(String content) {
                TokenResponse resp = new TokenResponse();
                if (resp.parse(content)) {
                    return resp;
                }
                return null;
            }
        });
    }

    /**
     * 跳转到验证页面
     * @param countryInfo
     * @param inputTel 用户输入的手机号
     */
    private void jumpToVerifyView(CountryInfo countryInfo, String inputTel) {
        // When mArgsBundle exists the new arguments are merged into it, overwriting equal keys, so
        // the next view also receives the start arguments.
        Bundle bundle = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.COMPLETE_INFO, countryInfo, inputTel);
        if (mArgsBundle != null) {
            mArgsBundle.putAll(bundle);
            mView.showVerifyView(mArgsBundle);
        } else {
            mView.showVerifyView(bundle);
        }
    }

    /**
     * 跳转到短信验证码输入
     */
    private void jumpToCaptchaView(CountryInfo countryInfo, String inputTel) {
        Bundle bundle = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.COMPLETE_INFO, countryInfo, inputTel);
        // Same arguments as the verify view plus the COMPLETESMS verify mode.
        bundle.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.COMPLETESMS.name());
        if (mArgsBundle != null) {
            mArgsBundle.putAll(bundle);
            mView.showCaptchaView(mArgsBundle);
        } else {
            mView.showCaptchaView(bundle);
        }
    }

}
