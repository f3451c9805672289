/*
 * Single-method callback for handing an exception to a listener.
 */
package com.qihoo.c.push;

public interface ErrorCallback {
    void onError(Exception e);
}
