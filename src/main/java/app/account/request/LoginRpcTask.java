/*
 * Sends the given Q and T as cookies to UserIntf.getUserInfo, asking for a fixed list of user
 * fields, and turns the reply into a LoginResult for the given account name.
 */
package app.account.request;

import android.content.Context;

import app.account.request.callback.RpcCallback;
import app.account.request.callback.UserInfoCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.AccountResponse;
import app.account.request.rpc.response.RpcResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a Q/T pair into a login: the server checks the pair and returns the user under "user"
 * (UserIntf.getUserInfo); the login keeps the pair unless the reply sets new cookies.
 */
public class LoginRpcTask {

    private final Context context;

    private final AppConfig config;

    private final UserInfoCallback callback;

    public LoginRpcTask(Context context, AppConfig config, UserInfoCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    /**
     * Callbacks arrive on the main thread, through RpcRequest.
     */
    public void execute(final String account, String q, String t) {
        // Holds the pair that was sent; putAll on success lets any Q or T the reply sets replace
        // it, e.g. a new Q kept alongside the old T.
        final Map<String, String> tokens = new HashMap<String, String>();
        tokens.put("Q", q);
        tokens.put("T", t);
        Map<String, String> params = new HashMap<String, String>();
        params.put("fields", "qid,username,nickname,loginemail,head_pic,mobile");
        params.put("head_type", "s");
        new RpcRequest(context, config, new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse response) {
                tokens.putAll(response.getCookies());
                AccountResponse user = new AccountResponse("user");
                // A reply that does not parse, has no user, or whose tokens parseCookies rejects
                // goes to onFail with 10002/20002; transport and server errors reach onError
                // instead.
                if (!user.parse(response.json) || user.payload == null || !user.parseCookies(tokens)) {
                    callback.onFail(10002, 20002, null);
                    return;
                }
                callback.onSuccess(user.toLoginResult(account));
            }

            @Override
            public void onRpcError(int type, int code, String message, RpcResponse response) {
                callback.onError(type, code, message);
            }
        }).request("UserIntf.getUserInfo", params, tokens);
    }
}
