/*
 * Contract for making HTTP calls, with a header map and an optional raw byte body.
 */
package com.qihoo.crash;

import java.util.Map;

public interface HttpClient {

    HttpResponse request(String url, Map<String, String> headers) throws Exception;

    HttpResponse requestWithBody(String url, Map<String, String> headers, byte[] body) throws Exception;
}
