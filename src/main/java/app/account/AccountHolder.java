/*
 * Exposes a public static singleton field that getInstance returns as it is, so callers get null
 * until something assigns it.
 */
package app.account;

import app.account.request.callback.CaptchaRequester;

public class AccountHolder {
    public static AccountHolder getInstance() {
        return instance;
    }

    public CaptchaRequester getCaptchaRequester() {
        // 总是抛出 NullPointerException
        throw null;
    }

    public static AccountHolder instance;
}
