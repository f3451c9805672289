/*
 * Logs an account out in two steps. The first is a UserIntf.logout RPC carrying the account's q
 * and t values as Q and T; the second is an SSO logout whose manager is loaded by class name. The
 * listener gets onBegin first and then, after the RPC, either onSuccess once the SSO step reports
 * back or onError. Every listener call is guarded, so a null listener is allowed.
 */
package com.qihoo360.accounts.ui.base;

import android.content.Context;

import app.qos.AccountInfo;
import app.account.AccountConfig;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

import java.util.HashMap;

/**
 * logout helper
 */
public class LogoutHelper {

    public interface LogoutListener {
        void onBegin();

        boolean shouldRetry();

        void onError(int errorType, int code, String msg, RpcResponse response);

        void onSuccess();
    }

    public void logout(final Context context, final AccountInfo account, final LogoutListener listener) {
        if (listener != null) {
            listener.onBegin();
        }
        //发送退出请求
        new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {

            @Override
            public void onRpcSuccess(RpcResponse rpcResponse) {
                logoutViaSso(context, account, new SsoAccountManagerApi.Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // The Boolean result is ignored; onSuccess is reported whatever the SSO
                        // step returns.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onRpcError(int error, int errno, String errmsg, RpcResponse rpcResponse) {
                // These three errno values are handled like success and still continue to the SSO
                // step.
                if (errno == 5016 || errno == 1042
                        || errno == 1051) {
                    logoutViaSso(context, account, new SsoAccountManagerApi.Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                } else {
                    // For any other error, a listener returning true from shouldRetry still leads
                    // to the SSO step and onSuccess; with no listener the error goes unreported.
                    if (listener != null ? listener.shouldRetry() : false) {
                        logoutViaSso(context, account, new SsoAccountManagerApi.Callback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onError(error, errno, errmsg, rpcResponse);
                        }
                    }
                }
            }
        }).request("UserIntf.logout", new HashMap<String, String>(),
                new HashMap<String, String>() {
                    {
                        // Double-brace initialisation builds the parameter map from the account's
                        // q and t fields.
                        put("Q", account.q);
                        put("T", account.t);
                    }
                }, AccountConfig.ResponseType.RESPONSE_BOOL);
    }

    private void logoutViaSso(Context context, AccountInfo account, SsoAccountManagerApi.Callback<Boolean> callback) {
        // Loads the SSO manager by name and casts it to SsoAccountManagerApi. If the class is
        // absent or any step throws, the callback gets true at once, so logout still completes.
        try {
            Class<?> loginManagerApiClazz;
            loginManagerApiClazz = Class.forName("com.qihoo360.accounts.sso.SsoAccountManager");
            SsoAccountManagerApi manager = (SsoAccountManagerApi) loginManagerApiClazz.newInstance();
            manager.logoutSso(context, account, callback);
        } catch (Exception e) {
            callback.onResult(true);
        }
    }
}
