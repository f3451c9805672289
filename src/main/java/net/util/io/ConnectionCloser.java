package net.util.io;

import java.net.HttpURLConnection;

public class ConnectionCloser {

	/**
	 * Null-safe, so a request that never opened its connection can still call it.
	 */
	public static void close(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
