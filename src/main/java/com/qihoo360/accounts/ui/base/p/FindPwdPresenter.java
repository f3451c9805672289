/*
 * Drives a reset-password-by-SMS screen for a phone number and country taken from the bundle given
 * to onCreate, with the view's send and submit actions wired in onResume. Sending a code first
 * calls an account-check RPC, and on success sends the SMS through a sender built once and reused.
 * That send uses the stored verify token when one is held and the captcha pair otherwise; auth,
 * captcha and non-network errors open a captcha view. Submitting validates phone, code and
 * password, runs a weak-password check, then calls the reset RPC. Its response becomes a
 * LoginResult that is cached and handed to the page callback or returned to the activity. The
 * flags sendingSms and resetting stop either flow from starting twice; the callbacks that end each
 * flow and the dialog timeouts clear them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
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
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.helper.SmsCodeObserver;
import com.qihoo360.accounts.ui.base.cache.AccountEntry;
import com.qihoo360.accounts.ui.base.cache.AccountListCache;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.view.ResetPasswordSmsView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.PasswordChecker;
import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.callback.WeakPasswordListener;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.AccountResponse;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;
import app.qos.crypto.PasswordCrypto;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通过手机短信重置密码：找回密码
 *
 */
public class FindPwdPresenter extends BasePresenter<ResetPasswordSmsView> {

    /**
     * The bundle given to onCreate, kept as page arguments; checkAccount adds title and url to it
     * before opening the web view.
     */
    private Bundle arguments;
    /**
     * Optional page callback read from the bundle; when its handleResult returns true, onSuccess
     * leaves the activity open.
     */
    private PageCallback callback;

    /**
     * Sent as the head_type request parameter of the reset call; onCreate falls back to "s" when
     * the bundle has none.
     */
    private String headIconSize;

    /**
     * Comma-separated field list sent as fields in the reset call; the onCreate default names six
     * fields.
     */
    private String userInfoFields;

    /**
     * Receives the mobile and country as a new entry after a successful reset.
     */
    private AccountListCache historyStore;

    /**
     * Read in onCreate only when the bundle carries no country; a non-empty stored string is used
     * to build the country.
     */
    private SimpleStringCache regionStore;

    /**
     * sms observer handle
     */
    private SmsCodeObserver smsFillerHandle;

    /**
     * 现在登陆区域
     */
    private CountryInfo country;

    /**
     * 需要发送验证码、填充验证码的手机号码
     */
    private String mobile;

    /**
     * Copied from country in onCreate and prefixed to mobile for the reset account string;
     * onSuccess compares it with "+86" to pick a cache key.
     */
    private String countryCode;

    /**
     * Shown from the start of the account check until an SMS callback, a check error or its
     * timeout ends the send flow.
     */
    private TimeoutDialog sendSmsDialog;

    /**
     * Captcha values from the verify view, used by sendVerifySms only while no verify token is
     * held; either may be null if the bundle lacked it.
     */
    private String captchaSc;

    private String captchaUc;

    /**
     * Set just before the account check starts; cleared by every smsSendListener callback, the
     * check's error path and the dialog timeout, so a stuck send can be retried.
     */
    private boolean sendingSms = false;

    /**
     * Sent as autoLogin with the reset request.
     */
    private String autoLogin = "1";

    /**
     * Passed as the last argument of the reset request.
     */
    private String headType = "user";

    /**
     * Set in submitResetPassword before the weak-password check and cleared by its error path, by
     * both rpcListener callbacks or by the dialog timeout.
     */
    private boolean resetting = false;

    /**
     * Built on the first send and reused for later resends.
     */
    private SmsCaptchaSender smsSender;

    /**
     * From the bundle's "key.sms.vt" or the vt of the last successful send; while non-null, sends
     * use it instead of the captcha pair.
     */
    private String smsVerifyToken = null;

    /**
     * Releasing the guard on timeout is what lets the send button work again after a hung request.
     */
    private final TimeoutDialog.OnTimeoutListener sendDismissListener = new TimeoutDialog.OnTimeoutListener() {
        public void onTimeout(Dialog dialog) {
            sendingSms = false;
            dialog.dismiss();
        }
    };

