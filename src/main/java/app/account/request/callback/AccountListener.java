/*
 * Reports how a registration ended: a login result, an error, or a needed code or captcha.
 */
package app.account.request.callback;

import app.account.request.model.LoginResult;

/**
 * Results of the registrations.
 */
public interface AccountListener {

    void onSuccess(LoginResult result);

    void onError(int type, int code, String message);

    void onNeedVerifyCode();

    void onNeedCaptcha(int type, int code, String message);
}
