package app.account.request.callback;

/**
 * Results of PhoneChecker.
 */
public interface PhoneCheckListener {

    void onSuccess();

    /**
     * errno 1109: the number is already bound to an account.
     */
    void onPhoneBound();

    void onError(int type, int code, String message);
}