    /**
     * Callbacks for the SMS send started by sendVerifySms; each one first clears the send guard
     * and closes the send dialog.
     */
    private final SmsSendCallback smsSendListener = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult result) {
            sendingSms = false;
            dismissSendDialog();

            MessageHelper.getInstance().show(
                    mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // Keeping vt lets later resends go through the token path in sendVerifySms without
            // captcha values.
            smsVerifyToken = result.vt;
            // Restarts the SMS observer and the countdown only after a successful send.
            refreshSendSmsView();
        }

        @Override
        public void onAuthRequired() {
            sendingSms = false;
            dismissSendDialog();
            // The server wants extra verification, so the captcha view opens for the current
            // country and mobile.
            showCaptcha(country, mobile);
        }

        @Override
        public void onSmsSendError(int errorType, int errorCode, String errorMsg) {
            sendingSms = false;
            dismissSendDialog();

            // Network errors only show the message; every other error also opens the captcha view.
            if (!ErrorMessages.isNetworkError(errorCode)) {
                showCaptcha(country, mobile);
            }

            MessageHelper.getInstance().show(
                    mActivity,
                    ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
        }

        @Override
        public void onCaptchaRequired() {
            sendingSms = false;
            dismissSendDialog();

            showCaptcha(country, mobile);

            MessageHelper.getInstance().show(
                    mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

    };

    private TimeoutDialog resetDialog;

    /**
     * Timeout clears the reset guard so the user can submit again.
     */
    private final TimeoutDialog.OnTimeoutListener resetDismissListener = new TimeoutDialog.OnTimeoutListener() {
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            resetting = false;
        }
    };

    /**
     * Listener for the reset RPC issued by findAccountPwd; both paths clear the guard and close
     * the dialog before anything else.
     */
    private final RpcCallback rpcListener = new RpcCallback() {

        @Override
        public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponse response) {
            resetting = false;
            dismissResetDialog();

            showRpcError(errorType, errorCode, errorMsg);

            // The error fields are packed into one "error" string, e.g. "onSmsCodeError :
            // errorcode=5,errorType=2,errorMsg=x", for the trace report.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("error", "onSmsCodeError : errorcode=" +
                    errorCode + ",errorType=" + errorType +
                    ",errorMsg=" + errorMsg);
            TraceReporter.getInstance().reportWithExtras("mobileRePwdSms_submitFail_jk", param);
        }

        @Override
        public void onRpcSuccess(RpcResponse response) {
            resetting = false;
            dismissResetDialog();

            handleResetResult(response);

            TraceReporter.getInstance().report("mobileRePwdSms_submitSuccess_jk");
        }
    };

    /**
     * A null result, which parseUserInfo returns after goBack, ends here. Otherwise the cache key
     * is saved, then the history entry, then the result goes to the callback or the activity.
     */
    private void onSuccess(LoginResult result) {
        if (result == null) {
            return;
        }

        // The cache key passed to save depends on whether the country code is exactly
        // "+86".
        if ("+86".equals(countryCode)) {
            SecondStringCache mPhonePwdSMS360Store = new SecondStringCache(mActivity);
            mPhonePwdSMS360Store.save("default_360");
        } else {
            SecondStringCache mPhonePwdSMSOtherStore = new SecondStringCache(mActivity);
            mPhonePwdSMSOtherStore.save("PhonePwd");
        }

        if (historyStore != null) {
            historyStore.save(new AccountEntry(mobile, country));
        }

        // The callback has first claim on the result; returning true means it handled it and the
        // activity is not finished here.
        if (callback != null && callback.handleResult(mActivity, result)) {
            return;
        }

        mActivity.finishWithValue(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 241 restarts the SMS observer and the countdown; other results are
        // ignored.
        if (requestCode == 241) {
            refreshSendSmsView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The incoming bundle itself becomes the page arguments, so later putString calls change
        // this same object.
        arguments = savedInstanceState;

        // A missing or wrong-typed entry leaves callback null rather than failing creation.
        try {
            callback = (PageCallback) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callback = null;
        }

        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        historyStore = new AccountListCache(mActivity);
        regionStore = new SimpleStringCache(mActivity);

        //get caller params
        mobile = savedInstanceState.getString("key.sms.mobile", "");
        // Country comes from the bundle first, then from a non-empty stored region string with a
        // pattern of optional whitespace plus 5 to 15 digits, then from the default country.
        if (null != savedInstanceState.getParcelable("key.sms.country")) {
            country = savedInstanceState.getParcelable("key.sms.country");
            countryCode = country.getCountryCode();
        } else if (null != regionStore.load() && false == TextUtils.isEmpty(regionStore.load())) {
            country = new CountryInfo("", regionStore.load(), "\\s*[0-9]{5,15}", "");
            countryCode = country.getCountryCode();
        } else {
            country = CountryPrefs.getDefaultCountry(mActivity);
            countryCode = country.getCountryCode();
        }

        //get param form verify view
        captchaUc = savedInstanceState.getString("key.sms.captcha_uc");
        captchaSc = savedInstanceState.getString("key.sms.captcha_sc");
        // A non-null token here switches the first send in sendVerifySms to the token path.
        smsVerifyToken = savedInstanceState.getString("key.sms.vt");

        // Runs on creation, so the observer is registered and the countdown shown as soon as the
        // page opens.
        refreshSendSmsView();
    }

    /**
     * 回收掉屏幕时的sms handle，防护掉屏handle持有context不释放导致的内存泄露
     */
    @Override
    public void onDestroy() {
        // Dialogs, SMS observer and countdown are released before super so none of them keeps the
        // activity alive.
        DialogUtils.dismissSafely(sendSmsDialog);
        DialogUtils.dismissSafely(resetDialog);
        // 注销sms监听
        CountdownHelper.unregisterSmsObserver(mActivity, smsFillerHandle);
        // 注销countdown
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on every resume, replacing the earlier ones.
        mView.setSendSmsListener(new ActionCallback() {

                @Override
                public void call() {
                    sendSmsCode();

                    TraceReporter.getInstance().report("mobileRePwdSms_sendCode_button");
                }
            });

        mView.setResetPasswordListener(new ActionCallback() {

                @Override
                public void call() {
                    submitResetPassword();

                    TraceReporter.getInstance().report("mobileRePwdSms_submit_button");
                }
            });
    }

    /**
     * Checks run in order: no send in flight, a country, and a valid phone. Only then is the guard
     * set and the dialog shown before the account check.
     */
    private void sendSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);

        //check sms sending job started
        if (true == sendingSms) {
            return;
        }

        // check safety
        if (null == country) {
            return;
        }

        //check validate
        if (false == FormValidator.validatePhone(mActivity, mobile, countryCode, country.getPattern())) {
            return;
        }

        //init send sms started
        sendingSms = true;

        //check account, then send code
        sendSmsDialog = DialogManager.getInstance().showDialog(mActivity, 5,
                sendDismissListener);
        // The account string joins code and number; with code "+1" and mobile "5550100" it is
        // "+15550100".
        checkAccount(country.getCountryCode() + mobile);
    }

    /**
     * The phone number is the one from the bundle, not read from the view. The SMS code and new
     * password are read from the view and validated in that order before any request.
     */
    private final void submitResetPassword() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (null == mView) {
            return;
        }

        //check previous reset job
        if (true == resetting) {
            return;
        }

        // check safety
        if (null == country) {
            return;
        }

        //validate fields
        if (false == FormValidator.validatePhone(mActivity, mobile, countryCode, country.getPattern())) {
            return;
        }

        final String smsCode = mView.getSmsCode();
        if (false == CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }

        final String newPassword = mView.getNewPassword();
        if (false == PasswordValidator.validatePassword(mActivity, newPassword)) {
            return;
        }

        // The guard and dialog are set before the asynchronous weak-password check, so its error
        // path or rpcListener must clear them.
        resetting = true;
        resetDialog = DialogManager.getInstance().showDialog(mActivity, 5,
                resetDismissListener);
        //send to server
        new PasswordChecker(mActivity, AppConfig.getInstance(),
                new WeakPasswordListener() {
                    @Override
                    public void onSuccess() {
                        // Only a password that passes the check reaches the reset call; resetting
                        // stays true until rpcListener runs.
                        findAccountPwd(newPassword, smsCode);
                    }

                    @Override
                    public void onError(int errorType, int errorCode, String errorMsg) {
                        resetting = false;
                        dismissResetDialog();

                        MessageHelper.getInstance().show(
                                mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
                    }

                }).checkWeakPassword(mobile, newPassword);

    }

    /**
     * 重新注册短信验证码自动填充监听，并开始倒计时
     */
    private void refreshSendSmsView() {
        // 重置sms监听
        CountdownHelper.unregisterSmsObserver(mActivity, smsFillerHandle);
        // 开始接收短信
        smsFillerHandle = CountdownHelper.registerSmsObserver(mActivity,
                new SmsCodeObserver.SmsCodeListener() {

                        @Override
                        public void fillSmsCode(String reseiveSmsCode) {
                            // An SMS can arrive after the view is detached, so the fill is skipped
                            // when mView is null.
                            if (null != mView) {
                                mView.fillSmsCodeET(reseiveSmsCode);
                            }
                        }
                    });

        // The old observer is unregistered before a new one is registered, so one observer is held
        // at a time; the countdown restarts on every call.
        mView.showSendSmsCountDown120s();
    }

    /**
     * On first use the sender is built with condition and scene both "1" and smsSendListener as
     * callback; the token path is preferred over the captcha pair.
     */
    private final void sendVerifySms(String account) {
        if (null == smsSender) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder sender = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            sender.setAccountConfig(AppConfig.getInstance());
            sender.setCondition("1");
            sender.setSmsScene("1");
            sender.setCallback(smsSendListener);
            smsSender = sender.build();
        }

        if (null != smsVerifyToken) {
            smsSender.send(account, smsVerifyToken);
        } else {
            smsSender.send(account, captchaSc, captchaUc);
        }
    }

    /*
     * 短信发送前检验账户接口
     */
    private final void checkAccount(final String account) {
        RpcRequest mSession = new RpcRequest(mActivity, AppConfig.getInstance(),
                new RpcCallback() {

                        @Override
                        public void onRpcError(int errorType, int errorCode,
                                String errorMsg, RpcResponse response) {

                            sendingSms = false;
                            dismissSendDialog();

                            // For 1040503 the response's errdetail supplies the title and url for
                            // the web view; all other codes go to showSmsError. The cast holds
                            // because the parser below builds a CheckAccountResponse.
                            if (errorCode == 1040503) {
                                CheckAccountResponse checkResponse = (CheckAccountResponse) response;
                                arguments.putString("title", checkResponse.errDetail.title);
                                arguments.putString("url", checkResponse.errDetail.jumpTo);
                                showView("qihoo_account_web_view", arguments);
                            } else {
                                showSmsError(errorType, errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onRpcSuccess(RpcResponse response) {
                            // The guard and dialog stay up here; smsSendListener clears them when
                            // the send finishes.
                            sendVerifySms(account);
                        }
                    });
        mSession.request("UserIntf.checkAccount",
                new HashMap<String, String>() {
                    {
                        // Only the check request trims the account; sendVerifySms receives the
                        // untrimmed string.
                        put("account", account.trim());
                    }
                }, null, null, new RpcRequest.RpcResponseParser() {

                        @Override
                        public RpcResponse parse(String raw) {
                            CheckAccountResponse result = new CheckAccountResponse();
                            result.parse(raw);
                            return result;
                        }
                    });
    }

    /*
     * 手机短信重置密码接口
     */
    private void findAccountPwd(final String newPassword, final String smsCode) {
        // The password is encoded with PasswordCrypto before sending, and the account is
        // countryCode plus mobile as in sendSmsCode.
        RpcRequest mSession = new RpcRequest(mActivity, AppConfig.getInstance(), rpcListener);
        mSession.request(
                "CommonAccount.findAccountPwd",
                new HashMap<String, String>() {
                    {
                        put("account", countryCode + mobile);
                        put("smscode", smsCode);
                        put("newpwd", PasswordCrypto.encode(newPassword));
                        put("autoLogin", autoLogin);
                        put("head_type", headIconSize);
                        put("fields", userInfoFields);
                    }
                }, null, null,
                null, headType);
    }

    private final void handleResetResult(RpcResponse response) {
        LoginResult result = parseUserInfo(countryCode + mobile, response);
        onSuccess(result);
    }

    private final LoginResult parseUserInfo(String account, RpcResponse response) {
        // A response without data sends the user back and yields null, which onSuccess ignores.
        if (null == response.data) {
            mActivity.goBack();
            return null;
        }

        // The result payload and cookies are combined into a "user" AccountResponse, and the
        // account is masked before it goes into the LoginResult.
        AccountResponse result = new AccountResponse("user");
        result.payload = response.getResult();
        result.parseCookies(response.getCookies());

        return result.toLoginResult(MaskUtils.maskPhone(account));
    }

    private final void showRpcError(int errorType, int errorCode, String errorMsg) {
        MessageHelper.getInstance().show(
                mActivity, ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
    }

    private void showSmsError(int errorType, int errorCode, String errorMsg) {
        // 对1660、1105的错误做特殊处理
        if (errorCode == 1660 || errorCode == 1105) {
            // For these two codes the server message is replaced by a local string before
            // formatting.
            errorMsg = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_valid_phone);
        }

        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
    }

    private void dismissSendDialog() {
        DialogUtils.dismissSafely(mActivity, sendSmsDialog);
    }

    public final void dismissResetDialog() {
        DialogUtils.dismissSafely(mActivity, resetDialog);
    }

    /**
     * Holds the errdetail object of an account-check error; null input leaves both fields null,
     * and a missing key inside it yields "".
     */
    class ErrDetail {
        private String jumpTo;
        private String title;

        public void parseErrDetail(JSONObject raw) {
            if (raw != null) {
                jumpTo = raw.optString("jump_to");
                title = raw.optString("title");
            }
        }
    }

    /**
     * Built by checkAccount's parser; errDetail is always created, even when the response has no
     * errdetail object.
     */
    class CheckAccountResponse extends RpcResponse {
        ErrDetail errDetail;

        @Override
        public void parse(JSONObject rsp) {
            super.parse(rsp);
            errDetail = new ErrDetail();
            errDetail.parseErrDetail(rsp.optJSONObject("errdetail"));
        }
    }

    /**
     * The captcha view opens for the FINDPWD scene in FINDPASSMS mode, with the source-verify flag
     * set.
     */
    private void showCaptcha(CountryInfo country, final String mobile) {
        Bundle params = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.FINDPWD,
                country,
                mobile);
        params.putBoolean("key.source.verify", true);
        params.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.FINDPASSMS.name());
        mView.showCaptchaView(params);
    }
}
