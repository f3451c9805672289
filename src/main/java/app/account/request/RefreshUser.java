/*
 * Runs a LoginRpcTask with the stored pair and sorts its outcome for the listener: a parsed user
 * to onRefreshSuccess, errno 1042 to onInvalidQT, every other error or failed parse to
 * onRefreshError.
 */
package app.account.request;

import android.content.Context;

import app.account.request.callback.IRefreshListener;
import app.account.request.callback.UserInfoCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;

/**
 * Checks that a stored account's Q/T pair still holds and fetches the account's current fields.
 */
public class RefreshUser {

    private final Context context;

    private final AppConfig config;

    private final IRefreshListener listener;

    public RefreshUser(Context context, AppConfig config, IRefreshListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    public void refresh(String account, String q, String t) {
        new LoginRpcTask(context, config, new UserInfoCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onRefreshSuccess(result);
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onError(int type, int code, String message) {
                // 1042: the server no longer knows the pair (logged out or expired).
                if (code == 1042) {
                    // Only the code is compared, so a 1042 of any type lands here.
                    listener.onInvalidQT(type, code, message);
                } else {
                    listener.onRefreshError(type, code, message);
                }
            }

            @Override
            public void onFail(int type, int code, String message) {
                // A reply with no user or tokens is reported as an ordinary refresh error.
                listener.onRefreshError(type, code, message);
            }
        }).execute(account, q, t);
    }
}
