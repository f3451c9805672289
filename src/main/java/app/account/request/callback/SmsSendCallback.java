package app.account.request.callback;

import app.account.request.rpc.response.SmsResult;

/**
 * Results of an SMS code request.
 */
public interface SmsSendCallback {

    void onSmsSendSuccess(SmsResult result);

    /**
     * errno 5010: an image captcha must be typed first.
     */
    void onAuthRequired();

    /**
     * errno 5011: the typed captcha was wrong.
     */
    void onCaptchaRequired();

    void onSmsSendError(int type, int code, String message);
}
