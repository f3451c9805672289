/*
 * Drives a screen where an account, identified by the Q and T values from the bundle, gets a new
 * password after an SMS code check. Button actions wired in onResume lead to requestSmsCode, which
 * validates input and calls sendSmsRequest. The SMS callbacks either keep the returned token and
 * start a countdown with an SMS observer, or fetch an image captcha that must be entered before
 * the next send. Submitting runs a weak-password check RPC and, only if it succeeds, the reset
 * RPC, whose response becomes a LoginResult for the page callback or the activity. The isSending,
 * isResetting and isFetchingCaptcha flags block a second request while one is pending.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.SmsCodeSender;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.helper.SmsCodeObserver;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.MobileResetPasswordView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.CaptchaManager;
import app.account.request.RpcRequest;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.CaptchaData;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestSigner;
import app.account.request.rpc.response.AccountResponse;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;
import app.qos.crypto.PasswordCrypto;
import app.qos.crypto.PasswordEncryptor;

import java.util.HashMap;

/**
 * 短信验证身份时，修改密码的presenter
 */

public class ModifyPwdPresenter extends BasePresenter<MobileResetPasswordView> {

    /**
     * Read from the bundle in onCreate; when it is null, or its handleResult returns false,
     * onSuccess finishes the activity with the result itself.
     */
    private PageCallback callbackListener;
    /**
     * Starts as the bundle's phone number. When the mobile is not the bound one, requestSmsCode
     * overwrites it with country code plus typed number, e.g. "86" and "123456789" give
     * "86123456789". That value is sent with the SMS and reset requests and passed to
     * toLoginResult.
     */
    private String defaultPhone;
    private String accountQ;
    private String accountT;
    private String accountQid;

    // 短信控件
    private TimeoutDialog smsDialog;
    private SmsCodeSender smsCodeRequester;
    private SmsCodeObserver smsRetriever;

    // 重置密码控件
    private TimeoutDialog resetPwdDialog;

    /**
     * True while an SMS send is pending; every SMS callback and the wait dialog's timeout set it
     * back to false.
     */
    private boolean isSending = false;
    /**
     * Non-null means an image captcha was fetched: its text must pass validation and its sc key
     * goes with the next SMS request. It is cleared after a successful send or when the image
     * cannot be shown.
     */
    private CaptchaData captchaInfo = null;
    /**
     * Stops fetchCaptcha from starting a second request until captchaCallback reports success or
     * error.
     */
    private boolean isFetchingCaptcha = false;


    // 登录
    private String autoLogin = "1"; //是否自动登录
    /**
     * Both are filled in onCreate with defaults when the bundle leaves them empty, and are sent as
     * head_type and fields with the reset request.
     */
    private String headIconSize;
    private String userInfoFields;


    private String accountType = "user";

    /**
     * True from the start of the weak-password check until the reset RPC returns or the reset
     * dialog times out; submitNewPassword does nothing while it is set.
     */
    private boolean isResetting = false;

    /**
     * Default accepts optional leading whitespace and then 5 to 15 digits; a country picked on the
     * country page replaces it with that country's pattern.
     */
    private String phoneRegex = "\\s*[0-9]{5,15}";

    /**
     * The vt value from the last successful send; once set, later sends pass it instead of the
     * captcha key and text.
     */
    private String smsToken = null;

