/*
 * Interprets the reply to PasswordChecker's weak-password request. A parse failure reports 20001,
 * a nonzero server code is forwarded with its message, and zero calls onSuccess.
 */
package app.account.request;

import android.content.Context;

import net.jalvovia.request.HttpException;
import net.jalvovia.request.RequestInfo;
import app.account.http.task.StringTask;
import app.account.request.rpc.response.BaseResponse;

/**
 * Description.
 */
class CheckWeakPwdTask extends StringTask {
    CheckWeakPwdTask(PasswordChecker passwordChecker, Context context, RequestInfo r) {
        super(context, r);
        this.passwordChecker = passwordChecker;
    }

    @Override
    public void onError(Exception e) {
        int j = 0;
        // Transport failures carry the HttpException status code, or 20107 for any other exception
        // type.
        if ((e instanceof HttpException)) {
            HttpException localHttpException = (HttpException) e;
            j = localHttpException.getCode();
        } else {
            j = 20107;
        }
        this.passwordChecker.listener.onError(10001, j, e.getMessage());
    }

    @Override
    protected void onSuccess(String result) {
        BaseResponse localBaseResponse = new BaseResponse();
        // A parse failure returns early, so the errorCode of an unparsed response is never
        // reported.
        if (!localBaseResponse.parse(result)) {
            this.passwordChecker.listener.onError(10002, 20001, null);
            return;
        }
        if (0 != localBaseResponse.errorCode) {
            this.passwordChecker.listener.onError(10000, localBaseResponse.errorCode, localBaseResponse.errorMsg);
        } else {
            this.passwordChecker.listener.onSuccess();
        }
    }

    final PasswordChecker passwordChecker;
}
