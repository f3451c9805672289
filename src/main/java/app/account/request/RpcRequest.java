/*
 * Every overload ends in the parser overload, which checks the network, builds the request from
 * the method name, both parameter maps and the Q/T cookies, and runs it as a StringTask. On the
 * main thread the body is parsed, the reply's cookies are attached, and the errno then picks the
 * callback.
 */
package app.account.request;

import android.content.Context;

import app.account.AccountConfig;
import app.account.http.task.StringTask;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.RpcResponse;
import app.account.util.NetUtil;
import net.jalvovia.request.HttpException;

import java.util.Map;

/**
 * Calls one account server method and reports to the callback on the main thread: the reply
 * with errno 0 as success, any other errno as an error of type 10000 with the parsed reply.
 */
public class RpcRequest {

    /**
     * Reads a reply body into a response; null when the body does not parse.
     */
    public interface RpcResponseParser {
        /**
         * Called on the main thread with the raw body.
         */
        RpcResponse parse(String raw);
    }

    private final Context context;

    private final AppConfig config;

    private final RpcCallback callback;

    public RpcRequest(Context context, AppConfig config, RpcCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    /**
     * cookies holds the user's Q and T, sent in the Cookie header.
     */
    public void request(String method, Map<String, String> params, Map<String, String> cookies) {
        // Passes null for extra parameters, response type and result key.
        request(method, params, cookies, null, null, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        AccountConfig.ResponseType type) {
        request(method, params, cookies, null, type, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        Map<String, String> extraParams, AccountConfig.ResponseType type) {
        request(method, params, cookies, extraParams, type, null);
    }

    /**
     * resultKey names the reply's result ("data" when null).
     */
    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        Map<String, String> extraParams, final AccountConfig.ResponseType type, final String resultKey) {
        // Wraps type and resultKey in a parser that builds a fresh RpcResponse for each reply and
        // returns null when parse fails, which the caller reports as 10002/20001.
        request(method, params, cookies, extraParams, new RpcResponseParser() {
            @Override
            public RpcResponse parse(String raw) {
                RpcResponse response = new RpcResponse(type);
                if (resultKey != null) {
                    response.setResultKey(resultKey);
                }
                return response.parse(raw) ? response : null;
            }
        });
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        Map<String, String> extraParams, final RpcResponseParser parser) {
        // With no network the callback gets 10001/20100 at once, on the caller's thread, and
        // nothing is sent.
        if (!NetUtil.isNetworkAvailable(context)) {
            callback.onRpcError(10001, 20100, null, null);
            return;
        }
        RequestBuilder builder = new RequestBuilder(context, config, method);
        // params are added before extraParams; either may be null and is then skipped.
        for (Map<String, String> map : new Map[] {params, extraParams}) {
            if (map != null) {
                for (Map.Entry<String, String> param : map.entrySet()) {
                    builder.addParam(param.getKey(), param.getValue());
                }
            }
        }
        if (cookies != null) {
            // Only the Q and T entries are read; any other entry in cookies is ignored.
            builder.setCookies(cookies.get("Q"), cookies.get("T"));
        }
        new StringTask(context, builder) {
            @Override
            protected void onSuccess(String raw) {
                RpcResponse response = parser.parse(raw);
                if (response == null) {
                    callback.onRpcError(10002, 20001, null, null);
                    return;
                }
                // Attached before either callback, so error handlers also see the reply's Q and T.
                response.setCookies(getCookies());
                if (response.errorCode != 0) {
                    callback.onRpcError(10000, response.errorCode, response.errorMsg, response);
                } else {
                    callback.onRpcSuccess(response);
                }
            }

            @Override
            public void onError(Exception e) {
                // An HttpException keeps its own code; any other exception is reported as 20107.
                int code = e instanceof HttpException ? ((HttpException) e).getCode() : 20107;
                callback.onRpcError(10001, code, e.getMessage(), null);
            }
        }.execute();
    }
}
