package app.account.request.callback;

import app.account.request.model.LoginResult;

/**
 * Results of LoginRpcTask.
 */
public interface UserInfoCallback {

    void onSuccess(LoginResult result);

    void onProgress(String message);

    /**
     * The request failed (transport or server errno).
     */
    void onError(int type, int code, String message);

    /**
     * The reply came but holds no user or no tokens.
     */
    void onFail(int type, int code, String message);
}
