package app.account.request.callback;

import app.account.request.model.LoginResult;

/**
 * Results of RefreshUser.
 */
public interface IRefreshListener {

    void onRefreshSuccess(LoginResult result);

    @Deprecated
    void onInvalidQT(String message);

    /**
     * The server no longer accepts the Q/T pair (errno 1042).
     */
    void onInvalidQT(int type, int code, String message);

    void onRefreshError(int type, int code, String message);
}
