/*
 * Receives a fetched image captcha, or just an error code.
 */
package app.account.request.callback;

import app.account.request.model.CaptchaData;

public interface CaptchaCallback {

    void onCaptchaSuccess(CaptchaData captcha);

    void onCaptchaError(int code);
}
