/*
 * Exposes an HTTP response's body, status code and raw bytes.
 */
package com.qihoo.crash;

public interface HttpResponse {

    byte[] getBody();

    int getStatusCode();

    byte[] getRawData();
}
