/*
 * Changes the account's user name through UserIntf.modifyUserName, sending the new name as the
 * only parameter with Q and T in a separate map. Start, error and success go to an optional
 * UserNameCallback, and success carries the Q and T cookies from the response.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;

import java.util.HashMap;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

/**
 * 用户名修改工具类
 * <br/>修改用户名相关的接口请求
 */
public class UserNameModifier {
    public interface UserNameCallback {

        public void onStart();

        public void onError(int type, int code, String qErrorMessage, RpcResponse response);

        public void onSuccess(String q, String t);

    }

    /**
     * onStart is called before the request is built; a null callback only silences the
     * notifications.
     */
    public void modifyUserName(Context context, final String q, final String t, final String username, final UserNameCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        RpcRequest request = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {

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

        // q, t and username are not checked locally; any rejection comes back through onRpcError.
        request.request("UserIntf.modifyUserName",
                new HashMap<String, String>() {
                    {
                        put("username", username);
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
