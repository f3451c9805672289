/*
 * Handles a telecom carrier authorization by sending its access code and gwAuth value to
 * UserIntf.login and turning the string response into a LoginResult. It overrides the base
 * onComplete completely, so the bind flag, skip_fill and buildExtraParams are not used on this
 * path. It keeps its own copies of the context, callback and options because the base fields are
 * private.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.AccountConfig;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.AccountResponse;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 电信登录回调的包装类<br/>
 * 授权过程中，SDK会直接返回授权码是否成功，此包装把授权结束后的登录过程处理了，并通过OAuthCallback回调给上层。<br/>
 */
public class TelecomOAuthListener extends AbstractOAuthListener {

    private OAuthCallback listener2;
    private Context context2;
    private String headIconSize2 = "s";
    private String userInfoFields2 = "qid,username,nickname,loginemail,head_pic,mobile";
    /**
     * Sent as sec_type. Falls back to "bool" when user_login_sec_type is missing or empty.
     */
    private String loginSecType = "bool";

    /**
     * 构造
     * 
     * @param context 上下文
     * @param arg 启动参数，含Q/T/绑定标志等
     * @param cb 接口结果回调
     */
    public TelecomOAuthListener(Context context, Bundle arg, OAuthCallback cb) {
        // The base constructor reads the same bundle first. The options are read again here into
        // this class's own fields.
        super(context, arg, cb);
        context2 = context;
        listener2 = cb;

        headIconSize2 = arg.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize2)) {
            headIconSize2 = "s"; // 默认
        }

        // 回去的用户信息字段，逗号隔开
        userInfoFields2 = arg.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields2)) {
            userInfoFields2 = arg.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields2)) {
            // 给出一个默认值
            userInfoFields2 = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        loginSecType = arg.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
    }

    /**
     * 授权完成 此处通知获取的授权码给上层，再进行登录流程的处理
     */
    @Override
    public void onComplete(final String platform, int action, Map<String, String> extras) {
        // Null callback: no request is sent.
        if (listener2 == null) {
            return;
        }

        // 通知上层页面，第三方授权成功
        listener2.onAuthComplete(platform, action, extras);

        RpcRequest request = new RpcRequest(context2, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcError(int code, int errorCode, String error, RpcResponse response) {
                listener2.onLoginError(code, errorCode, error);
            }

            @Override
            public void onRpcSuccess(RpcResponse baseResponse) {
                // The string response is parsed here as an AccountResponse keyed on "user".
                String rawData = baseResponse.getRawJson();

                AccountResponse response = new AccountResponse("user");
                boolean rc = response.parse(rawData);
                // Checks run in order: unparsable body, non-zero server error code, empty uid,
                // then a second parse of buildDefaultJson. The first failure ends the flow with
                // onLoginError and a null message, using 10002/20001 for the first and third
                // checks and 10002/20002 for the fourth.
                if (!rc) {
                    listener2.onLoginError(
                            10002, 20001, null);
                    return;
                }

                // Server-reported errors keep their own code and message, under provider id 10000.
                if (response.errorCode != 0) {
                    listener2.onLoginError(
                            10000,
                            response.errorCode, response.errorMsg);
                    return;
                }

                if (TextUtils.isEmpty(response.uid)) {
                    listener2.onLoginError(
                            10002, 20001, null);
                    return;
                }

                rc = response.parse(baseResponse.buildDefaultJson());
                if (!rc) {
                    listener2.onLoginError(
                            10002, 20002, null);
                    return;
                }

                // Converted with an empty string argument. No TraceReporter call happens on this
                // path.
                LoginResult result = response.toLoginResult("");
                listener2.onLoginSuccess(platform, result);
            }
        });

        Map<String, String> sendMap = new HashMap<>();
        sendMap.put("head_type", headIconSize2);
        sendMap.put("fields", userInfoFields2);
        // cttoken comes from the extras key "accessCode", and gwAuth is copied under its own name.
        // extras must not be null.
        sendMap.put("cttoken", extras.get("accessCode"));
        sendMap.put("gwAuth", extras.get("gwAuth"));
        sendMap.put("sec_type", loginSecType);
        sendMap.put("is_keep_alive", "1");

        request.request("UserIntf.login", sendMap,
                null, AccountConfig.ResponseType.RESPONSE_STRING);
    }

    @Override
    protected int getLoginType() {
        // Used only by the inherited onError, for SDK errors other than type 30000.
        return 1008;
    }

    @Override
    protected Map<String, String> buildExtraParams(Map<String, String> extraParams) {
        // Not reached from this class, since onComplete is overridden.
        return null;
    }

}
