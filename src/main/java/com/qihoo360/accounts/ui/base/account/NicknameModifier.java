/*
 * Changes the user's nickname through UserIntf.modifyNickName and reports the result to a
 * NicknameCallback. A rejection with code 260 becomes a list of suggested nicknames read from the
 * response data. Other errors pass through unchanged, and success returns the Q and T cookies from
 * the response.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

/**
 * 昵称修改工具类
 * <br/>修改昵称相关的接口请求
 */
public class NicknameModifier {
    public interface NicknameCallback {

        void onStart();

        void onError(int type, int code, String qErrorMessage, RpcResponse response);

        void onSuccess(String q, String t);

        void onNicknameSuggestions(String message, List<String> suggestion);

    }

    /**
     * The callback may be null; the request is then still sent, but nothing is reported.
     */
    public void modifyNickname(Context context, final String q, final String t, final String nickname, final NicknameCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        RpcRequest request = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {

            @Override
            public void onRpcError(int type, int code, String qErrorMessage, RpcResponse response) {
                // 260: the server rejected the nickname and returns suggestions
                if (code == 260) {
                    if (callback != null) {
                        callback.onNicknameSuggestions(qErrorMessage, parseNicknames(response.data));
                    }
                }
                else {
                    if (callback != null) {
                        callback.onError(type, code, qErrorMessage, response);
                    }
                }
            }

            @Override
            public void onRpcSuccess(RpcResponse response) {
                if (callback != null) {
                    callback.onSuccess((String) response.getCookies().get("Q"), (String) response.getCookies().get("T"));
                }
            }

        });

        // The nickname is the only request parameter; Q and T go in the second map.
        request.request("UserIntf.modifyNickName",
                new HashMap<String, String>() {
                    {
                        put("nickname", nickname);
                    }

                },
                new HashMap<String, String>() {
                    {
                        put("Q", q);
                        put("T", t);
                    }

                });


    }


    /**
     * Returns null when the data object is null and an empty list when it has no nicknames array.
     * Otherwise it returns each element in order, read with optString; for example,
     * {"nicknames":["a","b"]} gives [a, b].
     */
    private List<String> parseNicknames(JSONObject object) {
        if (object == null) {
            return null;
        }

        JSONArray nicknameArray = object.optJSONArray("nicknames");

        List<String> nicknames = new ArrayList<String>();

        // The null check sits in the loop condition, so a missing array skips the loop.
        for (int i = 0; nicknameArray != null && i < nicknameArray.length(); i++) {
            nicknames.add(nicknameArray.optString(i));
        }

        return nicknames;
    }
}
