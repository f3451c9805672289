/*
 * Callback that receives the response body stream after a successful status.
 */
package net.jalvovia.request;

import java.io.IOException;
import java.io.InputStream;

public abstract interface StreamHandler {
	public abstract void accept(InputStream inputStream)
			throws IOException;
}
