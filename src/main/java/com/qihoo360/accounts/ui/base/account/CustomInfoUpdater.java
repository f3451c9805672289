/*
 * Updates one field of the user's custom profile with a CommonAccount.modifyUserCustomInfo call.
 * Each subclass names the field through getFieldName. updateCustomInfo wraps the value in a
 * one-key JSON object, sends it with the qid, and relays the outcome to a CustomInfoCallback:
 * onStart first, then onError or onSuccess.
 */
package com.qihoo360.accounts.ui.base.account;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

/**
 * 自定义用户信息更新工具类
 */
public abstract class CustomInfoUpdater {

    public interface CustomInfoCallback {

        void onStart();

        void onError(int type, int code, String message, RpcResponse response);

        void onSuccess();

    }

    /**
     * onStart fires before the request is built, so the caller sees it even when the call fails. Q
     * and T go in a map of their own, apart from qid and fields_data.
     */
    public void updateCustomInfo(Context context, String qid, String q,
            String t, String value, final CustomInfoCallback callback) {
        if (null != callback) {
            callback.onStart();
        }

        RpcRequest request = new RpcRequest(context, AppConfig.getInstance(),
                new RpcCallback() {

                    @Override
                    public void onRpcError(int type, int code,
                            String qErrorMessage, RpcResponse response) {
                        if (null != callback) {
                            callback.onError(
                                    type,
                                    code,
                                    qErrorMessage,
                                    response);
                        }
                    }

                    @Override
                    public void onRpcSuccess(RpcResponse response) {
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    }

                });
        request.request("CommonAccount.modifyUserCustomInfo",
                new HashMap<String, String>() {
                    {
                        put("qid", qid);
                        put("fields_data", buildFieldsJson(value));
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
     * Builds fields_data. For example, SexUpdater with value "1" gives {"sex":"1"}. If put throws,
     * the exception is only printed and the empty object "{}" is sent instead.
     */
    private String buildFieldsJson(String value) {
        JSONObject field = new JSONObject();
        try {
            field.put(getFieldName(), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return field.toString();
    }

    /**
     * Key under which the value is sent; read once per update while fields_data is built.
     */
    protected abstract String getFieldName();

}
