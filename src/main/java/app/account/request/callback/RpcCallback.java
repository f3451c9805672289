package app.account.request.callback;

import app.account.request.rpc.response.RpcResponse;

/**
 * Results of an RpcRequest. type is 10000 for a server errno (the response is then given),
 * 10001 for a transport failure and 10002 for a reply that does not parse.
 */
public interface RpcCallback {

    void onRpcSuccess(RpcResponse response);

    void onRpcError(int type, int code, String message, RpcResponse response);
}
