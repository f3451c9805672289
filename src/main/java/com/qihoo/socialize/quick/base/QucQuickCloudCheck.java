/*
 * Asks the server's app-config method which carrier quick-login entries should be shown and hands
 * the answer to a CloudCheckListener. cloudCheck sends one RPC. On success three boolean flags
 * become a set of Type values; on failure the error codes pass through unchanged. The all-disabled
 * outcome and the error outcome are also sent to TraceReporter under the same event name.
 */
package com.qihoo.socialize.quick.base;

import android.content.Context;

import com.qihoo360.accounts.ui.util.ExtraParamsInjector;

import app.qos.TraceReporter;
import app.account.AccountConfig;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 云控检查
 */
public class QucQuickCloudCheck {
    private static final String CLOUD_METHOD_NAME = "CommonAccount.getAppConfigInfo";

    /**
     * Response keys for the three quick-login options; a key missing from the response reads as
     * false.
     */
    private static final String KEY_CM_LOGIN_SHOW = "cmLoginShow";
    private static final String KEY_CT_LOGIN_SHOW = "ctLoginShow";
    private static final String KEY_CU_LOGIN_SHOW = "cuLoginShow";

    public enum Type {
        /**
         * 电信快速登录
         */
        CTLogin,

        /**
         * 移动快速登录
         */
        CMLogin,

        /**
         * 联通快速登录
         */
        CULogin
    }

    /**
     * onCloudShow gets only the options flagged true, so its set is never empty.
     */
    public interface CloudCheckListener {
        /**
         * 此选项需显示快速登录入口
         * <p>
         * set中可能包含了1～3个选项
         */
        void onCloudShow(HashSet<Type> set);

        /**
         * 此选项需要隐藏快速登录入口
         */
        void onCloudHide();

        /**
         * 云控接口返回错误
         */
        void onCloudError(int code, int subCode, String msg);
    }

    /**
     * 云控检查方法
     */
    public static void cloudCheck(Context context, final CloudCheckListener listener) {
        ExtraParamsInjector.addExtraParams(null);
        RpcRequest rpc = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse rpcResponse) {
                // optBoolean yields false for a missing or unparsable value, so an absent key
                // hides that option.
                boolean cmLoginShow = rpcResponse.data.optBoolean(KEY_CM_LOGIN_SHOW);
                boolean ctLoginShow = rpcResponse.data.optBoolean(KEY_CT_LOGIN_SHOW);
                boolean cuLoginShow = rpcResponse.data.optBoolean(KEY_CU_LOGIN_SHOW);

                // With a null listener the success result is dropped and, unlike the error path,
                // nothing is reported.
                if (listener != null) {
                    HashSet<Type> set = new HashSet<>();
                    if (cmLoginShow) {
                        set.add(Type.CMLogin);
                    }
                    if (ctLoginShow) {
                        set.add(Type.CTLogin);
                    }
                    if (cuLoginShow) {
                        set.add(Type.CULogin);
                    }

                    // Example: cmLoginShow true and the other two false gives the set {CMLogin}
                    // and onCloudShow. All three false gives onCloudHide plus a trace report.
                    if (cmLoginShow || ctLoginShow || cuLoginShow) {
                        listener.onCloudShow(set);
                    } else {
                        listener.onCloudHide();
                        Map<String, String> extras = new HashMap<String, String>();
                        extras.put("error", "cm、ct、cu is all disable");
                        TraceReporter.getInstance().reportWithExtras("one_preGetNumberFailBefore_jk", extras);
                    }
                }
            }

            @Override
            public void onRpcError(int errNo, int statusCode, String error, RpcResponse rpcResponse) {
                if (listener != null) {
                    listener.onCloudError(errNo, statusCode, error);
                }
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("error", error);
                TraceReporter.getInstance().reportWithExtras("one_preGetNumberFailBefore_jk", extras);
            }
        });

        // The reply is requested as a JSON object, which is what onRpcSuccess reads its flags
        // from.
        rpc.request(CLOUD_METHOD_NAME, null, null, AccountConfig.ResponseType.RESPONSE_JSONOBJECT);
    }
}
