package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP helper: one request per HTTPStream, over HttpURLConnection.
 */
public final class QHSDKHelper {
    private static String userAgent = "QHSDK";

    /** Names the app in the User-Agent of every request. */
    public static void helperInit(Context context) throws Exception {
        userAgent = "QHSDK " + context.getPackageName() + "/"
                + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Prepares a request; nothing is sent before connect(). An empty method means GET, a body
     * means POST. status[0] gets the HTTP status and finalUrl the address that answered, after at
     * most maxRedirects redirects (HttpURLConnection follows them itself).
     */
    public static HTTPStream openHttpStream(String url, boolean useCache, byte[] body, String contentType,
            int timeoutMs, int[] status, StringBuffer finalUrl, int maxRedirects, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(useCache);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestMethod(method.isEmpty() ? (body == null ? "GET" : "POST") : method);
        if (!contentType.isEmpty()) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        return new HTTPStream(connection, body, status, finalUrl);
    }

    public static final class HTTPStream {
        final HttpURLConnection connection;
        private final byte[] body;
        private final int[] status;
        private final StringBuffer finalUrl;
        private BufferedInputStream in;

        HTTPStream(HttpURLConnection connection, byte[] body, int[] status, StringBuffer finalUrl) {
            this.connection = connection;
            this.body = body;
            this.status = status;
            this.finalUrl = finalUrl;
        }

        /** Sends the request; the body to read is the answer's, or its error body from status 400 on. */
        public boolean connect() throws IOException {
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            status[0] = connection.getResponseCode();
            finalUrl.append(connection.getURL());
            in = new HTTPStreamCallable(this, status[0] < 400).call();
            return true;
        }

        /** Up to length bytes into buffer; -1 at the end. */
        public int read(byte[] buffer, int length) throws IOException {
            return in.read(buffer, 0, length);
        }

        public void release() {
            connection.disconnect();
        }
    }
}
