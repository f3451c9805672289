/*
 * Reads a whole response into a byte array: fetch points the transport at an inner handler that
 * stores the stream's bytes in body, sends, then returns body.
 */
package net.jalvovia.request;

import java.io.IOException;
import java.io.InputStream;

import net.jalvovia.util.HttpUtils;

public class ByteFetcher {
	private byte[] body;

	protected final HttpTransport source;

	public ByteFetcher(HttpTransport source) {
		body = null;
		this.source = source;
	}

	public byte[] fetch() throws HttpException {
		source.setHandler(new BodySink());
		source.send();

		return body;
	}

	private class BodySink implements StreamHandler {
		@Override
		public void accept(InputStream inputStream) throws IOException {
			body = HttpUtils.readBytes(inputStream);
		}
	}
}
