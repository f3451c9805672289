/*
 * Fetches the third-party accounts bound for a given app through UserInfo.getThirdByApp and
 * delivers them as a JSONArray. listThirdPartyAccounts signals onStart, sends bindapp with the Q
 * and T map and requests a string response. It then parses the result text itself, while RPC
 * errors pass through unchanged.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import app.account.AccountConfig;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

/**
 * Third party account getter
 * <br/> Requests the third party accounts bound to an app
 * 
 */
public class ThirdPartyLister {

    public interface ThirdPartyCallback {

        public void onStart();

        public void onSuccess(JSONArray array);

        public void onError(int type, int code, String qErrorMessage, RpcResponse response);

    }

    /**
     * The callback may be null; the request is then still made, without reporting.
     */
    public void listThirdPartyAccounts(Context context, final String q, final String t, final String bindApp,
            final ThirdPartyCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        RpcRequest postLoginRequest = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {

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
                try {
                    // The result text must be a JSON array; for example, "[]" gives an empty
                    // array. Any other text, such as an object, throws JSONException.
                    JSONArray array = new JSONArray(response.getResult());
                    if (callback != null) {
                        callback.onSuccess(array);
                    }
                } catch (JSONException e) {
                    // A malformed result is reported as type 10000, code 20001 with the response
                    // attached, and then the stack trace is printed.
                    if (callback != null) {
                        callback.onError(
                                10000,
                                20001,
                                "server response json exception",
                                response);
                    }

                    e.printStackTrace();
                }
            }

        });

        // The fourth argument selects the RESPONSE_STRING response type, and the success handler
        // parses getResult itself.
        postLoginRequest.request("UserInfo.getThirdByApp",
                new HashMap<String, String>() {
                    {
                        put("bindapp", bindApp);

                    }
                },
                new HashMap<String, String>() {
                    {
                        put("Q", q);
                        put("T", t);
                    }

                },
                AccountConfig.ResponseType.RESPONSE_STRING);
    }
}
