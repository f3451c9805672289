/*
 * Sends the e-mail address, and a verify token when given, to CommonAccount.sendActiveEmail
 * without user cookies, and reports a plain success or the error's type, code and message; the
 * reply body is not passed on.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import app.account.request.callback.RpcCallback;
import app.account.request.callback.SendEmailCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

import java.util.HashMap;

/**
 * Asks the server to mail a registered e-mail account its activation link again
 * (CommonAccount.sendActiveEmail).
 */
public class SendRegisterEmailRequester {

    private final Context context;

    private final AppConfig config;

    private final SendEmailCallback callback;

    public SendRegisterEmailRequester(Context context, AppConfig config, SendEmailCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    /**
     * vt, the verify token of an earlier send, is sent only when non-empty.
     */
    public void send(String email, String vt) {
        // The address is sent as given, without trimming.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", email);
        if (!TextUtils.isEmpty(vt)) {
            params.put("vt", vt);
        }
        // Any nonzero errno, a transport failure or an unparsable reply all reach onError through
        // RpcRequest, with no special cases.
        new RpcRequest(context, config, new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onRpcError(int type, int code, String message, RpcResponse response) {
                callback.onError(type, code, message);
            }
        }).request("CommonAccount.sendActiveEmail", params, null);
    }
}
