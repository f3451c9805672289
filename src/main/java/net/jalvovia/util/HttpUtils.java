package net.jalvovia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The reply's header fields by name, and the cookies it sets by their own names.
	 */
	public static Map<String, String> readHeaders(HttpURLConnection conn) {
		Map<String, String> headers = readCookies(conn);
		for (String name : conn.getHeaderFields().keySet()) {
			if (name != null) {
				headers.put(name, conn.getHeaderField(name));
			}
		}
		return headers;
	}

	/**
	 * The cookies the reply sets, by name: "Set-Cookie: sc=abc; path=/" gives sc -> abc.
	 */
	public static Map<String, String> readCookies(HttpURLConnection conn) {
		Map<String, String> cookies = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					String pair = cookie.split(";", 2)[0];
					int eq = pair.indexOf('=');
					if (eq > 0) {
						cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
		return cookies;
	}
}
