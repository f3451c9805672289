/*
 * Declares no methods, so it serves only as a type.
 */
package app.account.request.callback;

public interface CaptchaRequester {
}
