/*
 * Fetches the signed-in user's profile through the "UserInfo.get" RPC. A caller either passes a
 * bind type, which createDefaultArgs turns into a Bundle, or builds its own Bundle with
 * createArgs. fetchUserInfo then copies the Bundle's bind and fields values into one map and the
 * AccountInfo's Q and T into another. Results come back through UserInfoCallback, and onStart
 * fires before the request is sent.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import app.qos.AccountInfo;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

public class UserInfoFetcher {

    public void fetchUserInfo(Context context, AccountInfo ai, int bindType, final UserInfoCallback callback) {
        fetchUserInfo(context, ai, createDefaultArgs(bindType), callback);
    }

    public void fetchUserInfo(Context context, AccountInfo ai, Bundle args, final UserInfoCallback callback) {
        // Without account info nothing happens at all, not even onStart, so a caller waiting for a
        // callback gets none.
        if (ai == null) {
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        RpcRequest rpc = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse response) {
                if (callback != null) {
                    // Only the response's data object is passed on, not the whole RpcResponse.
                    callback.onSuccess(response.data);
                }
            }

            @Override
            public void onRpcError(int fromType, int errno, String errmsg, RpcResponse response) {
                if (callback != null) {
                    callback.onError(fromType, errno, errmsg, response);
                }
            }
        });
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("Q", ai.q);
        bodyParams.put("T", ai.t);
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // With null args the request carries no bind or fields values; if the Bundle lacks the
        // bind key, getInt yields 0.
        if (args != null) {
            urlParams.put("bind", String.valueOf(args.getInt("param.key.bind")));
            urlParams.put("fields", args.getString("param.key.fields"));
        }
        rpc.request("UserInfo.get", urlParams, bodyParams);
    }

    public Bundle createDefaultArgs(int bindType) {
        return createArgs(bindType, "userName,nickName,loginemail,sex,birthday,sign,head_pic,areacd,mobile");
    }

    public Bundle createArgs(int bindType, String fields) {
        Bundle args = new Bundle();
        // Any other bind type is replaced by 0, so createArgs(5, ...) stores bind 0.
        if (bindType == 0 || bindType == 1) {
            args.putInt("param.key.bind", bindType);
        } else {
            args.putInt("param.key.bind", 0);
        }
        // Null or empty fields fall back to this built-in list, which is not the same as the list
        // createDefaultArgs passes.
        if (TextUtils.isEmpty(fields)) {
            args.putString("param.key.fields",
                    "userName,nickName,loginEmail,sex,birthday,src,sign,head_pic,areacd,mobile");
        } else {
            args.putString("param.key.fields", fields);
        }
        return args;
    }

    public interface UserInfoCallback {
        void onStart();
        void onSuccess(JSONObject response);
        void onError(int fromType, int errno, String errmsg, RpcResponse response);
    }

}
