/*
 * Handles the reply to an email registration request started by EmailRegisterManager and reports
 * to that manager's listener. Transport failures are reported with an HTTP status code or 20107. A
 * successful reply is parsed from its data field, checked for a payload and cookies, and turned
 * into a LoginResult. Server codes 5010 and 5011 go to their own listener callbacks.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import net.jalvovia.request.HttpException;
import net.jalvovia.request.RequestInfo;
import app.account.http.task.StringTask;
import app.account.request.model.LoginResult;
import app.account.request.rpc.response.AccountResponse;

/**
 * Description.
 */
class AccountInfoTask extends StringTask {
    AccountInfoTask(EmailRegisterManager emailRegisterManager,
        Context context, RequestInfo r, String account) {
        super(context, r);
        this.manager = emailRegisterManager;
        this.account = account;
    }

    @Override
    public void onError(Exception e) {
        int j = 0;
        // An HttpException supplies its status code; any other exception type is reported as
        // 20107, both with first argument 10001.
        if ((e instanceof HttpException)) {
            HttpException localHttpException = (HttpException) e;
            j = localHttpException.getCode();
        } else {
            j = 20107;
        }
        this.manager.listener.onError(10001, j, e.getMessage());
    }

    @Override
    protected void onSuccess(String result) {
        // Reads the payload from the data key; toLoginResult later uses the account given to the
        // constructor, which registerByEmail passes as the untrimmed userName.
        AccountResponse localAccountResponse = new AccountResponse("data");
        if (localAccountResponse.parse(result) && localAccountResponse.errorCode == 0) {
            if (TextUtils.isEmpty(localAccountResponse.payload)) {
                if (this.manager.listener != null) {
                    this.manager.listener.onError(10002, 20002, null);
                }
            } else {
                // The reply's cookies must also parse; if they don't, no LoginResult is built and
                // 20002 is reported, the same as for an empty payload.
                if (!localAccountResponse.parseCookies(getCookies())) {
                    if (this.manager.listener != null) {
                        this.manager.listener.onError(10002, 20002, null);
                    }
                } else {
                    LoginResult localLoginResult = localAccountResponse.toLoginResult(this.account);

                    if (this.manager.listener != null) {
                        this.manager.listener.onSuccess(localLoginResult);
                    }
                }
            }
        } else {
            // Reached when parsing fails or the server errorCode is nonzero.
            int i = localAccountResponse.errorCode;
            String str;
            if (5010 == i) {
                this.manager.listener.onNeedVerifyCode();
            } else {
                if (5011 == i) {
                    this.manager.listener.onNeedCaptcha(10000, localAccountResponse.errorCode, localAccountResponse.errorMsg);
                } else {
                    // A missing errorMsg is sent as an empty string rather than null.
                    if (!TextUtils.isEmpty(localAccountResponse.errorMsg)) {
                        str = localAccountResponse.errorMsg;
                    } else{
                        str = "";
                    }
                    this.manager.listener.onError(10000, i, str);
                }
            }
        }
    }

    final EmailRegisterManager manager;
    final String account;
}
