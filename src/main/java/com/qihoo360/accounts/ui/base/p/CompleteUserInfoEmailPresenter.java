/*
 * Collects an email address and an emailed verification code to complete a user's profile after a
 * third-party OAuth login, then submits them along with the OAuth access token and open id.
 * onCreate reads the token, open id, platform name, avatar size, field list, email, captcha values
 * and verify token from the bundle, and wires the view's send-code and complete buttons to
 * doCommandSendAgain and doSetUserInfo. Sending goes through EmailCodeSender, and submitting calls
 * CommonAccount.oauthLoginNew, whose user info is passed to SecCheckDialogHandler. Each of the two
 * actions has a pending flag and a timeout dialog, so a second tap is ignored while its request is
 * still running. onCreate must run before either action, because it sets both the view listeners
 * and the request parameters.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.EmailSmsView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoEmailPresenter extends BaseLoginPresenter<EmailSmsView>{
    private static final String KEY_ACCESS_TOKEN = "_quc_subpage_access_token";
    private static final String KEY_OPEN_ID = "_quc_subpage_open_id";
    private static final String KEY_PLATFORM_NAME = "_quc_subpage_platform_name";
    /**
     * onActivityResult restarts the view's code countdown when a result comes back with this
     * request code.
     */
    public static final int REQUEST_COMPLETEINFO = 15;
    private static final String KEY_MUST_SET_INFO = "_quc_subpage_must_set_info";
    private String mAccessToken;
    private String mOpenId;
    private String mPlatformName;

    private TimeoutDialog mSendAgainDialog;
    /**
     * Set to true when a send request is dispatched. It is cleared on every send callback and on
     * dialog timeout, and while it is true doCommandSendAgain returns early.
     */
    private boolean mSendAgainPending;
    private TimeoutDialog mSetUserInfoDialog;
    private boolean mSetUserInfoPending;
    private SecCheckDialogHandler mLoginResultInterceptor;
    /**
     * Both defaults are replaced in onCreate, which falls back to these same values when the
     * bundle has none.
     */
    private String mHeadType = "s";
    private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";

    private String mCaptchaUC;
    private String mCaptchaSC;
    /**
     * Verify token. When it is non-null, resends use it instead of the captcha values, and every
     * successful send replaces it with the token from the response.
     */
    private String mVt;
    private CountryInfo mCountry;// 所在国家
    /**
     * Copy of mEmail taken when the request is made, read by the success callback to fill in the
     * login result.
     */
    private String mSetUserEmail;

    private final RpcCallback mSetUserInfoListener = new RpcCallback() {

        @Override
        public void onRpcSuccess(RpcResponse result) {
            mSetUserInfoPending = false;
            TokenResponse info = (TokenResponse) result;

            // An empty access token in the response leads to building and handing on the login
            // result. A non-empty one only closes the progress dialog.
            if (TextUtils.isEmpty(info.getAccessToken())) {
                LoginResult userInfo = info.getUserInfo();
                // With no email submitted, account falls back to the nickname, or to the username when
                // the nickname is empty. When an email was submitted, account is set to that email.
                userInfo.account = TextUtils.isEmpty(mSetUserEmail) ? (TextUtils.isEmpty(userInfo.nickname) ? userInfo.username : userInfo.nickname) : mSetUserEmail;
                userInfo.email = mSetUserEmail;
                userInfo.platform = mPlatformName;
                // Stores the platform name in SecondStringCache before the result is handed on.
                new SecondStringCache(mActivity).save(mPlatformName);

                // Created once on the first result and reused for later ones.
                if (mLoginResultInterceptor == null) {
                    mLoginResultInterceptor = new SecCheckDialogHandler(mActivity, CompleteUserInfoEmailPresenter.this);
                }
                mLoginResultInterceptor.handleResult(userInfo);
            } else {
                closeSetUserInfoDialog();
            }
        }

        @Override
        public void onRpcError(int what, int extra, String errorMsg, RpcResponse result) {
            closeSetUserInfoDialog();
            // The null and 0 fill the last two parameters of the base class's error handler.
            handleLoginError(what, extra, errorMsg, null,0);
        }
    };

    private final EmailCodeSender.EmailCodeCallback mSendEmsCodeListener = new EmailCodeSender.EmailCodeCallback() {
        @Override
        public void onSuccess(VtResponse emsResult) {
            closeSendDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            if (mView != null) {
                mView.showSmsCountdown();
            }
            // Keeping this token means the next resend takes the mVt branch in doCommandSendAgain.
            mVt = emsResult.verifyToken;
        }

        // Shows the captcha verify view again and tells the user the captcha was wrong.
        // onAuthRequired does the same without the toast.
        @Override
        public void onCaptchaRequired() {
            closeSendDialog();
            startCaptchaVerifyFragment(mEmail);
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onAuthRequired() {
            closeSendDialog();
            startCaptchaVerifyFragment(mEmail);
        }

        @Override
        public void onError(int what, int extra, String errorMsg) {
            closeSendDialog();
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, what, extra, errorMsg));
        }
    };

    /**
     * Starts as an empty string so validation never receives null. onCreate also defaults it to ""
     * when the bundle lacks the key.
     */
    private String mEmail = "";

    public CompleteUserInfoEmailPresenter() {
    }

    private final TimeoutDialog.OnTimeoutListener mSendAgainDialogTimeoutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSendAgainPending = false;
        }
    };

    private final TimeoutDialog.OnTimeoutListener mSetUserInfoTimeoutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSetUserInfoPending = false;
        }
    };

    private final int ERROR_ACCOUNT_EXIST = 1037;

    /**
     * Clears the pending flag before dismissing, so a later tap can send again even if the dialog
     * is already gone.
     */
    private void closeSendDialog() {
        mSendAgainPending = false;
        DialogUtils.dismissSafely(mActivity, mSendAgainDialog);
    }

    /**
     * Resends the email code to mEmail. It stops early when the view is gone, when a send is
     * already pending, or when the email fails validation.
     */
    private void doCommandSendAgain() {
        KeyboardUtils.hideKeyboard(mActivity);
        if(mView == null) {
            return;
        }
        if (mSendAgainPending) {
            return;
        }

        if (!FormValidator.validateEmail(mActivity, mEmail)) {
            return;
        }

        // The flag is set before the request goes out, so a repeat tap returns at the pending
        // check. The dialog's timeout listener clears it if no callback ever arrives.
        mSendAgainPending = true;
        mSendAgainDialog = DialogManager.getInstance().showDialog(
                mActivity, 4, mSendAgainDialogTimeoutListener);

        EmailCodeSender eSC = new EmailCodeSender.EmailCodeSenderBuilder(mActivity)
                .setAccountConfig(AppConfig.getInstance())
                .setApiMethod("CommonAccount.sendCodeByEmail")
                .setCondition("0")
                .setCallback(mSendEmsCodeListener)
                .build();

        // With a verify token, only the email and token are sent. Otherwise the stored captcha
        // values go in its place, and they may be null if the bundle lacked them.
        if (mVt != null) {
            eSC.sendCode(mEmail, null, null, null, null,
                    mVt);
        } else {
            eSC.sendCode(mEmail, null, null, mCaptchaSC, mCaptchaUC, null);
        }
    }

    /**
     * Sends the prepared parameters to CommonAccount.oauthLoginNew. The response is parsed into a
     * TokenResponse that reaches mSetUserInfoListener.
     */
    private void doRealSetUserInfo(Map<String, String> paramsExt) {
        RpcRequest rpc = new RpcRequest(mActivity, AppConfig.getInstance(), mSetUserInfoListener);
        mSetUserEmail = mEmail;
        rpc.request("CommonAccount.oauthLoginNew", paramsExt, null, null, new RpcRequest.RpcResponseParser() {
            @Override
            public RpcResponse parse(String response) {
                TokenResponse info = new TokenResponse();
                // A response that TokenResponse cannot parse yields null instead of a result
                // object.
                if (info.parse(response))
                    return info;
                return null;
            }
        });
    }

    /**
     * Builds the OAuth completion request. skipFill is compared with equals, so it must not be
     * null, and the view's complete listener always passes "0".
     */
    private void doSetUserInfo(String skipFill) {
        KeyboardUtils.hideKeyboard(mActivity);
        if(mView == null) {
            return;
        }

        if (mSetUserInfoPending) {
            return;
        }

        Map<String, String> paramExt = new HashMap<>();
        paramExt.put("platform", mPlatformName);
        paramExt.put("skip_fill", skipFill);
        paramExt.put("access_token", mAccessToken);
        paramExt.put("openid", mOpenId);
        paramExt.put("head_type", mHeadType);
        paramExt.put("fields", mFields);

        // Only "0" adds the email and code, after both pass validation. Any other value sends just
        // the platform, token, open id, avatar size and field list.
        if (skipFill.equals("0")) {

            if (!FormValidator.validateEmail(mActivity, mEmail)) {
                return;
            }

            String emsCode = mView.getEmailSmsCode();
            if (!CodeValidator.validateEmailCode(mActivity, emsCode)) {
                return;
            }

            paramExt.put("email", mEmail);
            paramExt.put("emailcode", emsCode);
        }

        // The dialog and pending flag are set only after validation passes, so a failed check
        // leaves no dialog open and no flag set.
        showSetUserInfoDialog();
        doRealSetUserInfo(paramExt);
    }

    /**
     * Packs the OAuth values under the private keys that onCreate reads back with the same
     * constants.
     */
    public static Bundle generateArgs(final String accessToken, String openId, boolean isMustSet, String platformName) {
        final Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, accessToken);
        args.putString(KEY_OPEN_ID, openId);
        args.putString(KEY_PLATFORM_NAME, platformName);
        args.putBoolean(KEY_MUST_SET_INFO, isMustSet);
        return args;
    }

    private void initView() {
        mView.setSendSmsCodeListener(new ActionCallback() {
            @Override
            public void call() {
                doCommandSendAgain();
            }
        });
        mView.setCompleteUserInfoListener(new ActionCallback() {
            @Override
            public void call() {
                doSetUserInfo("0");
            }
        });
    }

    /**
     * Opens the captcha view in complete-email mode for the given address, with voice verification
     * turned off.
     */
    private void startCaptchaVerifyFragment(String phone) {
        Bundle extras = CaptchaVerifyPresenter.buildEmailArgs(VerifyScene.COMPLETE_INFO, phone);
        extras.putBoolean("key.source.verify", true);
        extras.putBoolean("key.need.voice", false);
        extras.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.COMPLETEEMAIL.name());
        mView.showCaptchaView(extras);
    }

    public void closeSetUserInfoDialog() {
        mSetUserInfoPending = false;
        DialogUtils.dismissSafely(mActivity, mSetUserInfoDialog);
    }

    /**
     * super runs first, so the base class handles every result. Only REQUEST_COMPLETEINFO with a
     * live view restarts the countdown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMPLETEINFO && mView != null) {
            mView.showSmsCountdown();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mCountry = CountryPrefs.getDefaultCountry(mActivity);
        initView();
        // The bundle is dereferenced directly, so onCreate needs a non-null bundle.
        mAccessToken = bundle.getString(KEY_ACCESS_TOKEN);
        mOpenId = bundle.getString(KEY_OPEN_ID);
        mPlatformName = bundle.getString(KEY_PLATFORM_NAME);
        mHeadType = bundle.getString("user_head_icon_size");
        if(TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        // Fallback order: oauth_user_info_fields, then user_info_fields, then the built-in list.
        // For example, a bundle with only user_info_fields set to "qid,nickname" requests just
        // those two fields.
        mFields = bundle.getString("oauth_user_info_fields");
        if(TextUtils.isEmpty(mFields)) {
            mFields = bundle.getString("user_info_fields");
        }
        if(TextUtils.isEmpty(mFields)) {
            mFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        mEmail = bundle.getString("key.email", "");
        mCaptchaUC = bundle.getString("key.sms.captcha_uc");
        mCaptchaSC = bundle.getString("key.sms.captcha_sc");
        mVt = bundle.getString("key.sms.vt");
        // The countdown starts as soon as the screen is created, before this presenter has sent
        // any code.
        mView.showSmsCountdown();
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed before the base teardown. These calls pass no activity,
        // unlike the close helpers.
        DialogUtils.dismissSafely(mSetUserInfoDialog);
        DialogUtils.dismissSafely(mSendAgainDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Marks the submit as pending while its dialog shows. The timeout listener clears the flag, as
     * does closeSetUserInfoDialog and the success callback.
     */
    public void showSetUserInfoDialog() {
        mSetUserInfoPending = true;
        mSetUserInfoDialog = DialogManager.getInstance().showDialog(
                mActivity, 9, mSetUserInfoTimeoutListener);
    }
}
