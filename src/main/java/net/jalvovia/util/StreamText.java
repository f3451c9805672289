/*
 * Reads a stream to its end and decodes the bytes with the named charset.
 */
package net.jalvovia.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamText {

	public static String readString(InputStream in, String charset) throws IOException {
		return new String(HttpUtils.readBytes(in), charset);
	}
}
