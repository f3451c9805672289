/*
 * Runs a login request for LoginManager. Transport failures go straight to the listener with an
 * HTTP code or 20107 and a null JSON argument. Any reply is handed, with its cookies, to
 * handleLoginResponse.
 */
package app.account.request;

import android.content.Context;

import net.jalvovia.request.HttpException;
import net.jalvovia.request.RequestInfo;
import app.account.http.task.StringTask;

/**
 * Description.
 */
class LoginTask extends StringTask {
    LoginTask(LoginManager loginManager, Context context, RequestInfo r,
        String paramString) {
        super(context, r);

        this.manager = loginManager;
        this.username = paramString;
    }

    @Override
    public void onError(Exception e) {
        int j = 0;
        if ((e instanceof HttpException)) {
            HttpException localHttpException = (HttpException) e;
            j = localHttpException.getCode();
        } else {
            j = 20107;
        }
        this.manager.listener.onError(10001, j, e.getMessage(), null);
    }// 网络层出错

    @Override
    protected void onSuccess(String result) {
        // Passes the name received at construction, which LoginManager trims before creating this
        // task.
        this.manager.handleLoginResponse(this.username, result,
            getCookies());
    }

    final String username;
    final LoginManager manager;
}
