/*
 * Binds a phone number to the signed-in account. It validates the number and any image captcha,
 * asks the server whether the number can be bound, sends an SMS code, then submits that code and
 * refreshes the login data. Sending goes sendSmsCode → checkMobileBind → sendSmsRequest →
 * smsCallback, and binding goes submitBindMobile → bindMobile → LoginRpcTask → finishWithResult.
 * The sending, binding and captchaRequesting flags block duplicate requests. lastPhone, checked,
 * sessionId and forceBind carry the bind check and SMS results into later calls. onCreate must run
 * first, because it loads the Q/T parameters, the country pattern and the argument bundle that
 * these requests use.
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

import com.qihoo360.accounts.ui.base.BasePageActivity;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.SmsCodeObserver;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.view.BindMobileView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog.OnTimeoutListener;

import app.account.request.RpcRequest;
import app.account.request.LoginRpcTask;
import app.account.request.SmsCaptchaSender;
import app.account.request.CaptchaManager;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.UserInfoCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.CaptchaData;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.SmsResult;
import app.account.request.rpc.response.RpcResponse;
import app.qos.TraceReporter;

import java.util.HashMap;

import org.json.JSONObject;

public class BindMobilePresenter extends BasePresenter<BindMobileView> {

    /**
     * Set when a send starts and cleared by the bind check, the SMS callbacks or the
     * loading-dialog timeout; while it is set, sendSmsCode returns early.
     */
    private boolean sending = false;

    /**
     * Non-null only while an image captcha is shown. Its presence makes the send and bind paths
     * read and validate the captcha field, and makes sendSmsRequest attach the captcha's sc token.
     */
    private CaptchaData captchaInfo = null;
    /**
     * Keeps requestCaptcha from starting a second fetch before captchaCallback clears it on
     * success or error.
     */
    private boolean captchaRequesting = false;

    /**
     * Built on the first send and reused afterwards, so its callback, condition and scene are
     * fixed from then on.
     */
    private SmsCaptchaSender smsRequest;

    /**
     * The default pattern allows optional spaces and then 5 to 15 digits; a restored or selected
     * country's pattern replaces it.
     */
    private String phoneRegex = "\\s*[0-9]{5,15}";

    /**
     * The vt value from the last successful SMS send. While it is set, a resend for the same
     * number passes it instead of a captcha. It is cleared when the number changes or a fresh bind
     * check runs.
     */
    private String sessionId = null;
    /**
     * Sent as force_bind with the bind request. A fresh bind check sets it to 0, and
     * forceSendSmsCode sets it to 2.
     */
    private int forceBind = 0;

    /**
     * Blocks repeat submits through both the bind request and the following login task. It is
     * cleared by their error handlers, by the final success or by the dialog timeout.
     */
    private boolean binding = false;

    /**
     * Holds the country code plus number of the last check or send, so a repeat tap on the same
     * number can skip the bind check.
     */
    private String lastPhone = "";
    /**
     * True once the server allowed lastPhone (status 0 or the forced path), which lets
     * checkMobileBind go straight to sending.
     */
    private boolean checked = false;

    private TimeoutDialog smsLoading;
    private TimeoutDialog bindLoading;
    private Dialog loadingDialog;

    private ResultCallback bindCallback;

    /**
     * Captured from the view in submitBindMobile and read again when the login task succeeds, to
     * build the masked account.
     */
    private String countryCode;
    private String phoneNumber;

    private SimpleStringCache countryProvider;

    /**
     * Passed with both server requests; it stays null unless both Q and T arrived non-empty.
     */
    private HashMap<String, String> qtParams;

    private boolean supportOversea;

    /**
     * The same Bundle that onCreate received; checkMobileBind adds tips and the mobile to it and
     * passes it on as the multi-bind view's arguments.
     */
    private Bundle arguments;

    /**
     * The current SMS observer; it is unregistered before being replaced and again in onDestroy,
     * so at most one stays registered.
     */
    private SmsCodeObserver smsCountDown;

    private boolean multiBind;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 17 is the one used when onResume opens the country view. The chosen country's
        // pattern replaces phoneRegex, so later validation follows that country, but only while
        // overseas support is on.
        if (17 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (supportOversea) {
                    final CountryInfo cty = data.getParcelableExtra("data");
                    mView.updateSelectedCountryInfo(cty.getCountryCode(), cty.getCountryName());
                    phoneRegex = cty.getPattern();
                }
            }
        } else if (170 == requestCode) {
            // Code 170 is the one used when checkMobileBind opens the multi-bind view. A returned
            // mobile skips the bind check and sends the SMS with forceBind set to 2.
            if (Activity.RESULT_OK == resultCode && data != null) {
                String mobile = data.getStringExtra("data");
                forceSendSmsCode(mobile);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = savedInstanceState;

        bindCallback = (ResultCallback) savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");

        savedInstanceState.getString("qihoo_account_bind_mobile_vt");
        String q = savedInstanceState.getString("qihoo_account_q");
        String t = savedInstanceState.getString("qihoo_account_t");
        // Both values must be non-empty; if either is missing, the requests go out with a null
        // qtParams.
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            qtParams = new HashMap<String, String>();
            qtParams.put("Q", q);
            qtParams.put("T", t);
        }

        //国外
        supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOversea);
        countryProvider = new SimpleStringCache(mActivity);

        // A cached value from countryProvider seeds the country info with the default digit
        // pattern; the auto-login extras below can still override it.
        if (!TextUtils.isEmpty((CharSequence) countryProvider.load())) {
            CountryInfo cty = new CountryInfo("", (String) countryProvider.load(), "\\s*[0-9]{5,15}", "");
            phoneRegex = cty.getPattern();
            countryCode = cty.getCountryCode();
            mView.updateSelectedCountryInfo(cty.getCountryCode(), cty.getCountryName());
        }

        // The auto-login extras fill in the number and country. When the flag is set and an
        // account is present, the send starts at once through sendSmsCode. Any exception thrown in
        // this block is swallowed, leaving the form as filled so far.
        try {//登录之后自动跳跃
            String account = savedInstanceState.getString("_quc_subpage_auto_login_account");
            CountryInfo cty = savedInstanceState.getParcelable("_quc_subpage_auto_login_country");
            boolean autoSend = savedInstanceState.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(account)) {
                mView.setPhoneNumber(account);
            }
            if (cty != null) {
                phoneRegex = cty.getPattern();
                countryCode = cty.getCountryCode();
                mView.updateSelectedCountryInfo(cty.getCountryCode(), cty.getCountryName());
            }
            if (autoSend && !TextUtils.isEmpty(account)) {
                sendSmsCode();
            }

        } catch (Exception e) {
        }
        multiBind = savedInstanceState.getBoolean("qihoo_account_support_multi_bind", false);
    }

    @Override
    public void onDestroy() {
        // Closes all three dialogs and stops the observer and countdown before super.onDestroy, so
        // none of them outlive the activity.
        DialogUtils.dismissSafely(smsLoading);
        DialogUtils.dismissSafely(bindLoading);
        DialogUtils.dismissSafely(loadingDialog);

        CountdownHelper.unregisterSmsObserver(mActivity, smsCountDown);
        CountdownHelper.cancelCountdown();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view listeners are attached again on every resume; each one just calls the
        // presenter's own send, bind or country flow.
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
                //绑定手机/获取验证码按钮
                TraceReporter.getInstance().report("bindMobile_getSms_button");

            }
        });
        mView.setBindMobileListener(new ActionCallback() {
            @Override
            public void call() {
                submitBindMobile();

            }
        });
        mView.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, 17);
                //国家区号按钮
                TraceReporter.getInstance().report("bindMobile_zone_button");
            }
        });
    }

    /**
     * Checks the number against phoneRegex and, if a captcha is shown, checks the captcha too. It
     * then shows the loading dialog and passes the country code joined with the number to
     * checkMobileBind. Any failed check returns before sending is set.
     */
    private void sendSmsCode() {

        KeyboardUtils.hideKeyboard(mActivity);

        if (null == mView) return;
        if (sending) return;
        String phone = mView.getPhoneNumber();
        if (!FormValidator.validatePhone(mActivity, phone, mView.getCountryCode(), phoneRegex)) return;
        String captcha = "";
        if (null != captchaInfo) {
            captcha = mView.getCaptcha();
        }
        if (null != captchaInfo && !CodeValidator.validateImageCaptcha(mActivity, captcha))
            return;

        sending = true;
        smsLoading = DialogManager.getInstance().showDialog(mActivity, 5, loadingListener);
        checkMobileBind(mView.getCountryCode() + phone);
    }

    /**
     * When the loading dialog times out this clears sending so the user can retry, even if the
     * request is still pending.
     */
    private final OnTimeoutListener loadingListener =
            new OnTimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    sending = false;
                    dialog.dismiss();
                }
            };

    /**
     * Unregisters any earlier observer before registering a new one, so codes are delivered to one
     * listener. A detected code is written into the SMS field only while the view is still
     * attached.
     */
    private void startSmsCountDown() {
        CountdownHelper.unregisterSmsObserver(mActivity, smsCountDown);
        smsCountDown = CountdownHelper.registerSmsObserver(mActivity, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                if (null != mView) {
                    mView.fillSmsCodeET(smsCode);
                }
            }
        });
        mView.showSendSmsCountDown120s();
    }

    /**
     * Every outcome clears sending and closes the loading dialog. Success keeps vt for resends and
     * drops the captcha. An auth or captcha demand, or any non-network error, fetches a new image
     * captcha.
     */
    private final SmsSendCallback smsCallback = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult result) {
            sending = false;
            dismissLoading();

            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // Reused by sendSmsRequest for later sends to the same number, in place of the captcha
            // token and code.
            sessionId = result.vt;
            captchaInfo = null;
            startSmsCountDown();
        }

        @Override
        public void onAuthRequired() {
            sending = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSmsSendError(int group, int code, String msg) {
            sending = false;
            dismissLoading();
            // A network failure only shows the message; every other error also loads a captcha for
            // the next attempt.
            if (!ErrorMessages.isNetworkError(code)) {
                requestCaptcha();
            }
            MessageHelper.getInstance().show(mActivity,
                    ErrorMessages.getErrorMessage(mActivity, group, code, msg));
        }

        @Override
        public void onCaptchaRequired() {
            sending = false;
            dismissLoading();
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };


    private final CaptchaCallback captchaCallback = new CaptchaCallback() {
        @Override
        public void onCaptchaSuccess(CaptchaData captchaData) {
            captchaRequesting = false;
            showCaptcha(captchaData);
        }

        @Override
        public void onCaptchaError(int code) {
            captchaRequesting = false;
            showRpcError(code);
        }
    };

    /**
     * The flag is set before the fetch and cleared in both captchaCallback branches, so taps
     * during a fetch are ignored.
     */
    private final void requestCaptcha() {
        if (captchaRequesting) return;
        captchaRequesting = true;
        CaptchaManager req = new CaptchaManager(mActivity, AppConfig.getInstance(), captchaCallback);
        req.fetchCaptcha();
    }

    private final void showCaptcha(CaptchaData captcha) {
        // Stored before decoding and cleared again if the image fails to decode, so later sends
        // and binds do not expect a captcha that was never shown.
        captchaInfo = captcha;
        byte[] data = captcha.image;
        try {
            Bitmap b = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = 1;
            // decodeByteArray returns null for bytes it cannot decode; setDensity then throws, and
            // the catch clears captchaInfo.
            b = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            b.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The refresh action goes through requestCaptcha, so its in-flight guard applies here
            // too.
            mView.showCaptcha(b, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable t) {
            captchaInfo = null;
        }
    }

    /**
     * Used for captcha fetch errors; it passes a fixed error group and an empty message to the
     * shared error text lookup.
     */
    private final void showRpcError(int code) {
        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, 10002, code, ""));
    }

    /**
     * The captcha token is attached only when a captcha is shown and something was typed into it.
     * The sender is built once. The number decides whether the stored session token is still
     * valid.
     */
    private void sendSmsRequest(String phone) {
        String captcha = "";
        if (null != captchaInfo) {
            captcha = mView.getCaptcha();
        }
        String captchaToken = "";
        if (null != captchaInfo && !TextUtils.isEmpty(captcha)) {
            captchaToken = captchaInfo.sc;
        }

        if (smsRequest == null) {
            SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setCallback(smsCallback);
            builder.setSmsScene("5");
            smsRequest = builder.build();
        }
        // After a send for number A, a call for number B clears sessionId, so B's send uses the
        // captcha route instead of A's token.
        if (!phone.equalsIgnoreCase(lastPhone)) {
            lastPhone = phone;
            sessionId = null;
        }
        if (null != sessionId) {
            smsRequest.send(phone, sessionId);
        } else {
            smsRequest.send(phone, captchaToken, captcha);
        }
    }

    private void dismissLoading() {
        DialogUtils.dismissSafely(mActivity, smsLoading);
    }

    /**
     * Marks the number as checked and sets forceBind to 2, so the later bind request carries
     * force_bind=2. It then sends without another check.
     */
    private void forceSendSmsCode(String mobile) {
        checked = true;
        forceBind = 2;
        sendSmsRequest(mobile);
    }

    /**
     * Builds the Q/T bundle that onCreate reads back into qtParams.
     */
    public static Bundle createArguments(String q, String t) {
        Bundle bundle = new Bundle();
        bundle.putString("qihoo_account_q", q);
        bundle.putString("qihoo_account_t", t);
        return bundle;
    }

    private void checkMobileBind(final String phoneNum) {

        // A repeat tap on a number that was already allowed goes straight to sendSmsRequest.
        // Because lastPhone has not changed, it keeps sessionId and resends with that token.
        if (phoneNum.equals(lastPhone) && checked) {
            sendSmsRequest(phoneNum);
            return;
        }
        // A new number, or one not yet allowed, resets all per-number state before the check,
        // including forceBind back to 0.
        lastPhone = phoneNum;
        sessionId = null;
        forceBind = 0;
        checked = false;

        RpcCallback callback = new RpcCallback() {

            @Override
            public void onRpcError(int group, int code, String msg, RpcResponse resp) {
                sending = false;
                dismissLoading();
                MessageHelper.getInstance().show(mActivity,
                        ErrorMessages.getErrorMessage(mActivity, group, code, msg));
            }

            @Override
            public void onRpcSuccess(RpcResponse resp) {
                // The loading dialog and sending flag are cleared here, before any SMS send that
                // follows, so smsCallback handles that send on its own.
                sending = false;
                dismissLoading();
                JSONObject json = resp.json;
                int status = json.optInt("status");
                switch (status) {
                    case 0://可以绑定
                        checked = true;
                        sendSmsRequest(phoneNum);
                        break;
                    case 2://其他用户绑定
                        checked = false;
                        MessageHelper.getInstance().show(mActivity,
                                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_mobileemploy));
                        break;
                    // If show_tips is 1, the tips and number go into arguments and the multi-bind
                    // view opens with code 170, whose result returns to onActivityResult.
                    // Otherwise the SMS is sent at once on the forced path.
                    case 3://一机三号
                        int showTips = json.optInt("show_tips", 0);
                        boolean show = showTips == 1;
                        if (show) {
                            String tips = json.optString("tips");
                            arguments.putString(MultiBindPresenter.EXTRA_KEY_TIPS, tips);
                            arguments.putString(MultiBindPresenter.EXTRA_KEY_MOBILE, phoneNum);
                            showView("qihoo_account_multi_bind_view", arguments, 170);
                        } else {
                            forceSendSmsCode(phoneNum);
                        }
                        break;
                    case 1:
                        checked = false;
                        MessageHelper.getInstance().show(mActivity,
                                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_mobileemploy));
                        break;
                    // Any status outside 0 to 3 only shows a bad-data message and leaves checked
                    // as it was.
                    default:
                        MessageHelper.getInstance().show(mActivity,
                                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bad_data));
                        break;
                }
            }
        };
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNum);
        // Asks the server to take multi-binding into account; set only when the arguments enabled
        // it.
        if (multiBind) {
            params.put("multi_bind", "1");
        }
        request.request("CommonAccount.bindMobileCheck", params, qtParams);
    }


    /**
     * Validates the number, any shown captcha and the SMS code, then sends mobile, smscode and the
     * current forceBind to CommonAccount.bindMobile. It disables the bind button while the request
     * runs. A successful response hands its Q and T cookies to bindMobile.
     */
    private void submitBindMobile() {

        KeyboardUtils.hideKeyboard(mActivity);

        if (null == mView) return;
        if (binding) return;

        countryCode = mView.getCountryCode();
        phoneNumber = mView.getPhoneNumber();
        if (!FormValidator.validatePhone(mActivity, phoneNumber, countryCode, phoneRegex)) return;
        // The captcha is checked only while its field is visible and a captcha was loaded.
        if (mView.isCaptchaVisiable()) {
            String captcha = "";
            if (null != captchaInfo) {
                captcha = mView.getCaptcha();
            }
            if (null != captchaInfo && !CodeValidator.validateImageCaptcha(mActivity, captcha))
                return;
        }
        final String smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) return;

        binding = true;
        bindLoading = DialogManager.getInstance().showDialog(mActivity, 11, bindLoadingListener);
        mView.setBtnEnable(false);

        // Uses the same country code plus number format as the bind check and SMS send.
        final String phone = countryCode + phoneNumber;
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcError(int group, int code, String msg, RpcResponse response) {
                binding = false;
                dismissBindLoading();
                MessageHelper.getInstance().show(mActivity,
                        ErrorMessages.getErrorMessage(mActivity, group, code, msg));
                mView.setBtnEnable(true);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("error", "onSmsCodeError : errorcode=" + code + ",errorType=" + group
                        + ",errorMsg=" + msg);
                //绑定手机失败
                TraceReporter.getInstance().reportWithExtras("bindMobile_bindFail_jk", map);
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                mView.setBtnEnable(true);
                // The bind loading dialog and the binding flag stay in place until the login task
                // in bindMobile reports back.
                bindMobile(phone, (String) response.getCookies().get("Q"), (String) response.getCookies().get("T"));
                //绑定手机成功
                TraceReporter.getInstance().report("bindMobile_bindSuccess_jk");
            }
        });
        // An anonymous HashMap subclass fills the parameters in its initializer; forceBind is read
        // at the moment the request is built.
        request.request("CommonAccount.bindMobile", new HashMap<String, String>() {
            {
                put("mobile", phone);
                put("smscode", smsCode);
                put("force_bind", String.valueOf(forceBind));
            }
        }, qtParams);
    }

    /**
     * When the bind dialog times out, this clears binding and re-enables the button so the user
     * can submit again.
     */
    private final OnTimeoutListener bindLoadingListener =
            new OnTimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    binding = false;
                    dialog.dismiss();
                    mView.setBtnEnable(true);
                }
            };

    private void dismissBindLoading() {
        DialogUtils.dismissSafely(mActivity, bindLoading);
    }

    /**
     * Runs LoginRpcTask with the full number and the new Q/T cookies. Every outcome except
     * progress clears binding and closes the bind dialog. Success also hands the result to the
     * caller's callback and finishes the page.
     */
    private void bindMobile(String mobile, String q, String t) {
        UserInfoCallback callback = new UserInfoCallback() {

            @Override
            public void onProgress(String msg) {
                // nothing to do
            }

            @Override
            public void onError(int group, int code, String msg) {
                binding = false;
                dismissBindLoading();
                MessageHelper.getInstance().show(mActivity,
                        ErrorMessages.getErrorMessage(mActivity, group, code, msg));
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Replaces the account with a masked form of the country code plus number captured
                // at submit time.
                loginResult.account = MaskUtils.maskPhone(countryCode + phoneNumber);
                binding = false;
                dismissBindLoading();
                if (null != bindCallback) {
                    bindCallback.onResult(mActivity, loginResult);
                }
                // Puts the user info into the activity's own intent and finishes with result code
                // 2834, so the caller receives it.
                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("qihoo_account_user_info", loginResult.getData());
                intent.putExtras(bundle);
                mActivity.finishWithResult(2834, intent);
            }

            @Override
            public void onFail(int group, int code, String msg) {
                binding = false;
                dismissBindLoading();
                MessageHelper.getInstance().show(mActivity,
                        ErrorMessages.getErrorMessage(mActivity, group, code, msg));
            }
        };
        LoginRpcTask task = new LoginRpcTask(mActivity, AppConfig.getInstance(), callback);
        task.execute(mobile, q, t);
    }
}
