/*
 * Sends one RPC that removes a third-party account binding and reports its progress through
 * UnbindCallback. unbindThirdParty calls onStart synchronously, then issues "UserInfo.unbindThird"
 * with the binding identifiers and the Q/T credential pair. The RpcCallback adapter forwards the
 * outcome to onSuccess or onError.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;

import java.util.HashMap;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

public class ThirdPartyUnbinder {

    public void unbindThirdParty(Context context, final String q, final String t, final String bindApp,
                                 final String bindUid, final UnbindCallback callback) {
        // A null callback is allowed: every callback call is guarded, so the request still goes
        // out but its result is dropped.
        if (callback != null) {
            callback.onStart();
        }

        RpcRequest rpc = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onRpcError(int fromType, int errno, String errmsg, RpcResponse response) {
                if (callback != null) {
                    callback.onError(fromType, errno, errmsg, response);
                }
            }
        });
        // The bindapp/binduid map takes the argument slot that UserInfoFetcher fills with bind and
        // fields, and the Q/T map takes the slot where it puts its Q/T values.
        rpc.request("UserInfo.unbindThird", new HashMap<String, String>() {
            {
                put("bindapp", bindApp);
                put("binduid", bindUid);
            }
        }, new HashMap<String, String>() {
            {
                put("Q", q);
                put("T", t);
            }
        });

    }

    public interface UnbindCallback {
        void onStart();
        void onSuccess();
        void onError(int fromType, int errno, String errmsg, RpcResponse response);
    }
}
