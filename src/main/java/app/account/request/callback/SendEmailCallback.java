/*
 * Success carries no data; failures carry type, code and message.
 */
package app.account.request.callback;

/**
 * Results of SendRegisterEmailRequester.
 */
public interface SendEmailCallback {

    void onSuccess();

    void onError(int type, int code, String message);
}
