/*
 * Performs one HTTP exchange and hands the body stream to a StreamHandler. execute opens the
 * connection, through an HTTP proxy when one is configured, and applies headers. It lets prepare
 * set up the request, records kept cookie values, requires status 200 and saves response headers,
 * then passes the stream to the handler. Every failure becomes an HttpException with a fixed code.
 * Set the URI and handler before send, and read the response maps afterwards.
 */
package net.jalvovia.request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import app.account.AccountConfig;
import app.account.request.rpc.AppConfig;
import net.jalvovia.util.HttpUtils;
import net.util.io.ConnectionCloser;

public class HttpRequest implements HttpTransport {

	protected URI uri;

	protected int connectTimeout = 7500;
	protected int readTimeout = 7500;
	/**
	 * Set by setUri for https URIs and never cleared, so it stays true even after switchToHttp.
	 */
	protected boolean httpsFallback = false;

	private String charset = "UTF-8";

	protected StreamHandler handler;

	private Map<String, String> responseHeaders;
	private Map<String, String> responseFields;

	/**
	 * Cookie names copied into responseFields; when null, only errno is copied.
	 */
	private List<String> keepKeys = null;

	private Map<String, String> requestHeaders;

	public HttpRequest() {
	}

	public HttpRequest(List<String> keepKeys) {
		this.keepKeys = keepKeys;
	}

	private void execute() throws HttpException {
		HttpURLConnection connection = null;
		try {
			URL url = uri.toURL();
			// A null host or a port of 0 means a direct connection.
			if (AccountConfig.proxyHost == null || AccountConfig.proxyPort == 0)
				connection = (HttpURLConnection) url.openConnection();
			else
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AccountConfig.proxyHost, AccountConfig.proxyPort)));
			connection.setConnectTimeout(this.connectTimeout);
			connection.setReadTimeout(this.readTimeout);
			try {
				applyHeaders(connection);
				prepare(connection);
				
				// getResponseCode sends the request, so headers and prepare must already have run.
				int responseCode = connection.getResponseCode();
				// Runs before the status check, so an errno cookie from a failed call is still
				// recorded.
				captureKeptFields(connection);

				if (responseCode != 200) {
					throw new HttpException(20105, "server response exception code=" + String.valueOf(responseCode));
				}

				captureResponseHeaders(connection);

				InputStream stream = connection.getInputStream();
				handler.accept(stream);
				return;
			} catch (HttpException e) {
				throw e;
			} catch (ProtocolException e) {
				throw new HttpException(20101, e.toString(), e);
			} catch (SocketTimeoutException e) {
				throw new HttpException(20104, e.toString(), e);
			} catch (SSLException e) {
				throw new HttpException(20017, e.toString(), e);
			} catch (IOException e) {
				throw new HttpException(20102, e.toString(), e);
			} catch (Exception e) {
				throw new HttpException(20107, e.toString(), e);
			} catch (Throwable e) {
				throw new HttpException(20107, e.toString(), e);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new HttpException(20102, e.toString(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpException(20102, e.toString(), e);
		} finally {
			ConnectionCloser.close(connection);
		}
	}

	@Override
	public void send() throws HttpException {
		try {
			execute();
		} catch (HttpException e) {
			// Any code triggers the retry, not only transport errors; the second execute is
			// outside the try, so there is at most one retry.
			if (!httpsFallback) {
				throw e;
			}
			switchToHttp();
			execute();
		}
		return;
	}

	@Override
	public void setHandler(StreamHandler handler) {
		this.handler = handler;
	}

	public void addHeader(String name, String value) {
		// Null values are dropped rather than stored, so an existing header of that name keeps its
		// old value.
		if (value == null) {
			return;
		}

		if (this.requestHeaders == null) {
			this.requestHeaders = new HashMap<String, String>();
		}
		this.requestHeaders.put(name, value);
	}

	protected void prepare(HttpURLConnection connection)
			throws IOException {
		// This base version throws NullPointerException, which execute reports as code 20107.
		throw null;
	}

	public void setUri(URI uri) {
		if ("https".equals(uri.getScheme())) {
			httpsFallback = true;
		}

		this.uri = uri;
	}

	@Override
	public String getCharset() {
		return this.charset;
	}

	protected void applyHeaders(HttpURLConnection connection) {
		if (this.requestHeaders != null) {
			for (Map.Entry<String, String> entry : this.requestHeaders.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		
		// Set after the custom headers, so these values replace any custom User-Agent or
		// Connection entry.
		connection.setRequestProperty("User-Agent",
						"acmeaccounts andv3.1.25 " + AppConfig.getInstance().getAgentInfo());
		connection.setRequestProperty("Connection", "close");
	}

	protected void switchToHttp() {
		try {
			String host = uri.getHost();
			String path = uri.getPath();
			// Keeps the port: an https URI without a port (-1) gets http's default, while an
			// explicit 443 stays 443. On URISyntaxException uri is left unchanged.
			uri = new URI("http", uri.getUserInfo(), host, uri.getPort(), path, uri.getQuery(), uri.getFragment());
		} catch (URISyntaxException e) {
		}
	}

	protected void captureResponseHeaders(HttpURLConnection connection) {
		// Only reached after a 200 status, so a failed call leaves the earlier value in place.
		responseHeaders = HttpUtils.readHeaders(connection);
	}

	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	protected void captureKeptFields(HttpURLConnection conn) {
		// Created once and never cleared, so fields from earlier sends remain.
		if (responseFields == null) {
			responseFields = new HashMap<String, String>();
		}

		Map headers = HttpUtils.readCookies(conn);
		if (keepKeys != null) {
			for (String key : keepKeys) {
				if (headers != null && headers.containsKey(key)) {
					((Map) responseFields).put(key, headers.get(key));
				}
			}
		} else {
			if (headers != null && headers.containsKey("errno"))
				((Map) responseFields).put("errno", headers.get("errno"));
		}
	}

	public Map<String, String> getResponseFields() {
		return responseFields;
	}
}
