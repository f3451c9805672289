package app.account.request.callback;

/**
 * Results of PasswordChecker: onSuccess when the server accepts the password as strong enough.
 */
public interface WeakPasswordListener {

    void onSuccess();

    void onError(int type, int code, String message);
}
