/*
 * Abstracts HTTP transport: POST with headers and a byte payload, or GET with headers.
 */
package sdk.crash.report;

import java.util.Map;

public interface HttpClient {
    HttpResponse doPost(String url, Map<String, String> headers, byte[] payload) throws Exception;
    HttpResponse doGet(String url, Map<String, String> headers) throws Exception;
}
