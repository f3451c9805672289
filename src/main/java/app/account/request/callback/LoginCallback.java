package app.account.request.callback;

import app.account.request.model.LoginResult;

import org.json.JSONObject;

/**
 * Results of LoginManager's logins.
 */
public interface LoginCallback {

    void onSuccess(LoginResult result);

    void onError(int type, int code, String message, JSONObject json);

    /**
     * errno 5010: an image captcha must be typed.
     */
    void onNeedVerifyCode();

    /**
     * errno 5011: the typed captcha was wrong.
     */
    void onNeedCaptcha();

    /**
     * errno 20000/20005: the e-mail account is not activated yet.
     */
    void onNeedActivateEmail(String email, String mailHostUrl);

    /**
     * errno 155000.
     */
    void onCheckFailed(int code, String message, JSONObject json);
}
