/*
 * Requests UserInfo.rebind for a bound app, uid and qid, sent as parameters, with Q and T in a
 * separate map. The outcome reaches an optional RebindCallback: onStart first, then onError with
 * the RPC details or an argument-free onSuccess.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;

import java.util.HashMap;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

/**
 * 合并帐号工具类
 * <br/>合并帐号相关的接口请求
 */
public class UserRebinder {
    public interface RebindCallback {

        void onStart();

        void onError(int type, int code, String qErrorMessage, RpcResponse response);

        void onSuccess();

    }

    /**
     * Nothing is validated locally, so empty or null ids go to the server as given.
     */
    public void rebindUser(Context context, final String bindApp, final String bindUid, final String bindQid,
                           final String q, final String t, final RebindCallback callback) {

        if (callback != null) {
            callback.onStart();
        }

        RpcRequest request = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {

            @Override
            public void onRpcError(int type, int code, String qErrorMessage, RpcResponse response) {
                if (callback != null) {
                    callback.onError(
                            type,
                            code,
                            qErrorMessage,
                            response);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                if (callback != null) {
                    // Success carries no data; unlike the nickname and user name calls, no cookies
                    // are read back.
                    callback.onSuccess();
                }
            }

        });

        // The three bind values are the only parameters, keyed bindapp, binduid and bindqid.
        request.request("UserInfo.rebind",
                new HashMap<String, String>() {
                    {
                        put("bindapp", bindApp);
                        put("binduid", bindUid);
                        put("bindqid", bindQid);
                    }

                },
                new HashMap<String, String>() {
                    {
                        put("Q", q);
                        put("T", t);
                    }

                });

    }

}
