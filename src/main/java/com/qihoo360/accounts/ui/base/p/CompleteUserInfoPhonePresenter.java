/*
 * Drives a screen where a social-login user enters a phone number to complete the account. The
 * send button validates the number and asks PhoneChecker to check it. On success, or when the
 * number is already bound, SmsCaptchaSender sends the code, and its callback opens the SMS verify
 * view or the captcha view, passing the platform, token and open id along. The jump button submits
 * CommonAccount.oauthLoginNew with skip_fill "1"; its callback closes the dialog, builds a display
 * name and hands the LoginResult to SecCheckDialogHandler. The sendingSms and oauthLoginInProgress
 * flags block repeats until a callback or dialog timeout clears them.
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
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.CountryPhoneSelectView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.PhoneChecker;
import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;
import app.account.request.callback.PhoneCheckListener;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 完善个人资料，输入手机号
 */
public class CompleteUserInfoPhonePresenter extends BaseLoginPresenter<CountryPhoneSelectView> {

    /**
     * Clears sendingSms when the SMS dialog times out, so sending can be retried without a
     * callback.
     */
    private final TimeoutDialog.OnTimeoutListener sendSmsDismissListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            sendingSms = false;
        }

    };

    /**
     * Clears oauthLoginInProgress when the oauth dialog times out, so the jump button works again.
     */
    private final TimeoutDialog.OnTimeoutListener oauthDismissListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            oauthLoginInProgress = false;
        }

    };

    // 手机号校验通过后发送短信验证码
    private final PhoneCheckListener smsSendCallback = new PhoneCheckListener() {

        // A failed check ends the send attempt and shows the checker's description text as given.
        @Override
        public void onError(int error, int line, String description) {
            dismissSmsDialog();
            MessageHelper.getInstance().show(mActivity, description);
        }

        // A passing check continues into sendSmsCode while sendingSms and the SMS dialog stay set
        // from checkPhoneNumber.
        @Override
        public void onSuccess() {
            sendSmsCode();
        }

        // An already bound number is treated the same as a passing check.
        @Override
        public void onPhoneBound() {
            onSuccess();
        }
    };

    /**
     * Each outcome closes the SMS dialog, which also clears sendingSms.
     */
    private final SmsSendCallback smsRequestCallback = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult smsResult) {
            dismissSmsDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // The vt is stored in smsCode and handed to the verify view.
            smsCode = smsResult.vt;
            jumpToSmsVerifyView(countryInfo, mView.getPhoneNumber(), smsCode);
        }

        // Both auth-required and captcha-required open the captcha view without a toast.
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

        @Override
        public void onCaptchaRequired() {
            dismissSmsDialog();
            jumpToCaptchaView(countryInfo, mView.getPhoneNumber());
        }
    };

    private final RpcCallback oauthCallback = new RpcCallback() {

        // On error the dialog is closed and handleLoginError reports the code and description with
        // no extra data.
        @Override
        public void onRpcError(int httpCode, int line, String desc, RpcResponse err) {
            dismissOauthDialog();
            handleLoginError(httpCode, line, desc, null, 0);
        }

        @Override
        public void onRpcSuccess(RpcResponse response) {
            // Every successful response goes to the handler, whatever its token holds.
            oauthLoginInProgress = false;
            TokenResponse tr = ((TokenResponse) response);
            LoginResult loginResultInfo = tr.getUserInfo();
            String maskPhoneNum = MaskUtils.maskPhone(mView.getCountryCode() +
                    oauthPhoneNumber);
            // Masked country code plus number when the request carried a mobile, otherwise the
            // nickname, or the username when the nickname is empty.
            loginResultInfo.displayName = TextUtils.isEmpty(oauthPhoneNumber) ?
                    (TextUtils.isEmpty(loginResultInfo.nickname) ? loginResultInfo.username : loginResultInfo.nickname) :
                    maskPhoneNum;

            loginResultInfo.platform = platformName;
            // Remembers the platform as the last login method.
            SecondStringCache loginMethodCache = new SecondStringCache(mActivity);
            loginMethodCache.save(platformName);
            // The dialog is closed before the handler takes over; the handler is created once and
            // reused.
            dismissOauthDialog();
            if (submitter == null) {
                submitter = new SecCheckDialogHandler(mActivity, CompleteUserInfoPhonePresenter.this);
            }
            submitter.handleResult(loginResultInfo);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 matches the select-country listener; the result is ignored unless
        // overseas numbers are supported.
        if (requestCode == 17 && resultCode ==
                Activity.RESULT_OK && supportOversea) {
            countryInfo = data.getParcelableExtra("data");
            mView.showCountry(countryInfo.getCountryCode(), countryInfo.getCountryName());
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryInfo = CountryPrefs.getDefaultCountry(mActivity);
        // If reading these throws, the fields keep their empty-string defaults; a missing key
        // makes getString return null instead.
        try {
            accessToken = savedInstanceState.getString("_quc_subpage_access_token");
            openId = savedInstanceState.getString("_quc_subpage_open_id");
            platformName = savedInstanceState.getString("_quc_subpage_platform_name");
        } catch (Exception exception) {
        }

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
        // The jump button is hidden when socialize_login_set_userinfo is "2" or
        // _quc_subpage_must_set_info is true; KEY_IS_SHOW_JUMP is not read here.
        if ("2".equals(socialLoginSetInfo)) {
            jumpBtnVisibility = View.GONE;
        }

        if (savedInstanceState.getBoolean("_quc_subpage_must_set_info", false)) {
            jumpBtnVisibility = View.GONE;
        }

        supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOversea);
        // A non-empty cached string replaces the default country: a new CountryInfo is built from
        // it with an empty first argument and a pattern of optional spaces followed by 5 to 15
        // digits, and shown in the selector.
        userInfoReader = new SimpleStringCache(mActivity);
        String userTelNum = (String) userInfoReader.load();
        if (!TextUtils.isEmpty(userTelNum)) {
            String phone_patten = "\\s*[0-9]{5,15}";
            String phoneCountryID = "";
            countryInfo = new CountryInfo(phoneCountryID, userTelNum, phone_patten, "");
            mView.showCountry(countryInfo.getCountryCode(), countryInfo.getCountryName());
        }

        mView.setJumpBtnVisibility(jumpBtnVisibility);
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
        // Listeners are installed on every resume, each time replacing the previous ones.
        mView.setSendSmsCodeListener(new ActionCallback() {

            @Override
            public void call() {
                checkPhoneNumber();
            }
        });
        mView.setJumpClickListener(new ActionCallback() {

            @Override
            public void call() {
                oauthLogin("1");
            }
        });

        mView.setSelectCountryListener(new ActionCallback() {

            @Override
            public void call() {
                showView("qihoo_account_select_country", null, 17);
            }
        });
    }

    /**
     * First stage of a send: validates, sets the busy flag and dialog, then asks PhoneChecker; the
     * SMS itself goes out from smsSendCallback.
     */
    private void checkPhoneNumber() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (sendingSms) {
            return;
        }
        String phoneNumber = mView.getPhoneNumber();
        String telArea = mView.getCountryCode();

        boolean result = FormValidator.validatePhone(mActivity, phoneNumber, telArea,
                countryInfo.getPattern());
        if (!result) {
            return;
        }
        sendingSms = true;
        // Flag and dialog stay set through the check and the send until a callback or the timeout
        // clears them.
        smsDialog = DialogManager.getInstance().showDialog(mActivity, 5,
                sendSmsDismissListener);
        // The checker is created on the first send and reused.
        if (smsSender == null) {
            smsSender = new PhoneChecker(mActivity, AppConfig.getInstance(), smsSendCallback);
        }
        smsSender.checkPhone(telArea, phoneNumber);
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        // No busy check here: it runs only from the check callback, which checkPhoneNumber already
        // guards with sendingSms.
        KeyboardUtils.hideKeyboard(mActivity);
        SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender
                .SmsCaptchaSenderBuilder(mActivity);
        builder.setAccountConfig(AppConfig.getInstance());
        builder.setSmsScene("12");
        builder.setCondition("0");
        builder.setCallback(smsRequestCallback);
        SmsCaptchaSender st = builder.build();
        // E.g. code "+44" and number "7700900000" give "+447700900000"; a value differing from the
        // last send clears smsCode.
        String phone_new = countryInfo.getCountryCode() + mView.getPhoneNumber();
        if (TextUtils.isEmpty(lastPhoneNumber)
                || !phone_new.equals(lastPhoneNumber)) {
            lastPhoneNumber = phone_new;
            smsCode = null;
        }
        // Only the full number is passed; the stored smsCode is not given to the sender.
        st.send(lastPhoneNumber);
    }

    private final void dismissSmsDialog() {
        sendingSms = false;
        DialogUtils.dismissSafely(mActivity, smsDialog);
    }

    /**
     * Sets the busy flag that oauthLogin checks before building a request.
     */
    public void showOauthDialog() {
        oauthLoginInProgress = true;
        oauthDialog =
                DialogManager.getInstance().showDialog(mActivity, 9,
                        oauthDismissListener);
    }

    public void dismissOauthDialog() {
        oauthLoginInProgress = false;
        DialogUtils.dismissSafely(mActivity, oauthDialog);
    }

    /**
     * With skipPhone "0" the number must validate and is sent as mobile; the jump button passes
     * "1", which sends only the social credentials and options.
     */
    private void oauthLogin(String skipPhone) {
        KeyboardUtils.hideKeyboard(mActivity);
        if (oauthLoginInProgress) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", skipPhone);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        if (skipPhone.equals("0")) {
            String phone = mView.getPhoneNumber();
            if (!FormValidator.validatePhone(mActivity, phone, mView.getCountryCode(), countryInfo.getPattern())) {
                return;
            }
            params.put("mobile", countryInfo.getCountryCode() + phone);
        }
        // The dialog and flag are set only after validation, so an invalid number shows no
        // progress dialog.
        showOauthDialog();
        requestOauthLogin(params);
    }

    private void requestOauthLogin(Map<String, String> param) {
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), oauthCallback);
        String method = "CommonAccount.oauthLoginNew";
        // Raw number only when mobile is in the map, otherwise null; the callback masks it for the
        // display name.
        this.oauthPhoneNumber = param.containsKey("mobile") ? mView.getPhoneNumber() : null;
        request.request(method, param, null, null, new RpcRequest.RpcResponseParser() {

            @Override
            public RpcResponse parse(String content) {
                TokenResponse resp = new TokenResponse();
                if (resp.parse(content)) {
                    // On a successful parse the platform is also saved as the last login method;
                    // an unparseable body yields null.
                    SecondStringCache loginMethodCache = new SecondStringCache(mActivity);
                    loginMethodCache.save(platformName);
                    return resp;
                }
                return null;
            }
        });
    }

    /**
     * 跳转到短信验证页面
     * @param countryInfo
     * @param inputTel 用户输入的手机号
     */
    private void jumpToSmsVerifyView(CountryInfo countryInfo, String inputTel, String smsVerifyCode) {
        // The verify view receives the country, number and vt together with the platform, token
        // and open id, so the social credentials carry into the next screen.
        showView("qihoo_account_sms_verify_view", SmsVerifyPresenter.createArguments(VerifyScene.COMPLETE_INFO,
                countryInfo, inputTel, smsVerifyCode, platformName, accessToken, openId));
    }

    /**
     * 跳转到短信验证码输入
     * @param countryInfo
     * @param inputTel
     */
    private void jumpToCaptchaView(CountryInfo countryInfo, String inputTel) {
        // The captcha view receives the same social credentials but no vt.
        showView("qihoo_account_sms_captcha_verify_view", CaptchaVerifyPresenter.buildCompleteArgs(
                VerifyScene.COMPLETE_INFO,
                countryInfo, inputTel, platformName, accessToken, openId));
    }

    /**
     * Read from support_oversea_type; gates both the country selector and the picker result.
     */
    private boolean supportOversea;

    /**
     * Default country from CountryPrefs, replaced by a cached value in onCreate or a picker
     * result; supplies the code prefix and validation pattern.
     */
    private CountryInfo countryInfo;

    /**
     * Social credentials start empty and are read from the start bundle in onCreate.
     */
    private String accessToken = "";

    private String openId = "";

    private String platformName = "";

    /**
     * Sent as head_type; onCreate falls back to "s" when the bundle value is empty.
     */
    private String headIconSize = "s";

    /**
     * Sent as fields when neither bundle key supplies a list.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * vt from the last SMS send, cleared when the number changes.
     */
    private String smsCode;

    /**
     * Country code plus number of the last send.
     */
    private String lastPhoneNumber;

    private String socialLoginSetInfo;

    private boolean sendingSms;

    private boolean oauthLoginInProgress;

    /**
     * Cache whose stored string, when non-empty, sets the country in onCreate.
     */
    private SimpleStringCache userInfoReader;

    private TimeoutDialog smsDialog;

    private TimeoutDialog oauthDialog;

    private PhoneChecker smsSender;

    private SecCheckDialogHandler submitter;

    /**
     * Number as typed when the last oauth request carried a mobile, otherwise null.
     */
    private String oauthPhoneNumber;

}
