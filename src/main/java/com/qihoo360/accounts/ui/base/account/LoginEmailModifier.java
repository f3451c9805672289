/*
 * Changes the account's login email through CommonAccount.modifyLoginEmail. The builder fixes the
 * shared AppConfig and the method name, and takes the callback. modifyLoginEmail reports onStart,
 * checks the session values and sends the new email and email code when they are non-empty. On
 * success it returns the refreshed Q and T from the response cookies.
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
 * 登录邮箱修改工具类
 * <br/>修改登录邮箱的接口请求
 */
public class LoginEmailModifier {
    /**
     * onStart fires before the session check, so onError with code 20015 follows it at once when q
     * and t are both empty.
     */
    public interface LoginEmailCallback {
        public void onStart();

        public void onSuccess(String q, String t);

        public void onError(int type, int code, String qErrorMessage, RpcResponse response);
    }

    private Context context;
    private AppConfig accountConfig;
    private String apiMethod;

    private LoginEmailCallback callback;

    /**
     * Takes the builder's values; build is the only way to create an instance.
     */
    private LoginEmailModifier(LoginEmailModifierBuilder builder) {
        this.context = builder.context;
        this.accountConfig = builder.accountConfig;
        this.apiMethod = builder.apiMethod;
        this.callback = builder.callback;
    }

    /**
     * 登录邮箱修改工具类的 Builder
     */
    public static final class LoginEmailModifierBuilder {
        private Context context;
        private AppConfig accountConfig;
        private String apiMethod;

        private LoginEmailCallback callback;

        /**
         * 构建一个{@link LoginEmailModifierBuilder}
         * @param context
         */
        public LoginEmailModifierBuilder(Context context) {
            // Only setCallback changes the builder after this, so these two values hold for every
            // modifier it builds.
            this.accountConfig = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.modifyLoginEmail";

            this.context = context;
        }

        /**
         * 设置回调
         * @param callback
         * @return
         */
        public LoginEmailModifierBuilder setCallback(LoginEmailCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 将 Builder 中的值赋值到 LoginEmailModifier 中，并返回一个 LoginEmailModifier
         * @return 一个 {@link LoginEmailModifier}
         */
        public LoginEmailModifier build() {
            return new LoginEmailModifier(this);
        }
    }

    /**
     * 修改登录邮箱
     * @param q
     * @param t
     * @param loginEmail 新的登录邮箱
     * @param emailCode 邮箱校验码
     */
    public void modifyLoginEmail(final String q, final String t, String loginEmail, String emailCode) {
        if (callback != null) {
            callback.onStart();
        }

        // With both q and t empty no request is sent, and the error is type 10002, code 20015. One
        // non-empty value is enough to proceed.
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
                callback.onError(type, code, qErrorMessage, response);
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                if (callback != null) {
                    // Passes on the Q and T cookies the server returned with the success response.
                    callback.onSuccess((String) response.getCookies().get("Q"), (String) response.getCookies().get("T"));
                }
            }
        });

        // Empty values are omitted, so the server sees loginEmail and emscode only when the caller
        // filled them in.
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(loginEmail)) {
            params.put("loginEmail", loginEmail);
        }

        if (!TextUtils.isEmpty(emailCode)) {
            params.put("emscode", emailCode);
        }

        // The session values go in a second map, kept apart from the request parameters.
        request.request(apiMethod, params, new HashMap<String, String>(){
            {
                put("Q", q);
                put("T", t);
            }
        });
    }
}