    /**
     * A null result comes from buildLoginResult after it has already sent the activity back, so
     * nothing more is done.
     */
    private void onSuccess(LoginResult lr) {
        if (lr == null) {
            return;
        }
        if (callbackListener == null || !callbackListener.handleResult(mActivity, lr)) {
            mActivity.finishWithValue(lr);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 241 is the one openChangePasswordWeb uses; with result 1 the activity
        // finishes with the same code and data after a 200 ms post on a new Handler.
        if (requestCode == 241 && resultCode == 1) {//修改成功的回调
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.finishWithResult(resultCode, data);
                }
            }, 200);
        }
        // Request code 17 is the one the country action uses; the chosen country updates the view
        // and replaces phoneRegex, so later phone checks use its pattern.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            CountryInfo info = (CountryInfo) data.getParcelableExtra("data");
            mView.updateSelectedCountryInfo(info.getCountryName(), info.getCountryCode());
            phoneRegex = info.getPattern();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A listener that cannot be read or cast leaves callbackListener null, so onSuccess falls
        // back to finishing the activity.
        try {
            callbackListener = (PageCallback) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        defaultPhone = savedInstanceState.getString("default_phone_number");
        accountQ = savedInstanceState.getString("qihoo_account_q");
        accountT = savedInstanceState.getString("qihoo_account_t");
        accountQid = savedInstanceState.getString("qihoo_account_qid");

        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // Only the initial value is shown here; sends and validation read whatever the view holds
        // later.
        mView.setMobile(defaultPhone);
    }

    @Override
    public void onDestroy() {
        // Closes both wait dialogs, removes the SMS observer and stops the countdown, so none of
        // them outlives the presenter.
        DialogUtils.dismissSafely(smsDialog);
        DialogUtils.dismissSafely(resetPwdDialog);
        CountdownHelper.unregisterSmsObserver(mActivity, smsRetriever);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All five view actions are set again on every resume and route straight to the
        // presenter's private methods.
        mView.setSendSmsListener(new ActionCallback() {

            @Override
            public void call() {
                requestSmsCode();
            }
        });
        mView.setResetPasswordListener(new ActionCallback() {

            @Override
            public void call() {
                submitNewPassword();
            }
        });
        mView.setOtherWaysAction(new ActionCallback() {

            @Override
            public void call() {
                openChangePasswordWeb();
            }
        });
        mView.setOnTitleBarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });
        mView.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                // The result comes back to onActivityResult under request code 17.
                showView("qihoo_account_select_country", null, 17);
            }
        });
    }


    /**
     * If a captcha was fetched, its text must pass first; failing that returns without touching
     * isSending. Then isSending is set and the wait dialog is shown, and for a mobile that is not
     * the bound one the typed phone is checked with phoneRegex. A rejected phone clears isSending
     * and closes the dialog at once; otherwise sendSmsRequest runs and an SMS callback clears the
     * flag later.
     */
    private void requestSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (isSending) {
            return;
        }
        String imgCaptcha = "";
        if (captchaInfo != null) {
            imgCaptcha = mView.getCaptcha();
        }
        // 若获取过图形验证码，则需要判定
        if (captchaInfo == null || CodeValidator.validateImageCaptcha(mActivity, imgCaptcha)) {
            isSending = true;
            // 显示等待窗口
            smsDialog = DialogManager.getInstance().showDialog(mActivity, 5, dismissListener);
            // 选绑，需要电话号码校验
            if (!mView.isBindMobile()) {
                // defaultPhone is updated before the check, so even a rejected number replaces the
                // earlier value.
                defaultPhone = mView.getCountryCode() + mView.getCurrentMobile();
                if (FormValidator.validatePhone(mActivity, mView.getCurrentMobile(), mView.getCountryCode(), phoneRegex)) {
                    sendSmsRequest();
                } else {
                    isSending = false;
                    dismissSmsDialog();
                }
            }
            // 默认发送短信流程
            else {
                sendSmsRequest();
            }
        }
    }

    /**
     * The captcha is checked only when its field is visible and a captcha exists, then the SMS
     * code and the new password; any failed check returns before any state changes. After that,
     * isResetting is set, the wait dialog is shown, the button is disabled and the weak-password
     * check starts.
     */
    private void submitNewPassword() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        if (isResetting) {
            return;
        }
        final String captcha;
        final String smsCode;
        final String newPass;

        // 需要验证图形码时判定
        if (mView.isCaptchaVisiable()) {
            captcha = captchaInfo == null ? "" : mView.getCaptcha();
            if (captchaInfo != null && !CodeValidator.validateImageCaptcha(mActivity, captcha)) {
                return;
            }
        }
        smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }
        newPass = mView.getNewPassword();
        if (!PasswordValidator.validatePassword(mActivity, newPass)) {
            return;
        }

        //弱密码检测，校验通过之后调用修改密码接口
        isResetting = true;
        resetPwdDialog = DialogManager.getInstance().showDialog(mActivity, 5, resetDismissListener);
        mView.setBtnEnable(false);

        // The signer's key encrypts the password for the weak-password check only; the reset
        // request encodes it with PasswordCrypto instead.
        final RequestSigner requestSigner = new RequestSigner();
        requestSigner.init(mActivity);

        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {
            // A failed check undoes what submitNewPassword set: it clears isResetting, closes the
            // dialog, shows the error and enables the button again.
            @Override
            public void onRpcError(int type, int code, String message, RpcResponse response) {
                // 隐藏等待对话框
                isResetting = false;
                dismissResetDialog();
                MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, type, code,
                        message));
                mView.setBtnEnable(true);
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                // The dialog, the disabled button and isResetting stay as they are;
                // resetPwdCallback releases them when the reset returns.
                requestPasswordReset(newPass, smsCode);
            }
        });
        request.request(
                "CommonAccount.checkWeakPwd",
                new HashMap<String, String>() {
                    {
                        put("pwd", PasswordEncryptor.encrypt(newPass, requestSigner.getKey()));
                    }
                },
                new HashMap<String, String>() {
                    {
                        put("Q", accountQ);
                        put("T", accountT);
                    }
                });

    }


    /**
     * Picks one of four sendSmsCode calls. A stored smsToken is sent in place of the captcha key
     * and text, and for a mobile that is not the bound one defaultPhone is added, otherwise null
     * is passed. imgKey stays empty unless a captcha was fetched and some text was entered.
     */
    private void sendSmsRequest() {
        String imgCaptcha = "";
        if (captchaInfo != null) {
            imgCaptcha = mView.getCaptcha();
        }
        String imgKey = "";
        if (captchaInfo != null && !TextUtils.isEmpty(imgCaptcha)) {
            imgKey = captchaInfo.sc;
        }

        // 需要校验验证码
        if (null != captchaInfo) {
            if (!CodeValidator.validateImageCaptcha(mActivity,
                    imgCaptcha)) {
                return;
            }
        }
        // 初始化短信接口
        if (smsCodeRequester == null) {
            SmsCodeSender.SmsCodeSenderBuilder senderBuilder = new SmsCodeSender.SmsCodeSenderBuilder(mActivity);
            senderBuilder.setAccountConfig(AppConfig.getInstance());
            senderBuilder.setSmsScene("10");
            senderBuilder.setCallback(smsCallback);
            smsCodeRequester = senderBuilder.build();
        }

        if (smsToken != null) {
            if (!mView.isBindMobile()) {
                smsCodeRequester.sendSmsCode(accountQ, accountT, smsToken, defaultPhone);
            }
            // 默认发送短信流程
            else {
                smsCodeRequester.sendSmsCode(accountQ, accountT, smsToken, null);
            }
        } else {
            // 选绑，需要电话号码校验
            if (!mView.isBindMobile()) {
                smsCodeRequester.sendSmsCode(accountQ, accountT, imgKey, imgCaptcha, defaultPhone);
            }
            // 默认发送短信流程
            else {
                smsCodeRequester.sendSmsCode(accountQ, accountT, imgKey, imgCaptcha, null);
            }
        }
    }

    /**
     * Drops any earlier observer before registering the new one, so only one fills codes; then the
     * view starts its countdown.
     */
    private void startSmsCountDown() {
        CountdownHelper.unregisterSmsObserver(mActivity, smsRetriever);
        smsRetriever = CountdownHelper.registerSmsObserver(mActivity,
                new SmsCodeObserver.SmsCodeListener() {
                    @Override
                    public void fillSmsCode(String code) {
                        // An SMS can arrive when mView is null, so the code is filled in only
                        // while the view exists.
                        if (mView != null) {
                            mView.fillSmsCodeET(code);
                        }
                    }
                });
        mView.showSendSmsCountDown120s();

    }


    /**
     * The page gets the Q, T and qid values, and request code 241 routes its result back to
     * onActivityResult.
     */
    private void openChangePasswordWeb() {
        String title = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_webview_chpwd);
        String url = "https://account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
        Bundle args = WebArgs.create(title, url);
        args.putString("Q", accountQ);
        args.putString("T", accountT);
        args.putString("qid", accountQid);
        toWebView(args, 241);
    }

    // -----------------------------------------------------------------------------------------------------
    // 共用回调函数
    // -----------------------------------------------------------------------------------------------------
    private final TimeoutDialog.OnTimeoutListener dismissListener = new TimeoutDialog.OnTimeoutListener() {
        // Clears isSending on timeout, so another send can be tried without waiting for
        // smsCallback.
        @Override
        public void onTimeout(Dialog dialog) {
            isSending = false;
            dialog.dismiss();
        }
    };

    /**
     * Each outcome first clears isSending and closes the wait dialog. Only success keeps the
     * token, drops the captcha and starts the countdown; the other three fetch a new image
     * captcha, except for a network error.
     */
    private final SmsSendCallback smsCallback = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult result) {
            isSending = false;
            // 隐藏等待窗口
            dismissSmsDialog();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Later sends pass this token instead of the captcha key and text.
            smsToken = result.vt;
            // 发送成功后才清空
            captchaInfo = null;
            // 开启计时器
            startSmsCountDown();
        }

        @Override
        public void onAuthRequired() {
            // Shows the captcha prompt and fetches a captcha, so the next send carries it.
            isSending = false;
            // 隐藏等待窗口
            dismissSmsDialog();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            fetchCaptcha();
        }

        @Override
        public void onSmsSendError(int type, int code, String message) {
            isSending = false;
            // 隐藏等待窗口
            dismissSmsDialog();
            // 网络异常不需要再获取图形验证码
            if (!ErrorMessages.isNetworkError(code)) {
                fetchCaptcha();
            }
            // 显示错误信息
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, type, code, message));
        }

        @Override
        public void onCaptchaRequired() {
            isSending = false;
            // 隐藏等待窗口
            dismissSmsDialog();
            fetchCaptcha();
            // 显示错误信息
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    // -----------------------------------------------------------------------------------------------------
    // 获取图形验证码
    // -----------------------------------------------------------------------------------------------------
    private void fetchCaptcha() {
        // Returns while a fetch is pending. Both branches of captchaCallback clear the flag, so a
        // failed fetch can be tried again.
        if (isFetchingCaptcha) {
            return;
        }
        isFetchingCaptcha = true;
        // 获取图形验证码
        CaptchaManager captchaManager = new CaptchaManager(mActivity, AppConfig.getInstance(), captchaCallback);
        captchaManager.fetchCaptcha();
    }

    // 处理获取图形验证码的结果
    private final CaptchaCallback captchaCallback = new CaptchaCallback() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            isFetchingCaptcha = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int result) {
            isFetchingCaptcha = false;
            showCaptchaError(result);
        }
    };

    // -----------------------------------------------------------------------------------------------------
    // 隐藏短信等待窗口
    // -----------------------------------------------------------------------------------------------------
    private void dismissSmsDialog() {
        DialogUtils.dismissSafely(mActivity, smsDialog);
    }

    // -----------------------------------------------------------------------------------------------------
    // 显示图片验证码及错误提示
    // -----------------------------------------------------------------------------------------------------
    // 显示验证码
    private void showCaptcha(CaptchaData data) {
        // 显示图片验证码
        captchaInfo = data;
        // captchaInfo is set before decoding. decodeByteArray returns null for data it cannot
        // decode, so setDensity then throws, and the catch resets captchaInfo to null. A null
        // captchaInfo means requestSmsCode stops asking for captcha text.
        byte[] imageData = data.image;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full size, sample size 1, in ARGB_8888 and marks the bitmap as high
            // density for display.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap map = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            map.setDensity(DisplayMetrics.DENSITY_HIGH);
            // Tapping the captcha goes back through fetchCaptcha, so its pending guard also covers
            // refreshes.
            mView.showCaptcha(map, new ActionCallback() {
                @Override
                public void call() {
                    fetchCaptcha();
                }
            });
        } catch (Throwable e) {
            captchaInfo = null;
        }
    }

    // 显示获取验证码失败的提示
    private void showCaptchaError(int result) {
        // Uses the fixed type with the captcha result code to pick a message, and passes no server
        // text.
        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, 10002, result, ""));
    }

    // -----------------------------------------------------------------------------------------------------
    // 重置密码 控件及回调
    // -----------------------------------------------------------------------------------------------------
    private void requestPasswordReset(final String newPass, final String smsCode) {
        // Sends the SMS code, the encoded new password and the login options. The account is added
        // only for a mobile that is not the bound one, using the defaultPhone built in
        // requestSmsCode. The trailing nulls and accountType are passed through as given.
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), resetPwdCallback);

        request.request(
                "CommonAccount.findAccountPwd",
                new HashMap<String, String>() {
                    {
                        put("smscode", smsCode);
                        // 加密新密码
                        put("newpwd", PasswordCrypto.encode(newPass));
                        put("autoLogin", autoLogin);
                        put("head_type", headIconSize);
                        put("fields", userInfoFields);
                        if (!mView.isBindMobile()) {
                            put("account", defaultPhone);
                        }
                    }
                },
                new HashMap<String, String>() {
                    {
                        put("Q", accountQ);
                        put("T", accountT);
                    }
                }, null, null, accountType);
    }

    /**
     * Both branches clear isResetting, close the dialog and enable the button, so the form can be
     * submitted again whatever the outcome.
     */
    private final RpcCallback resetPwdCallback = new RpcCallback() {

        @Override
        public void onRpcError(int type, int code, String message,
                               RpcResponse response) {
            isResetting = false;
            // 隐藏等待窗口
            dismissResetDialog();
            mView.setBtnEnable(true);
            // 显示错误信息
            showRpcError(type, code, message);
        }

        @Override
        public void onRpcSuccess(RpcResponse response) {
            isResetting = false;
            // 隐藏等待窗口
            dismissResetDialog();
            mView.setBtnEnable(true);
            handleRpcResponse(response);
        }
    };

    /**
     * On timeout, only the dialog and isResetting are reset. The button disabled in
     * submitNewPassword stays off until an RPC callback enables it.
     */
    private final TimeoutDialog.OnTimeoutListener resetDismissListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            isResetting = false;
        }
    };

    // 处理重置密码返回正确结果
    private void handleRpcResponse(RpcResponse response) {
        LoginResult result = buildLoginResult(response);
        onSuccess(result);
    }

    /**
     * A response with null data sends the activity back and returns null, which onSuccess ignores.
     * Otherwise the response's result and cookies fill an AccountResponse, which turns into a
     * LoginResult with defaultPhone.
     */
    private LoginResult buildLoginResult(RpcResponse response) {
        if (response.data == null) {
            mActivity.goBack();
            return null;
        }
        AccountResponse result = new AccountResponse("user");
        result.payload = response.getResult();
        result.parseCookies(response.getCookies());
        return result.toLoginResult(defaultPhone);
    }

    private void showRpcError(int type, int code, String message) {
        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, type, code, message));
    }

    public void dismissResetDialog() {
        DialogUtils.dismissSafely(mActivity, resetPwdDialog);
    }
}
