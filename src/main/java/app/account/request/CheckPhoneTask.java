/*
 * Interprets the reply to a PhoneChecker request and reports to its listener. An unparseable reply
 * gives 20001, server code 1109 calls onPhoneBound, any other nonzero code is passed on with its
 * message, and zero means success.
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
class CheckPhoneTask extends StringTask {
    CheckPhoneTask(PhoneChecker phoneChecker, Context context, RequestInfo r) {
        super(context, r);
        this.checker = phoneChecker;
    }

    @Override
    public void onError(Exception e) {
        int j = 0;
        // HTTP errors report their status code; every other exception maps to 20107, both with
        // first argument 10001.
        if ((e instanceof HttpException)) {
            HttpException localHttpException = (HttpException) e;
            j = localHttpException.getCode();
        } else {
            j = 20107;
        }
        this.checker.listener.onError(10001, j, e.getMessage());
    }

    @Override
    protected void onSuccess(String result) {
        BaseResponse localBaseResponse = new BaseResponse();
        if (!localBaseResponse.parse(result)) {
            this.checker.listener.onError(10002, 20001, null);
            return;
        }
        // 1109 is checked before the generic nonzero branch, so it is never reported as an error.
        if (1109 == localBaseResponse.errorCode) {
            checker.listener.onPhoneBound();
            return;
        }
        if (0 != localBaseResponse.errorCode) {
            this.checker.listener.onError(10000, localBaseResponse.errorCode, localBaseResponse.errorMsg);
        } else {
            this.checker.listener.onSuccess();
        }
    }

    final PhoneChecker checker;
}
