/*
 * Collects an email address to complete the user's profile after a third-party login, and can also
 * send an email verification code. sendEmailCode validates the address and sends the code through
 * EmailCodeSender. captchaCallback then opens the verify view or the captcha view.
 * submitOauthLogin posts CommonAccount.oauthLoginNew with the stored token, open id and platform,
 * and adds the email only when skipFill is "0". When no access token comes back, oauthRpcCallback
 * hands the login result to SecCheckDialogHandler. Each flow has its own busy flag and timeout
 * dialog, and a timeout clears that flag so the user can try again.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.view.EmailJumpView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.RpcRequest;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.callback.RpcCallback;
import app.account.request.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoEmailInputPresenter extends BaseLoginPresenter<EmailJumpView> {
    /**
     * Head-icon size requested from the server; onCreate overwrites it and falls back to "s" when
     * the argument is empty.
     */
    private String headIconSize = "s";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    
    private String accessToken;
    private String openId;
    private String platformName;
    private String socializeSetUserInfo;
    
    /**
     * Created on the first successful login result and reused after that.
     */
    private SecCheckDialogHandler userInfoSaver;
    
    private boolean oauthLoading;
    private TimeoutDialog oauthLoadingDialog;
    
    private boolean emailSending;
    private TimeoutDialog emailLoadingDialog;
    
    private String currentEmail = "";
    private String lastEmail = ""; // 上次发送验证码的邮箱
    private String sendToken; // 发送邮件token
    /**
     * Email sent with the login request, or null when the step is skipped; read by the success
     * callback.
     */
    private String submittedEmail;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        CountryPrefs.getDefaultCountry(mActivity);
        bindClickListeners();
        accessToken = args.getString("_quc_subpage_access_token");
        openId = args.getString("_quc_subpage_open_id");
        platformName = args.getString("_quc_subpage_platform_name");
        // Head size falls back to "s"; fields fall back first to user_info_fields, then to the
        // built-in list.
        headIconSize = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = args.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = args.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        
        socializeSetUserInfo = args.getString("socialize_login_set_userinfo");
        
        // The jump button shows only if KEY_IS_SHOW_JUMP is true (its default),
        // socializeSetUserInfo is not "2", and must-set is false. For example,
        // socializeSetUserInfo "2" hides it whatever the flag says.
        boolean isShowJump = args.getBoolean(CompleteUserInfoEnterPresenter.KEY_IS_SHOW_JUMP, true);
        if ("2".equals(socializeSetUserInfo) || !isShowJump) {
            isShowJump = false ;
        }
        int visibility = isShowJump ? View.VISIBLE : View.GONE;
        boolean isMustSetUserInfo = args
                .getBoolean("_quc_subpage_must_set_info", false);
        if (isMustSetUserInfo) {
            visibility = View.GONE;
        }
        mView.setJumpBtnVisibility(visibility);
    }
    
    @Override
    public void onDestroy() {
        // Both dialogs are dismissed before the base teardown.
        DialogUtils.dismissSafely(oauthLoadingDialog);
        DialogUtils.dismissSafely(emailLoadingDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindClickListeners() {
        mView.setJumpClickListener(new ActionCallback() {
            @Override
            public void call() {
                submitOauthLogin("1");
            }
        });
        
        mView.setSendSmsCodeListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });
    }
    
    /**
     * On timeout the dialog closes and the busy flag resets; a late callback still calls
     * hideEmailLoading.
     */
    private final TimeoutDialog.OnTimeoutListener emailDialogListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            emailSending = false;
        }
    };
    
    private final TimeoutDialog.OnTimeoutListener oauthDialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            oauthLoading = false;
        }
    };
    
    /**
     * The flag is cleared first so a new send is allowed even if dismissing fails.
     */
    private final void hideEmailLoading() {
        emailSending = false;
        DialogUtils.dismissSafely(mActivity, emailLoadingDialog);
    }
    
    private void sendEmailCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        // Drops repeat taps while a send is in flight.
        if (emailSending) {
            return;
        }
        currentEmail = mView.getEmail();
        if (!FormValidator.validateEmail(mActivity, currentEmail)) {
            return;
        }
        // Set only after the address passes validation, so a bad address never leaves the flag
        // stuck.
        emailSending = true;
        emailLoadingDialog = DialogManager.getInstance().showDialog(mActivity, 
                4, emailDialogListener);
        
        // A new sender is built on every call, all sharing captchaCallback.
        EmailCodeSender.EmailCodeSenderBuilder builder = new EmailCodeSender.EmailCodeSenderBuilder(mActivity);
        builder.setAccountConfig(AppConfig.getInstance());
        builder.setApiMethod("CommonAccount.sendCodeByEmail");
        builder.setCondition("0");
        builder.setCallback(captchaCallback);
        EmailCodeSender mailSender = builder.build();
        if (!currentEmail.equalsIgnoreCase(lastEmail)) {
            lastEmail = currentEmail;
            sendToken = null;
        }
        // The calls differ only in the last argument: the token from the previous send, or null
        // for a first send.
        if (sendToken != null) {
            mailSender.sendCode(currentEmail, null, null, null, null, sendToken);
        } else {
            mailSender.sendCode(currentEmail, null, null, null, null, null);
        }
    }
    
    private final EmailCodeSender.EmailCodeCallback captchaCallback = new EmailCodeSender.EmailCodeCallback() {

        @Override
        public void onSuccess(VtResponse mailResult) {
            hideEmailLoading();
            MessageHelper.getInstance().show(mActivity, ResourceUtils
                    .getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            // The returned verifyToken becomes the token for the next send to the same address.
            sendToken = mailResult.verifyToken;
            showVerifyView(currentEmail);
        }

        // Both auth-required and captcha-required open the captcha view; only the captcha case
        // also shows a toast.
        @Override
        public void onAuthRequired() {
            hideEmailLoading();
            showCaptchaView(currentEmail);
        }

        @Override
        public void onError(int errorCode, int subCode, String message) {
            hideEmailLoading();
            MessageHelper.getInstance().show(
                    mActivity, ErrorMessages.getErrorMessage(mActivity, errorCode, subCode, message));
        }

        @Override
        public void onCaptchaRequired() {
            hideEmailLoading();
            showCaptchaView(currentEmail);
            MessageHelper.getInstance().show(
                    mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
        
    };
    
    public void showOauthLoading() {
        oauthLoading = true;
        oauthLoadingDialog = DialogManager.getInstance().showDialog(
                mActivity, 9, oauthDialogListener);
    }
    
    /**
     * When the presenter has an args bundle, the email args are merged into it, changing it, and
     * the merged bundle is shown; otherwise the email args go alone.
     */
    private void showVerifyView(String email) {
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(VerifyScene.COMPLETE_INFO, email);
        Bundle bundle = mArgsBundle;
        if (bundle != null) {
            bundle.putAll(args);
            mView.showVerifyView(mArgsBundle);
        } else {
            mView.showVerifyView(args);
        }
    }
    
    public void hideOauthLoading() {
        oauthLoading = false;
        DialogUtils.dismissSafely(mActivity, oauthLoadingDialog);
    }
    
    private void showCaptchaView(String email) {
        Bundle arg = CaptchaVerifyPresenter.buildEmailArgs(VerifyScene.COMPLETE_INFO, email);
        // The verify mode is set only for the captcha path, not for the verify view.
        arg.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.COMPLETEEMAIL.name());
        Bundle bundle = mArgsBundle;
        if (bundle != null) {
            bundle.putAll(arg);
            mView.showCaptchaView(mArgsBundle);
        } else {
            mView.showCaptchaView(arg);
        }
    }
    
    /**
     * skipFill "1" skips saving extra info; "0" validates and sends the entered email.
     */
    private void submitOauthLogin(String skipFill) {
       KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        // Ignores new submits while a login request is pending.
        if (oauthLoading) {
            return;
        }
        
        Map<String,String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        if (skipFill.equals("0")) { // 保存补充信息
            String email = mView.getEmail();
            if (!FormValidator.validateEmail(mActivity, email)) {
                return;
            }
            params.put("email", email);
        }
        
        // Shown only after validation passes, so a rejected email leaves no spinner or busy flag.
        showOauthLoading();
        requestOauthLogin(params);
    }
    
    private void requestOauthLogin(Map<String, String> params) {
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), oauthRpcCallback);
        // This is taken from the request params, so it is set only when the email is being saved.
        submittedEmail = params.get("email");
        // The parser turns the body into a TokenResponse and returns null when parsing fails.
        request.request("CommonAccount.oauthLoginNew",params, null, null,
                new RpcRequest.RpcResponseParser() {
                
                @Override
                public RpcResponse parse(String content) {
                    TokenResponse response = new TokenResponse();
                    if (response.parse(content)) {
                        return response;
                    }
                    return null;
                }
            });
    }
    
    private final RpcCallback oauthRpcCallback = new RpcCallback() {

        @Override
        public void onRpcError(int errorCode, int subCode, String message, RpcResponse r) {
            // Dismisses the loading first, then passes the codes to the inherited error handling.
            hideOauthLoading();
            handleLoginError(errorCode, subCode, message, null, 0);

        }

        @Override
        public void onRpcSuccess(RpcResponse r) {
            // The busy flag is cleared at once; the dialog is dismissed here only when an access
            // token came back.
            oauthLoading = false;
            TokenResponse response = (TokenResponse) r;
            // An empty access token is the case that carries user info to finish.
            if (TextUtils.isEmpty(response.getAccessToken())) {
                LoginResult result = response.getUserInfo();
                // With no submitted email, account is the nickname, or the username when the
                // nickname is empty. With an email, account and email both carry the address.
                result.account = (TextUtils.isEmpty(submittedEmail)) ? 
                               (TextUtils.isEmpty(result.nickname) ? result.username : result.nickname) :
                                submittedEmail ;
                result.email = submittedEmail;
                result.platform = platformName;
                // The platform name is stored in the second string cache.
                SecondStringCache cache = new SecondStringCache(mActivity);
                cache.save(platformName);
                if (userInfoSaver == null) {
                    // Given this presenter as well as the activity.
                    userInfoSaver = new SecCheckDialogHandler(mActivity, CompleteUserInfoEmailInputPresenter.this);
                }
                userInfoSaver.handleResult(result);
            } else {
                hideOauthLoading();
            } 
        }
    };
}
