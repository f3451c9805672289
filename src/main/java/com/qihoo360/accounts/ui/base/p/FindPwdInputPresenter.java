/*
 * Drives the phone-number step of password recovery. A send-code tap validates the number, shows a
 * timeout dialog and asks the server through UserIntf.checkAccount whether the account can
 * continue; only after that check succeeds does it ask the SMS sender for a code. The sender's
 * outcome opens the verify view on success, or the captcha view when the sender asks for auth or a
 * captcha or fails for a non-network reason; one specific check error opens a web page instead. A
 * pending flag, shared by the tap handler, both callback sets and the timeout listener, blocks
 * overlapping sends, and the last verify token is reused while the same number is resent.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import app.qos.TraceReporter;
import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.SmsResult;
import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.common.scene.VerifyScene;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.view.PhoneInputView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPwdInputPresenter extends BasePresenter<PhoneInputView> {
    private static final String TAG = "FindPwdPresenter";
    private final int REQUEST_FIND_PWD = 241;
    /**
     * Set when a send starts. It is cleared by the timeout listener and by every check or sender
     * callback except checkAccount success, which hands off to the sender whose callbacks clear
     * it.
     */
    private boolean mSendSmsCodePending = false;
    private CountryInfo mCountry;
    private String mCountryCode;
    private String mPhone;
    /**
     * Verify token from the last successful SMS send; it only belongs to the number held in
     * mOldMobile.
     */
    private String mVt = null;
    private Bundle mArgsBundle;
    private SmsCaptchaSender mDownSmsLoginSendSmsCode;
    private TimeoutDialog mSendSmsCodeDialog;
    private boolean mSupportOversea;
    private SimpleStringCache mlastLoginCountrySaver;

    /**
     * Full number that the current mVt belongs to; it starts empty, so the first send always
     * resets the token.
     */
    private String mOldMobile = "";
    /**
     * Regex the phone input must match; it is replaced by the pattern of whichever country is
     * selected.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";

    public FindPwdInputPresenter() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgsBundle = savedInstanceState;
        mlastLoginCountrySaver = new SimpleStringCache(mActivity);
        // Without this flag, country picks returned to onActivityResult are ignored.
        mSupportOversea = mArgsBundle.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(mSupportOversea);
        // A previously saved country code restores the selection at start; load() is called again
        // to read the value.
        if (!TextUtils.isEmpty(mlastLoginCountrySaver.load())) {
            mCountry = new CountryInfo("", mlastLoginCountrySaver.load(), "\\s*[0-9]{5,15}", "");
            mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());
            mCountryPattern = mCountry.getPattern();
        }
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(mSendSmsCodeDialog);
        CountdownHelper.cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached again on every resume.
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
                // TongJi
                TraceReporter.getInstance().report("mobileRePwd_getSms_button");
            }
        });

        mView.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                // Request code 17 is what onActivityResult matches to read the picked country
                // back.
                showView("qihoo_account_select_country", null, 17);
                // TongJi
                TraceReporter.getInstance().report("mobileRePwd_zone_button");
            }
        });

        mView.setOtherWaysAction(new ActionCallback() {
            @Override
            public void call() {
                toOtherWaysPage();
                // TongJi
                TraceReporter.getInstance().report("mobileRePwd_emailReset_button");
            }
        });
    }

    private void doCommandSendSmsCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        // Taps are ignored while a check or send is still in flight.
        if (mSendSmsCodePending) {
            return;
        }
        String phoneNumber = mView.getPhoneNumber();
        if (!FormValidator.validatePhone(mActivity, phoneNumber, mView.getCountryCode(), mCountryPattern)) {
            return;
        }
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = DialogManager.getInstance().showDialog(mActivity, 5, mSendSmsCodeTimeOutListener);
        // Country code and number are joined with no separator, so a code "1" and a number
        // "5550100" are checked and sent as "15550100".
        checkPhoneNumber(mView.getCountryCode() + phoneNumber);
    }

    private final void checkPhoneNumber(final String mobile) {
        RpcRequest.RpcResponseParser rpcParserListener = new RpcRequest.RpcResponseParser() {
            @Override
            public RpcResponse parse(String response) {
                // The parser builds the subclass so that the error callback can cast the response
                // and read its errdetail.
                CheckAccountResponseInfo checkAccountResponseInfo = new CheckAccountResponseInfo();
                checkAccountResponseInfo.parse(response);
                return checkAccountResponseInfo;
            }
        };

        HashMap<String, String> options = new HashMap<String, String>() {{
            put("account", mobile.trim());
        }};

        RpcRequest qucRpc = new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse info) {
                sendSmsCode(mobile);

            }

            @Override
            public void onRpcError(int action, int errno, String error_desp, RpcResponse data) {
                // A check failure ends the attempt here, and the SMS sender is never called.
                mSendSmsCodePending = false;
                closeSendSmsCodeDialog();
                // For errno 1040503, the server's error detail supplies the title and URL of a web
                // page, which is shown instead of a message; both values are written into the
                // shared argument bundle.
                if (errno == 1040503) {
                    CheckAccountResponseInfo mCheckAccountResponseInfo = (CheckAccountResponseInfo) data;

                    mArgsBundle.putString("title", mCheckAccountResponseInfo.mErrorDetail.title);
                    mArgsBundle.putString("url", mCheckAccountResponseInfo.mErrorDetail.jumpTo);
                    showView("qihoo_account_web_view", mArgsBundle);
                } else {
                    handleSendSmsCodeError(action, errno, error_desp);
                }
            }
        });
        qucRpc.request("UserIntf.checkAccount", options, null, null, rpcParserListener);

    }

    private final void sendSmsCode(final String mobile) {
        // The sender is built once, with scene "1" and condition "1", and reused for later sends;
        // all of its results go to mListener.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity)
                    .setAccountConfig(AppConfig.getInstance())
                    .setSmsScene("1")
                    .setCondition("1")
                    .setCallback(mListener)
                    .build();
        }

        // Example: sending A sets mOldMobile to A and clears the token, so send(A) goes out
        // without one; success stores vt, so a second send of A passes it; switching to B clears
        // it again.
        if (!mobile.equals(mOldMobile)) {
            mOldMobile = mobile;
            mVt = null;
        }

        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(mobile, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(mobile);
        }
    }

    private final TimeoutDialog.OnTimeoutListener mSendSmsCodeTimeOutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag lets the user tap again even if the request answers later.
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissSafely(mActivity, mSendSmsCodeDialog);
    }

    private final void handleSendSmsCodeError(int action, int errno, String error_desp) {
        // Errnos 1660 and 1105 have their server text replaced by the local valid-phone message
        // before it is mapped.
        if (errno == 1660 || errno == 1105) {
            error_desp = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_valid_phone);
        }
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, action, errno, error_desp));
    }

    private final SmsSendCallback mListener = new SmsSendCallback() {
        @Override
        public void onSmsSendError(int action, int errno, String error_desp) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            if (!ErrorMessages.isNetworkError(errno)) {
                //如果不是网络原因，直接进captcha
                startCaptchaFragment(mCountry, mView.getPhoneNumber());
            }
            // The error text is shown whether or not the captcha view was opened.
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, action, errno, error_desp));
        }

        @Override
        public void onSmsSendSuccess(SmsResult info) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // The token is kept so that the next send for the same number passes it.
            mVt = info.vt;
            // The phone is read from the view when the callback fires, without the country code.
            startVerifyFragment(mCountry, mView.getPhoneNumber());
        }

        @Override
        public void onAuthRequired() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            startCaptchaFragment(mCountry, mView.getPhoneNumber());
        }

        @Override
        public void onCaptchaRequired() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            startCaptchaFragment(mCountry, mView.getPhoneNumber());
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private void startCaptchaFragment(CountryInfo country, String phone) {
        Bundle args = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.FINDPWD, country, phone);
        // Voice is turned off and the mode is set to find-password SMS, so the captcha step knows
        // which flow it serves.
        args.putBoolean("key.need.voice", false);
        args.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.FINDPASSMS.name());
        mView.showCaptchaView(args);
    }

    private void startVerifyFragment(CountryInfo country, String phone) {
        Bundle args = CaptchaVerifyPresenter.buildSmsArgs(VerifyScene.FINDPWD, country, phone);
        mView.showVerifyView(args);
    }

    private void toOtherWaysPage() {
        showView("qihoo_account_find_pwd_other_input", mArgsBundle);
    }

    /**
     * 处理Activity回调返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FIND_PWD && resultCode == 1) {
        } else if (requestCode == 17 && resultCode == -1 && mSupportOversea) {
            Parcelable parcelable = data.getParcelableExtra("data");
            mCountry = (CountryInfo) parcelable;
            mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());
            mCountryPattern = mCountry.getPattern();
        }
    }

    /**
     * 接收checkAccount的返回，判定错误信息
     */
    class CheckAccountResponseInfo extends RpcResponse {
        /**
         * Its fields stay null when the reply has no errdetail object, because from() skips a null
         * argument.
         */
        ErrorDetail mErrorDetail;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            mErrorDetail = new ErrorDetail();
            mErrorDetail.from(jsonObject.optJSONObject("errdetail"));
        }
    }

    class ErrorDetail {
        private String jumpTo;
        private String title;

        public void from(JSONObject jsonObject) {
            if (jsonObject != null) {
                // optString gives an empty string for absent keys.
                jumpTo = jsonObject.optString("jump_to");
                title = jsonObject.optString("title");
            }
        }
    }

    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";
}
