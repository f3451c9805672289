/*
 * Binds an email address to the signed-in account through CommonAccount.bindEmail. The builder
 * collects the context, the shared AppConfig and the callback. bindEmail checks the session values
 * and sends only a non-empty email and code. On success it hands back the Q and T cookies from the
 * response.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

/**
 * 邮箱绑定工具类
 * <br/> 邮箱绑定相关的接口请求
 */
public class EmailBinder {
    public interface EmailBindCallback {
        public void onStart();

        public void onSuccess(String q, String t);

        public void onError(int type, int code, String qErrorMessage, RpcResponse response);
    }

    private Context context;
    private AppConfig accountConfig;
    private String apiMethod;

    private EmailBindCallback callback;

    /**
     * Copies the builder's values; instances are made only through EmailBinderBuilder.build.
     */
    private EmailBinder(EmailBinderBuilder builder) {
        this.context = builder.context;
        this.accountConfig = builder.accountConfig;
        this.apiMethod = builder.apiMethod;
        this.callback = builder.callback;
    }

    /**
     * 邮箱绑定工具类的 Builder
     */
    public static final class EmailBinderBuilder {
        private Context context;
        private AppConfig accountConfig;
        private String apiMethod;

        private EmailBindCallback callback;

        /**
         * 构建一个 {@link EmailBinderBuilder}
         * @param context
         */
        public EmailBinderBuilder(Context context) {
            // Only the callback can be changed after this, so every binder built here uses the
            // shared AppConfig and CommonAccount.bindEmail.
            this.accountConfig = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.bindEmail";

            this.context = context;
        }

        /**
         * 设置回调接口
         * @param callback
         * @return
         */
        public EmailBinderBuilder setCallback(EmailBindCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 将 Builder 中的值赋值到 EmailBinder 中，并返回一个 EmailBinder
         * @return 一个 {@link EmailBinder}
         */
        public EmailBinder build() {
            return new EmailBinder(this);
        }
    }

    /**
     * 绑定邮箱
     * @param q
     * @param t
     * @param email 要绑定的邮箱
     * @param emailCode 收到的绑定邮箱的 code
     */
    public void bindEmail(final String q, final String t, final String email, final String emailCode) {
        if (callback != null) {
            callback.onStart();
        }

        // The call stops only when both q and t are empty. The error is type 10002, code 20015,
        // with no message or response, and no request is made; onStart has already fired by then.
        if (TextUtils.isEmpty(q) && TextUtils.isEmpty(t)) {
            if (callback != null) {
                callback.onError(
                        10002,
                        20015,
                        null,
                        null);
            }
            return;
        }

        RpcRequest request = new RpcRequest(context, accountConfig, new RpcCallback() {
            @Override
            public void onRpcError(int type, int code, String qErrorMessage, RpcResponse response) {
                if (callback != null) {
                    callback.onError(type, code, qErrorMessage, response);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                if (callback != null) {
                    // The refreshed session values are read from the response cookies named Q and
                    // T.
                    callback.onSuccess((String) response.getCookies().get("Q"), (String) response.getCookies().get("T"));
                }
            }
        });

        // An empty or null email or code is left out of the parameters rather than sent as an
        // empty string.
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(email)) {
            params.put("bindEmail", email);
        }

        if (!TextUtils.isEmpty(emailCode)) {
            params.put("emscode", emailCode);
        }

        // Q and T travel in a map of their own, apart from the request parameters.
        request.request(apiMethod, params, new HashMap<String, String>(){
            {
                put("Q", q);
                put("T", t);
            }
        });
    }
}
