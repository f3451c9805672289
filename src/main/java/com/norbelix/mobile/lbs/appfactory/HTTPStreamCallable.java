/*
 * Opens one stream of an HTTPStream's connection as a Callable so it can run on an executor,
 * wrapping it in a BufferedInputStream; isInput picks the input stream when true and the error
 * stream when false.
 */
package com.norbelix.mobile.lbs.appfactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

class HTTPStreamCallable implements Callable {
    final QHSDKHelper.HTTPStream httpStream;
    final boolean isInput;

    /**
     * @param streamType true:input_stream; false:error_stream
     */
    HTTPStreamCallable(QHSDKHelper.HTTPStream httpStream, boolean streamType) {
        this.httpStream = httpStream;
        this.isInput = streamType;
    }

    @Override
    public BufferedInputStream call() throws IOException {
        return new BufferedInputStream(isInput ? httpStream.connection.getInputStream() : httpStream.connection.getErrorStream());
    }

}
