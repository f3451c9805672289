/*
 * Submits a verification code for a chosen security check through CommonAccount.checkSecWay. The
 * builder supplies the shared AppConfig, the method name and the callback. checkSecWay reports
 * onStart, rejects a call with no session values and adds sensop, vc and vtype only when
 * non-empty. On success it hands the whole RpcResponse to the caller instead of extracting
 * cookies.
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
 * 安全验证提交校验码工具类
 * <br/> 用户请求校验码或者主动选择某个安全手段后，再进行对应的校验码校验
 */
public class SecWayChecker {
    /**
     * Unlike the other helpers, onSuccess receives the raw RpcResponse, so the caller reads any
     * fields it needs.
     */
    public interface SecWayCallback {
        public void onStart();

        public void onSuccess(RpcResponse response);

        public void onError(int type, int code, String qErrorMessage, RpcResponse response);
    }

    private Context context;
    private AppConfig accountConfig;
    private String apiMethod;

    private SecWayCallback callback;

    /**
     * Copies the builder's settings; instances come only from SecWayCheckerBuilder.build.
     */
    private SecWayChecker(SecWayCheckerBuilder builder) {
        this.context = builder.context;
        this.accountConfig = builder.accountConfig;
        this.apiMethod = builder.apiMethod;
        this.callback = builder.callback;
    }

    /**
     * 安全验证提交校验码工具类的 Builder
     */
    public static final class SecWayCheckerBuilder {
        private Context context;
        private AppConfig accountConfig;
        private String apiMethod;

        private SecWayCallback callback;

        /**
         * 构建一个{@link SecWayCheckerBuilder}
         * @param context
         */
        public SecWayCheckerBuilder(Context context) {
            // Fixed defaults; setCallback is the only other setter.
            this.accountConfig = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.checkSecWay";

            this.context = context;
        }

        /**
         * 设置回调接口
         * @param callback
         * @return
         */
        public SecWayCheckerBuilder setCallback(SecWayCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 将 Builder 中的值赋值到 SecWayChecker 中，并返回一个 SecWayChecker
         * @return 一个 {@link SecWayChecker}
         */
        public SecWayChecker build() {
            return new SecWayChecker(this);
        }
    }

    /**
     * 验证
     * @param q
     * @param t
     * @param sensop
     * @param vtype
     * @param verifyCode 校验码
     */
    public void checkSecWay(final String q, final String t, String sensop, String vtype, final String verifyCode) {
        // Start is signalled before any check, so even a rejected call sees onStart and then
        // onError.
        if (callback != null) {
            callback.onStart();
        }

        // The call stops only when both q and t are empty. The error is type 10002, code 20015
        // with a null message and response.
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
                    callback.onSuccess(response);
                }
            }
        });

        // Each optional value is sent only when non-empty, and verifyCode goes out under the key
        // vc. For example, sensop "x", an empty vtype and verifyCode "123" give {sensop=x,
        // vc=123}.
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sensop)) {
            params.put("sensop", sensop);
        }

        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("vc", verifyCode);
        }

        if (!TextUtils.isEmpty(vtype)) {
            params.put("vtype", vtype);
        }

        // Q and T are passed in their own map, separate from the parameters built above.
        request.request(apiMethod, params, new HashMap<String, String>(){
            {
                put("Q", q);
                put("T", t);
            }
        });
    }
}
