/*
 * Exposes an HTTP result as error bytes, output bytes and status code.
 */
package sdk.crash.report;

public interface HttpResponse {
    byte[] getError();
    byte[] getOutput();
    int getResponseCode();
}
