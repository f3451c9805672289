/*
 * Sends POST and GET requests over connections opened by Logger.openConnection and turns each
 * reply into an HttpResponse. The body is read in full before that response is returned. doPost
 * writes the payload, and if writing fails it disconnects before rethrowing. Otherwise, as for
 * doGet, response() reads the status and body and disconnects once the body is read.
 */
package sdk.crash.report.util;

import sdk.crash.report.HttpClient;
import sdk.crash.report.HttpResponse;
import sdk.crash.report.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * The SDK's own HTTP client, on HttpURLConnection. A status of 400 and up gives the body as the error.
 */
public class DefaultHttpClient implements HttpClient {

    @Override
    public HttpResponse doPost(String url, Map<String, String> headers, byte[] payload) throws Exception {
        HttpURLConnection connection = Logger.openConnection(url, "POST", headers, "UTF-8");
        try {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
        } catch (Exception e) {
            connection.disconnect();
            throw e;
        }
        return response(connection);
    }

    @Override
    public HttpResponse doGet(String url, Map<String, String> headers) throws Exception {
        return response(Logger.openConnection(url, "GET", headers, "UTF-8"));
    }

    private static HttpResponse response(HttpURLConnection connection) throws IOException {
        final int code = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Below 400 the body comes from the input stream, else from the error stream, which may be
        // null. A null resource is skipped by try-with-resources, and the loop guard leaves the
        // body empty.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        final byte[] bytes = body.toByteArray();
        // The one body is split by status: a 404 gives its bytes from getError and null from
        // getOutput, and a 200 the reverse.
        return new HttpResponse() {
            @Override
            public byte[] getError() {
                return code < 400 ? null : bytes;
            }

            @Override
            public byte[] getOutput() {
                return code < 400 ? bytes : null;
            }

            @Override
            public int getResponseCode() {
                return code;
            }
        };
    }
}
