/*
 * Asks the server to send an SMS code through CommonAccount.sendSmsCodeNew and reports the outcome
 * to a SmsSendCallback. The builder holds the config, an optional SMS scene, the condition
 * (default "2") and the callback. The two public sendSmsCode overloads differ only in whether they
 * pass a vt or an sc/uc pair. Both run sendSmsCodeInternal, which validates input, builds the
 * parameters and maps RPC codes 5010 and 5011 to auth and captcha prompts.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;

/**
 * Sms code sender
 * <br/> Requests the server to send an sms code.
 *
 */
public class SmsCodeSender {

    private Context context;
    private AppConfig accountConfig;
    private String apiMethod;
    /**
     * Sent as sms_scene only when set and non-empty.
     */
    private String smsScene;
    /**
     * Applies only when an account is given; without one the request always uses "1".
     */
    private String condition;

    private SmsSendCallback callback;

    private SmsCodeSender(SmsCodeSenderBuilder builder) {
        this.context = builder.context;
        this.accountConfig = builder.accountConfig;
        this.apiMethod = builder.apiMethod;
        this.smsScene = builder.smsScene;
        this.condition = builder.condition;
        this.callback = builder.callback;
    }

    public static final class SmsCodeSenderBuilder {

        private Context context;
        private AppConfig accountConfig;
        private String apiMethod;
        private String smsScene;
        private String condition = "2";

        private SmsSendCallback callback;

        public SmsCodeSenderBuilder(Context context) {
            this.accountConfig = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.sendSmsCodeNew";

            this.context = context;
        }

        public SmsCodeSenderBuilder setAccountConfig(AppConfig accountConfig) {
            this.accountConfig = accountConfig;
            return this;
        }

        public SmsCodeSenderBuilder setSmsScene(String smsScene) {
            this.smsScene = smsScene;
            return this;
        }

        public SmsCodeSenderBuilder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public SmsCodeSenderBuilder setCallback(SmsSendCallback callback) {
            this.callback = callback;
            return this;
        }

        public SmsCodeSender build() {
            return new SmsCodeSender(this);
        }

    }

    /**
     * do send sms code
     * 
     * @param q
     * @param t
     * @param vt
     *            alternative verify type
     * @param account
     *            send sms to who.
     */
    public void sendSmsCode(String q, String t, String vt, String account) {
        // Path without a captcha: sc and uc are null, so only vt can be sent.
        sendSmsCodeInternal(q, t, null, null, vt, account);
    }

    /**
     * do send sms code
     * 
     * @param q
     * @param t
     * @param sc
     *            photo verify code
     * @param uc
     *            uc string
     * @param account
     *            send sms to who.
     */
    public void sendSmsCode(String q, String t, String sc, String uc, String account) {
        // Captcha path: vt is null, and sc and uc are sent only if both are non-empty.
        sendSmsCodeInternal(q, t, sc, uc, null, account);
    }

    private void sendSmsCodeInternal(final String q, final String t, String sc, String uc, String vt, String account) {
        // Fails with type 10002, code 20015 only when both q and t are empty.
        if (TextUtils.isEmpty(q) && TextUtils.isEmpty(t)) {
            if (callback != null) {
                callback.onSmsSendError(
                        10002,
                        20015,
                        null);
            }
            return;
        }

        // It is illegal to set uc without sc
        if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            // Reported as type 10002, code 20016 before any request is built.
            if (callback != null) {
                callback.onSmsSendError(
                        10002,
                        20016,
                        null);
            }
            return;
        }

        // Built before the parameters; nothing is sent until the final request call.
        RpcRequest sendSmsRpcRequest = new RpcRequest(context, accountConfig, new RpcCallback() {
            @Override
            public void onRpcError(int type, int code, String qErrorMessage, RpcResponse response) {
                // Codes 5010 and 5011 are handled here and return early, so they never reach
                // onSmsSendError.
                if (code == 5010) {
                    if (callback != null) {
                        callback.onAuthRequired();
                    }
                    return;
                }
                // Required user input photo verify code.
                else if (code == 5011) {
                    if (callback != null) {
                        callback.onCaptchaRequired();
                    }
                    return;
                }

                // Other error.
                if (callback != null) {
                    callback.onSmsSendError(
                            type,
                            code,
                            qErrorMessage);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                SmsResult smsResult = new SmsResult();
                // The result is parsed from the raw JSON of the response. A parse failure becomes
                // type 10002, code 20001 instead of success.
                if (!smsResult.parse(response.getRawJson())) {
                    if (callback != null) {
                        callback.onSmsSendError(
                                10002,
                                20001,
                                null);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSmsSendSuccess(smsResult);
                }
            }
        });

        // Apart from condition, every parameter below is added only when non-empty.
        HashMap<String, String> params = new HashMap<String, String>();

        // Optional sms scene.
        if (!TextUtils.isEmpty(smsScene)) {
            params.put("sms_scene", smsScene);
        }

        // Example: account "x" with the default condition sends account=x and condition=2. No
        // account sends condition=1 and no account key.
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
	    params.put("condition", condition);
	} else {
            params.put("condition", "1");
	}

        // Both must be non-empty. sc without uc passes the earlier check, but neither value is
        // then sent.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            params.put("sc", sc);
            params.put("uc", uc);
        }

        // vt, from the first overload, is omitted when empty.
        if (!TextUtils.isEmpty(vt)) {
            params.put("vt", vt);
        }
        // Q and T go in a separate map from the parameters.
        sendSmsRpcRequest.request(apiMethod, params, new HashMap<String, String>() {
            {
                put("Q", q);
                put("T", t);
            }
        });
    }
}
