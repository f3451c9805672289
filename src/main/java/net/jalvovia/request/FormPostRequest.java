/*
 * Makes a form-encoded POST on top of HttpRequest. The body is kept as text, set either by
 * encoding a parameter map with the request's charset or as given. prepare sets the method and
 * content type, then writes the body to the connection.
 */
package net.jalvovia.request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

import net.jalvovia.util.QueryEncoder;

/**
 * A form POST: the body is the URL-encoded parameters.
 */
public class FormPostRequest extends HttpRequest {
	private String body = "";

	public FormPostRequest() {
	}

	public FormPostRequest(List<String> keepKeys) {
		super(keepKeys);
	}

	public void setUrl(String url) {
		setUri(URI.create(url));
	}

	public void setParams(Map<String, String> params) {
		body = QueryEncoder.encode(params, getCharset());
	}

	/**
	 * The body as already encoded text.
	 */
	public void setText(String text) {
		body = text;
	}

	@Override
	protected void prepare(HttpURLConnection connection) throws IOException {
		connection.setRequestMethod("POST");
		// Output must be enabled before getOutputStream is called.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		// Encoded in the request's charset; the body is empty when neither setter was called.
		out.write(body.getBytes(getCharset()));
		out.close();
	}
}
