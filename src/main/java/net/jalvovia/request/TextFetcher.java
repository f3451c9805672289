/*
 * Turns the fetched response bytes into a String using the transport's charset, giving an empty
 * string when no body was stored.
 */
package net.jalvovia.request;

import java.io.IOException;

public class TextFetcher extends ByteFetcher {
	public TextFetcher(HttpTransport source) {
		super(source);
	}

	public String readText() throws IOException, HttpException {
		byte[] bytes = super.fetch();
		String data = "";
		if (bytes != null) {
			try {
				data = new String(bytes, source.getCharset());
			} catch (OutOfMemoryError e) {
				throw new IOException("Response too large to decode", e);
			}
		}

		return data;
	}
}
