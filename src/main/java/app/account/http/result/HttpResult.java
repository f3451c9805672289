/*
 * Holds one reply's result of type T in the public data field.
 */
package app.account.http.result;

public class HttpResult<T> {

    public T data;
}
