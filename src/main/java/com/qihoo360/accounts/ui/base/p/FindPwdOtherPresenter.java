/*
 * Runs a password-reset screen that works through an email address: it sends a verification code
 * to the email in mEmail, then checks and submits a new password with that code, and turns the
 * server reply into a LoginResult. onCreate reads the email, a verify token, captcha values and
 * profile options from the argument bundle, and onResume binds the view's two buttons to
 * doCommandSendSmsCode and doSavePwd. A successful send stores a verify token in mVt for later
 * sends, while a captcha or auth demand opens the captcha view instead. A reset runs local
 * validation, then PasswordChecker, then the findAccountPwd RPC, whose reply goes through
 * handleSavePwdSuccess to a PageCallback or to the activity's result. Two pending flags, each
 * paired with a timeout dialog, keep a second send or reset from starting while one is running.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.qos.TraceReporter;
import app.account.request.PasswordChecker;
import app.account.request.RpcRequest;
import app.account.request.callback.WeakPasswordListener;
import app.account.request.callback.RpcCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.qos.crypto.PasswordCrypto;
import app.account.request.rpc.response.AccountResponse;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.account.VtResponse;
import com.qihoo360.accounts.ui.base.account.EmailCodeSender;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.SmsCodeObserver;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.ResetPasswordEmailView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过第三者方式找回密码（邮箱）
 */
public class FindPwdOtherPresenter extends BasePresenter<ResetPasswordEmailView> {

    /**
     * Request code checked in onActivityResult; when it matches, the SMS observer and countdown
     * are restarted.
     */
    public static final int REQUEST_FIND_PWD = 241;

    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";

    private static final String TAG = "FindPwdOtherPresenter";

    /**
     * Progress dialog for a code send; closed by any send callback or by its own timeout.
     */
    private TimeoutDialog mSendEmsCodeDialog;

    private TimeoutDialog mSavingPwdDialog;

    /**
     * Set just before a send; every send callback and the send timeout clear it, so a new tap
     * works again.
     */
    private boolean mSendEmsCodePending = false;

    /**
     * Built on the first send and reused for every later send on this presenter.
     */
    private EmailCodeSender mSendEmsCode;

    /**
     * Optional handler from the arguments; when it returns true from handleResult, the activity is
     * not finished with the result.
     */
    private PageCallback mAccountListener;

    private Bundle mArgsBundle;

    private SmsCodeObserver mInboxContentObserver;

    /**
     * Verify token, read from key.sms.vt in onCreate or set by a successful send; while non-null,
     * sends pass it and not the captcha values.
     */
    private String mVt = null;

    private String mEmsCode;

    private String mHeadType;

    private String mUserInfoFields;

    /**
     * Captcha values from the arguments, used only on sends made while mVt is null.
     */
    private String mCaptchaUC;

    private String mCaptchaSC;

    /**
     * Sent as the autoLogin parameter of the reset request.
     */
    private String mAutoLogin = "1";

    /**
     * Key under which the reset response data is read, both by RpcRequest and by AccountResponse.
     */
    private String mResDataKey = "user";

    private boolean mResetPwdPending = false;

    private String mEmail = "";

    /**
     * Each callback clears the send flag and closes the send dialog before doing its own work.
     */
    private final EmailCodeSender.EmailCodeCallback mSendEmsCodeListener = new EmailCodeSender.EmailCodeCallback() {

        @Override
        public void onError(int errorType, int errorCode, String errorMsg) {
            mSendEmsCodePending = false;
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            closeSendSmsCodeDialog();
        }

        @Override
        public void onAuthRequired() {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            // Auth demand opens captcha verification for the same email, with no toast, unlike
            // onCaptchaRequired.
            startCaptchaVerifyFragment(mEmail);
        }

        @Override
        public void onSuccess(VtResponse info) {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils
                    .getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            // Restarts the countdown on the view so the resend button waits before it can be used
            // again.
            mView.showSendSmsCountDown120s();
            // Later sends will use this token in place of the captcha values.
            mVt = info.verifyToken;
        }

        @Override
        public void onCaptchaRequired() {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            startCaptchaVerifyFragment(mEmail);
            MessageHelper.getInstance().show(mActivity, ResourceUtils
                    .getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

    };


    /**
     * Clears the flag so the user can try again; a late callback from the sender still runs its
     * own steps.
     */
    private final TimeoutDialog.OnTimeoutListener mSendEmsCodeTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mSendEmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Timeout for the saving dialog; clearing the flag allows a new reset attempt.
     */
    private final TimeoutDialog.OnTimeoutListener mDialogTimeoutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mResetPwdPending = false;
        }
    };

