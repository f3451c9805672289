/*
 * Holds the settings from its builder plus a voice flag; each send checks the phone and captcha
 * inputs, builds the parameters and calls the server through RpcRequest. Errno 5010 and 5011 go to
 * their own callbacks, other errors to onSmsSendError, and a success is parsed into an SmsResult
 * from the raw reply.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import app.account.request.callback.RpcCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.rpc.response.SmsResult;

import java.util.HashMap;

/**
 * Asks the server to send an SMS code to a phone (CommonAccount.sendSmsCodeNew), with an image
 * captcha (sc and the typed uc) or the verify token (vt) of an earlier send.
 */
public class SmsCaptchaSender {

    private final Context context;

    private final AppConfig config;

    private final String condition;

    private final String smsScene;

    private final SmsSendCallback callback;

    /**
     * Not set by the builder; false until setVoiceEnable is called, and it stays set across sends.
     */
    private boolean voice;

    private SmsCaptchaSender(SmsCaptchaSenderBuilder builder) {
        context = builder.context;
        config = builder.config;
        condition = builder.condition;
        smsScene = builder.smsScene;
        callback = builder.callback;
    }

    public static final class SmsCaptchaSenderBuilder {

        private final Context context;

        /**
         * Defaults: the shared AppConfig and condition "0"; smsScene and callback stay null unless
         * set.
         */
        private AppConfig config = AppConfig.getInstance();

        private String condition = "0";

        private String smsScene;

        private SmsSendCallback callback;

        public SmsCaptchaSenderBuilder(Context context) {
            this.context = context;
        }

        public SmsCaptchaSenderBuilder setAccountConfig(AppConfig config) {
            this.config = config;
            return this;
        }

        public SmsCaptchaSenderBuilder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        /**
         * What the code is for: "0" login, "1" password reset, "2" registration, "5" binding,
         * "7" changing the bound phone, "12" completing a profile.
         */
        public SmsCaptchaSenderBuilder setSmsScene(String smsScene) {
            this.smsScene = smsScene;
            return this;
        }

        public SmsCaptchaSenderBuilder setCallback(SmsSendCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Copies the builder's values, so later setter calls do not change a built sender.
         */
        public SmsCaptchaSender build() {
            return new SmsCaptchaSender(this);
        }
    }

    /**
     * Asks for the code as a voice call ("smstype=voice") on this and later sends.
     */
    public void setVoiceEnable(boolean voice) {
        this.voice = voice;
    }

    /**
     * The single-argument form sends no captcha and no verify token.
     */
    public void send(String phone) {
        send(phone, null, null, null);
    }

    public void send(String phone, String vt) {
        send(phone, null, null, vt);
    }

    public void send(String phone, String sc, String uc) {
        send(phone, sc, uc, null);
    }

    /**
     * sc and uc are sent only as a pair; uc without sc fails with 10002/20016, an empty phone
     * with 10002/20015.
     */
    public void send(String phone, String sc, String uc, String vt) {
        // Checked before anything else, so an empty phone with a bad captcha pair reports 20015.
        if (TextUtils.isEmpty(phone)) {
            callback.onSmsSendError(10002, 20015, null);
            return;
        }
        if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            callback.onSmsSendError(10002, 20016, null);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The phone is sent trimmed; the emptiness check above looked at it untrimmed.
        params.put("account", phone.trim());
        params.put("condition", condition);
        if (!TextUtils.isEmpty(smsScene)) {
            params.put("sms_scene", smsScene);
        }
        // A lone sc without uc is not an error: neither is sent. Example: send(phone, "x", "",
        // null) posts account, condition and any scene, but no sc or uc.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            params.put("sc", sc);
            params.put("uc", uc);
        }
        // vt and the captcha pair are independent; both can go out in one request.
        if (!TextUtils.isEmpty(vt)) {
            params.put("vt", vt);
        }
        if (voice) {
            params.put("smstype", "voice");
        }
        new RpcRequest(context, config, new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse response) {
                // Built from the reply's raw JSON, after RpcRequest has confirmed errno 0.
                SmsResult result = new SmsResult();
                result.parse(response.getRawJson());
                callback.onSmsSendSuccess(result);
            }

            @Override
            public void onRpcError(int type, int code, String message, RpcResponse response) {
                // Matched by code alone: 5010 and 5011 get their own callbacks without type, code
                // or message; the rest pass through.
                if (code == 5010) {
                    callback.onAuthRequired();
                } else if (code == 5011) {
                    callback.onCaptchaRequired();
                } else {
                    callback.onSmsSendError(type, code, message);
                }
            }
        }).request("CommonAccount.sendSmsCodeNew", params, null);
    }
}
