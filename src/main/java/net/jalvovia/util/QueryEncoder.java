/*
 * Joins a map into a URL query string in the map's iteration order, encoding each key and value
 * with the given charset.
 */
package net.jalvovia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class QueryEncoder {

	/**
	 * "k1=v1&k2=v2" with keys and values URL-encoded; a null value is sent empty.
	 */
	public static String encode(Map<String, String> params, String charset) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair but the first, so an empty map gives an
				// empty string.
				if (query.length() > 0) {
					query.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				query.append(URLEncoder.encode(entry.getKey(), charset)).append('=').append(URLEncoder.encode(value, charset));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return query.toString();
	}
}
