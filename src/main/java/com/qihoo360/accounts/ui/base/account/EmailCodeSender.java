/*
 * Asks the server to email a verification code and turns the reply into callback events. The
 * builder fills in defaults (CommonAccount.sendCodeByEmail, condition "1", vtype "loginEmail"),
 * and its setters can override them. sendCode first checks the network, then builds a
 * RequestBuilder request and runs it in a StringTask. The task parses the raw string reply into a
 * VtResponse and dispatches on its error code.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;
import android.text.TextUtils;

import net.jalvovia.request.HttpException;
import app.account.http.task.StringTask;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.util.NetUtil;

/**
 * Email code sender
 * <br/> Requests the server to send an email verification code
 *
 */
public class EmailCodeSender {

    private Context context;
    private AppConfig accountConfig;
    private String apiMethod;
    /**
     * Sent as the condition parameter; it is "1" unless setCondition changes it.
     */
    private String condition;
    private String vtype;

    private EmailCodeCallback callback;

    private EmailCodeSender(EmailCodeSenderBuilder builder) {
        this.context = builder.context;
        this.accountConfig = builder.accountConfig;
        this.apiMethod = builder.apiMethod;
        this.condition = builder.condition;
        this.vtype = builder.vtype;
        this.callback = builder.callback;
    }

    /**
     * Holds the defaults until build copies them; each setter returns the builder so calls can be
     * chained.
     */
    public static final class EmailCodeSenderBuilder {

        private Context context;
        private AppConfig accountConfig;
        private String apiMethod;
        private String condition;
        private String vtype;

        private EmailCodeCallback callback;

        public EmailCodeSenderBuilder(Context context) {
            this.accountConfig = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.sendCodeByEmail";
            this.condition = "1";
            this.vtype = "loginEmail";

            this.context = context;
        }

        public EmailCodeSenderBuilder setAccountConfig(AppConfig accountConfig) {
            this.accountConfig = accountConfig;
            return this;
        }

        public EmailCodeSenderBuilder setApiMethod(String apiMethod) {
            this.apiMethod = apiMethod;
            return this;
        }

        public EmailCodeSenderBuilder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public EmailCodeSenderBuilder setCallback(EmailCodeCallback callback) {
            this.callback = callback;
            return this;
        }

        public EmailCodeSender build() {
            return new EmailCodeSender(this);
        }

    }

    /**
     * There is no onStart here, unlike the RPC-based helpers. Replies arrive as onSuccess,
     * onAuthRequired, onCaptchaRequired or onError.
     */
    public interface EmailCodeCallback {

        void onAuthRequired();

        void onCaptchaRequired();


        void onSuccess(VtResponse result);

        void onError(int code, int subCode, String message);

    }

    /**
     * sc, uc and vt are always added, even when empty. account is added only when present, and the
     * Q/T cookies are set only when both q and t are non-empty.
     */
    public void sendCode(String account, final String q, final String t, String sc, String uc, String vt) {
        // Without a network no request is built; the error is type 10001, code 20100 with a fixed
        // message.
        if (!NetUtil.isNetworkAvailable(context)) {
            callback.onError(
                    10001,
                    20100,
                    "网络异常，连接服务器时出错");
            return;
        }

        RequestBuilder builder = new RequestBuilder(context, accountConfig, apiMethod);
        builder.addParam("condition", condition);
        // emailtype is the same "8" for every request from this class.
        builder.addParam("emailtype", "8");
        builder.addParam("vtype", vtype);

        if (!TextUtils.isEmpty(account)) {
            builder.addParam("account", account);
        }

        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            builder.setCookies(q, t);
        }

        builder.addParam("sc", sc);
        builder.addParam("uc", uc);
        builder.addParam("vt", vt);

        new StringTask(context, builder) {

            @Override
            protected void onSuccess(String response) {
                // A reply that VtResponse cannot parse becomes type 10002, code 20001.
                VtResponse vtResponse = new VtResponse();
                if (!vtResponse.parse(response)) {
                    if (callback != null) {
                        callback.onError(
                                10002,
                                20001,
                                null);
                    }
                    return;
                }

                // Dispatch by errorCode: 0 passes the parsed VtResponse carrying verifyToken, 5010
                // calls onAuthRequired and 5011 calls onCaptchaRequired. Any other code becomes
                // onError type 10000 with the server's code and message.
                if (vtResponse.errorCode == 0) {
                    if (callback != null) {
                        callback.onSuccess(vtResponse);
                    }
                } else if (vtResponse.errorCode == 5010) {
                    callback.onAuthRequired();
                } else if (vtResponse.errorCode == 5011) {
                    callback.onCaptchaRequired();
                } else {
                    if (callback != null) {
                        callback.onError(
                                10000,
                                vtResponse.errorCode,
                                vtResponse.errorMsg);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    // Transport failures default to code 20107, and an HttpException supplies its
                    // own code instead. The type is 10001 in both cases, with the exception
                    // message.
                    int code = 20107;
                    if (e instanceof HttpException) {
                        HttpException httpException = (HttpException) e;

                        code = httpException.getCode();
                    }
                    callback.onError(
                            10001,
                            code,
                            e.getMessage());
                }
            }

        }.execute();

    }

}
