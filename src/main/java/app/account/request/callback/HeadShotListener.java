/*
 * Receives the avatar URL with Q and T tokens, or an error.
 */
package app.account.request.callback;

public interface HeadShotListener {

    void onSuccess(String headShotUrl, String q, String t);

    void onError(int type, int code, String message);
}
