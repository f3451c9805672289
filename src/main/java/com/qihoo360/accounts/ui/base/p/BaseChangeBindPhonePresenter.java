/*
 * Runs the change-bound-phone page: it sends an SMS code for the current account and checks the
 * code the user types in before moving to the next page. sendSms shows a loading dialog and hands
 * off to submitBind, which builds an SmsCodeSender once and sends either the stored SMS token or
 * the captcha input. smsSendCallback reports the result: on success it starts the countdown and
 * SMS autofill, and on errors it may ask CaptchaManager for an image. The requestPending and
 * captchaRequesting flags stop a second send or captcha fetch from starting while one is already
 * running. The confirm button sends the typed code through the CommonAccount.checkSecWay RPC.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.account.SmsCodeSender;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.SmsCodeObserver;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.MobileConfirmView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.RpcRequest;
import app.account.request.CaptchaManager;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.CaptchaData;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;

import java.util.HashMap;
import java.util.Map;

public class BaseChangeBindPhonePresenter extends BasePresenter<MobileConfirmView> {

    protected String phoneNumber;
    private SmsCodeSender bindRequester;
    protected TimeoutDialog loadingDialog;
    private SmsCodeObserver smsReceiver;
    protected String accountQ;
    protected String accountT;
    /**
     * Set only from the vt field of a successful send and never cleared here, so once it is set
     * every later send uses the token overload instead of captcha input.
     */
    protected String smsToken = null;
    /**
     * Non-null only while a decoded captcha image is on screen; while it is set, both sendSms and
     * submitBind require valid captcha input, and a successful send clears it.
     */
    protected CaptchaData captcha = null;
    private boolean captchaRequesting = false;
    /**
     * Set just before a send starts and cleared by every smsSendCallback branch and by the dialog
     * timeout, so a send that never answers still unlocks after the dialog times out.
     */
    protected boolean requestPending = false;

    protected final TimeoutDialog.OnTimeoutListener dismissListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag here lets the user tap send again after a timeout even if the
            // request never calls back.
            requestPending = false;
            dialog.dismiss();
        }
    };

    /**
     * Each branch clears requestPending and dismisses the loading dialog before it does anything
     * else, so the page never stays locked after a reply.
     */
    protected final SmsSendCallback smsSendCallback = new SmsSendCallback() {

        @Override
        public void onSmsSendSuccess(SmsResult result) {
            requestPending = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            smsToken = result.vt;
            captcha = null;
            // The token is stored and the captcha cleared before the countdown starts, so the next
            // send goes through the token path without asking for captcha input.
            startSmsCountDown();
        }

        @Override
        public void onAuthRequired() {
            requestPending = false;
            dismissLoading();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSmsSendError(int requestTag, int errNo, String errMsg) {
            requestPending = false;
            dismissLoading();
            // Non-network failures also fetch a fresh captcha image, while network failures only
            // show the message.
            if (!ErrorMessages.isNetworkError(errNo)) {
                requestCaptcha();
            }
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, requestTag, errNo, errMsg));
        }

        @Override
        public void onCaptchaRequired() {
            requestPending = false;
            dismissLoading();
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These keys match the ones written by newArguments; the callback entry that newArguments
        // also stores is not read here.
        phoneNumber = bundle.getString("default_phone_number");
        accountQ = bundle.getString("qihoo_account_q");
        accountT = bundle.getString("qihoo_account_t");
        mView.setMobile(phoneNumber);
    }

    @Override
    public void onResume() {
        // Listeners are set again on every resume.
        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });

        mView.setOnTitleBarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });

        mView.setBtnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = mView.getSmsCode();
                // An invalid code returns before the button is disabled; otherwise the button
                // stays disabled until one of the checkSecWay callbacks enables it again.
                if(!CodeValidator.validateSmsCode(mActivity, smsCode))return;

                mView.setBtnEnable(false);
                checkSecWay(smsCode);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops a pending SMS from autofilling a view that has already been
        // destroyed.
        CountdownHelper.unregisterSmsObserver(mActivity, smsReceiver);
        smsReceiver = null;
    }

    private final void requestCaptcha() {
        // Only one captcha fetch runs at a time; both captchaCallback branches clear the flag.
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        new CaptchaManager(mActivity, AppConfig.getInstance(), captchaCallback).fetchCaptcha();
    }

    private void startSmsCountDown() {
        // Any earlier observer is removed first so that repeated sends do not stack several
        // autofill observers.
        CountdownHelper.unregisterSmsObserver(mActivity, smsReceiver);
        smsReceiver = CountdownHelper.registerSmsObserver(mActivity, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String verifyCode) {
                // The SMS can arrive after the view is gone, so the fill is skipped when mView is
                // null.
                if(mView!=null){
                    mView.fillSmsCodeET(verifyCode);
                }
            }
        });
        mView.showSendSmsCountDown120s();
    }

    private void dismissLoading(){
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    protected void submitBind() {
        String verifyCaptchaStr = "";
        String captchaToken = "";
        // The captcha token is taken only when a captcha is shown and the user typed something;
        // with empty input, validation below rejects the send.
        if (captcha != null) {
            verifyCaptchaStr = mView.getCaptcha();
            if (!TextUtils.isEmpty(verifyCaptchaStr)) {
                captchaToken = captcha.sc;
            }
        }

        if (captcha != null && !CodeValidator.validateImageCaptcha(mActivity, verifyCaptchaStr)) return;

        // The sender is built once and reused, always with condition "1", scene "7" and
        // smsSendCallback.
        if (bindRequester == null) {
            SmsCodeSender.SmsCodeSenderBuilder builder = new SmsCodeSender.SmsCodeSenderBuilder(mActivity);
            builder.setCondition("1");
            builder.setAccountConfig(AppConfig.getInstance());
            builder.setSmsScene("7");
            builder.setCallback(smsSendCallback);
            bindRequester = builder.build();
        }

        // A stored token takes priority; otherwise the captcha token and input are sent, and both
        // are empty strings when no captcha is shown.
        if (smsToken != null) {
            bindRequester.sendSmsCode(accountQ, accountT, smsToken, null);
        }
        else {
            bindRequester.sendSmsCode(accountQ, accountT, captchaToken, verifyCaptchaStr, null);
        }
    }

    public static Bundle newArguments(ResultCallback callback, String accountQ, String accountT, String phoneNumber) {
        Bundle extra = new Bundle();
        extra.putSerializable("qihoo_account_bind_mobile_callback", callback);
        extra.putString("qihoo_account_q", accountQ);
        extra.putString("qihoo_account_t", accountT);
        extra.putString("default_phone_number", phoneNumber);
        return extra;
    }

    private void checkSecWay(String smsCode) {
        RpcRequest rpcRequest;
        rpcRequest = new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcError(int code, int errNo, String errMsg, RpcResponse response) {
                MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, code, errNo, errMsg));
                mView.setBtnEnable(true);
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                mView.nextPageAction();
                mView.setBtnEnable(true);
            }
        });

        // Q and T go in the third map, while the verification fields go in the second.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Q", accountQ);
        params.put("T", accountT);
        rpcRequest.request("CommonAccount.checkSecWay", new HashMap<String, String>() {{
            put("vtype", "secMobile");
            put("vc", smsCode);
            put("sensop", "modifyMobile");
        }}, params);
    }

    protected void sendSms() {
        KeyboardUtils.hideKeyboard(mActivity);

        // The keyboard is hidden even when the tap is ignored because a send is still in flight.
        if (requestPending) {
            return;
        }

        String verifyCaptchaStr = "";
        if (captcha != null) {
            verifyCaptchaStr = mView.getCaptcha();
        }
        if (captcha != null && !CodeValidator.validateImageCaptcha(mActivity, verifyCaptchaStr)) return;

        requestPending = true;
        // The returned dialog is kept so that dismissLoading can close it from the callbacks.
        loadingDialog = DialogManager.getInstance().showDialog(mActivity, 5, dismissListener);
        submitBind();
    }

    private final void showCaptcha(CaptchaData captchaData) {
        // The captcha is stored before decoding and cleared again if decoding fails, so later
        // sends do not require captcha input when no image was shown.
        this.captcha = captchaData;
        byte[] data = captchaData.image;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = 1;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
            mView.showCaptcha(bmp, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable tr) {
            this.captcha = null;
        }
    }

    private final void showErrorToast(int no) {
        // Captcha errors are shown with a fixed request tag and an empty message, so ErrorMessages
        // builds the text from the error number.
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, 10002, no, ""));
    }

    private final CaptchaCallback captchaCallback = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaData captchaData) {
            captchaRequesting = false;
            showCaptcha(captchaData);
        }

        @Override
        public void onCaptchaError(int no) {
            captchaRequesting = false;
            showErrorToast(no);
        }
    };
}