    private final RpcCallback mFindPwdListener = new RpcCallback() {

        @Override
        public void onRpcSuccess(RpcResponse info) {
            mResetPwdPending = false;
            closeLoadingDialog();
            // The reply is handled first; the trace event is sent after that.
            handleSavePwdSuccess(info);

            TraceReporter.getInstance().report("emailRePwdSms_submitSuccess_jk");
        }

        @Override
        public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponse info) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdError(errorType, errorCode, errorMsg);

            // Extras carry one string, e.g. errorCode 5, errorType 2, errorMsg "x" gives
            // "onSmsCodeError : errorcode=5,errorType=2,errorMsg=x".
            Map<String, String> map = new HashMap<String, String>();
            map.put("error", "onSmsCodeError : errorcode=" + errorCode
                    + ",errorType=" + errorType + ",errorMsg=" + errorMsg);
            TraceReporter.getInstance().reportWithExtras("emailRePwdSms_submitFail_jk", map);
        }
    };

    public FindPwdOtherPresenter() {
    }

    /**
     * Goes through DialogUtils with the activity rather than dismissing the dialog directly.
     */
    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissSafely(mActivity, mSendEmsCodeDialog);
    }

    private void doCommandSendSmsCode() {
        // The keyboard is hidden even when the send is then skipped.
        KeyboardUtils.hideKeyboard(mActivity);

        if (mSendEmsCodePending) {
            return;
        }

        if (!FormValidator.validateEmail(mActivity, mEmail)) {
            return;
        }

        mSendEmsCodePending = true;
        // The dialog is shown before the sender is built, and its timeout listener clears the
        // pending flag.
        mSendEmsCodeDialog = DialogManager.getInstance().showDialog(mActivity, 5,
                mSendEmsCodeTimeOutListener);

        if (mSendEmsCode == null) {
            mSendEmsCode = new EmailCodeSender.EmailCodeSenderBuilder(mActivity).setAccountConfig(AppConfig.getInstance())
                    .setApiMethod("CommonAccount.sendCodeByEmail").setCondition("1").setCallback(mSendEmsCodeListener)
                    .build();
        }

        // A stored token takes precedence; captcha values are sent only when no token exists.
        if (mVt != null) {
            mSendEmsCode.sendCode(mEmail, null, null, null, null, mVt);
        } else {
            mSendEmsCode.sendCode(mEmail, null, null, mCaptchaSC, mCaptchaUC, null);
        }
    }

    /**
     * Checks email, then code, then password, stopping at the first failure; each validator gets
     * the activity to report its own message.
     */
    private final void doSavePwd() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        // Blocks a second reset while one is running. The flag clears on a PasswordChecker error, on
        // either RPC result, or on the dialog timeout; a PasswordChecker success leaves it set until the
        // reset RPC answers.
        if (mResetPwdPending) {
            return;
        }

        // Stored in a field because findPwdRequest reads the field, not its parameter.
        mEmsCode = mView.getEmailSmsCode();

        if (!FormValidator.validateEmail(mActivity, mEmail)) {
            return;
        }

        if (!CodeValidator.validateEmailCode(mActivity, mEmsCode)) {
            return;
        }

        final String password = mView.getNewPassword();
        if (!PasswordValidator.validatePassword(mActivity, password)) {
            return;
        }

        // Flag and dialog are set before PasswordChecker runs, so a tap during the check is
        // ignored.
        mResetPwdPending = true;
        mSavingPwdDialog = DialogManager.getInstance().showDialog(mActivity, 5,
                mDialogTimeoutListener);

        // The new password goes to PasswordChecker first; the reset request is sent only from its
        // onSuccess.
        new PasswordChecker(mActivity, AppConfig.getInstance(), new WeakPasswordListener() {

            @Override
            public void onError(int errorType, int errorCode, String errorMsg) {
                // A checker error ends the attempt here, and no reset request is sent.
                mResetPwdPending = false;
                closeLoadingDialog();
                MessageHelper.getInstance().show(mActivity, ErrorMessages
                        .getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            }

            @Override
            public void onSuccess() {
                findPwdRequest(password, mEmsCode);
            }
        }).checkWeakPassword(mEmail, password);
    }

    /**
     * Builds the request parameters with the fixed findWay value and the profile options read in
     * onCreate, then sends the RPC with mFindPwdListener as the callback.
     */
    private void findPwdRequest(final String password, final String emsCode) {

        final HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("account", mEmail);

                // Reads the field mEmsCode, which doSavePwd set just before PasswordChecker ran.
                put("emailcode", mEmsCode);
                put("findWay", "8");
                // The new password is sent only after passing through PasswordCrypto.encode.
                put("newpwd", PasswordCrypto.encode(password));
                put("autoLogin", mAutoLogin);
                put("head_type", mHeadType);
                put("fields", mUserInfoFields);
            }
        };

        final String url = "CommonAccount.findAccountPwd";

        new RpcRequest(mActivity, AppConfig.getInstance(), mFindPwdListener).request(url, params, null, null, null,
                mResDataKey);
    }

    /**
     * With no data in the reply, the activity goes back and null is returned. Otherwise the result
     * and cookies fill an AccountResponse, which becomes a LoginResult labelled with the email
     * passed through MaskUtils.maskPhone.
     */
    private final LoginResult handleFindPwdResult(String email, RpcResponse info) {
        if (info.data == null) {
            mActivity.goBack();
            return null;
        }
        final AccountResponse userJsonInfo = new AccountResponse(mResDataKey);
        userJsonInfo.payload = info.getResult();
        userJsonInfo.parseCookies(info.getCookies());

        return userJsonInfo.toLoginResult(MaskUtils.maskPhone(email));
    }

    private final void handleSavePwdError(int errorType, int errorCode, String errorMsg) {
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorType,
                errorCode, errorMsg));
    }

    private final void handleSavePwdSuccess(RpcResponse info) {
        // A null result from handleFindPwdResult makes onSuccess return, because the activity has
        // already gone back.
        onSuccess(handleFindPwdResult(mEmail, info));
    }

    private void onSuccess(LoginResult info) {
        if (info == null) {
            return;
        }
        // The callback gets the result first; the activity is finished with the value only when
        // there is no callback or it returns false.
        if (mAccountListener != null && mAccountListener.handleResult(mActivity, info)) {
            // 已由回调方处理
        } else {
            mActivity.finishWithValue(info);
        }
    }

    /**
     * The parameter receives the email; the args select the FINDPWD scene and the FINDPASEMAIL
     * verify mode, with voice turned off.
     */
    private void startCaptchaVerifyFragment(String phoneNumber) {
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(VerifyScene.FINDPWD, phoneNumber);
        args.putBoolean("key.source.verify", true);
        args.putBoolean("key.need.voice", false);

        args.putString("qihoo_account_verify_mode",
                CaptchaVerifyPresenter.VerifyMode.FINDPASEMAIL.name());


        mView.showCaptchaView(args);
    }

    private void startSmsCountDownAndFill() {

        // Unregisters any earlier observer before registering a new one, so the field holds the
        // only observer this presenter registered.
        CountdownHelper.unregisterSmsObserver(mActivity, mInboxContentObserver);
        mInboxContentObserver = CountdownHelper.registerSmsObserver(mActivity,
                new SmsCodeObserver.SmsCodeListener() {

                    @Override
                    public void fillSmsCode(String code) {
                    }
                });
        mView.showSendSmsCountDown120s();
    }

    /**
     * Public, unlike the send dialog's close; the checker error and the reset RPC callbacks call
     * it.
     */
    public final void closeLoadingDialog() {
        DialogUtils.dismissSafely(mActivity, mSavingPwdDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FIND_PWD) {
            startSmsCountDownAndFill();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the argument bundle; all settings below come from the same bundle.
        mArgsBundle = savedInstanceState;
        // Any exception here, such as a ClassCastException, leaves the presenter without a
        // callback.
        try {
            mAccountListener = (PageCallback) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        mHeadType = savedInstanceState.getString("user_head_icon_size");
        // Empty or missing values fall back to size "s" and a fixed field list.
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }

        mUserInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        mCaptchaUC = savedInstanceState.getString("key.sms.captcha_uc");
        mCaptchaSC = savedInstanceState.getString("key.sms.captcha_sc");

        mVt = savedInstanceState.getString("key.sms.vt");
        //设置邮箱
        mEmail = savedInstanceState.getString("key.email", "");
        // The countdown starts when the screen is created.
        mView.showSendSmsCountDown120s();
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed, and the observer and countdown are stopped, before the base
        // class tears down.
        DialogUtils.dismissSafely(mSendEmsCodeDialog);
        DialogUtils.dismissSafely(mSavingPwdDialog);

        CountdownHelper.unregisterSmsObserver(mActivity, mInboxContentObserver);
        CountdownHelper.cancelCountdown();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are replaced on each resume; each one runs its action and then sends a trace
        // event, whether or not the action went ahead.
        mView.setSendEmailSmsListener(new ActionCallback() {

            @Override
            public void call() {
                doCommandSendSmsCode();
                TraceReporter.getInstance().report("emailRePwdSms_sendCode_button");
            }
        });

        mView.setResetPasswordListener(new ActionCallback() {

            @Override
            public void call() {
                doSavePwd();

                TraceReporter.getInstance().report("emailRePwdSms_submit_button");
            }
        });
    }

}
