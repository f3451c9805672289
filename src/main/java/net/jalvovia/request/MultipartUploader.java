/*
 * Uploads one file as a multipart/form-data POST and returns the response body as UTF-8 text. post
 * calls doPost, which adds an optional query string to the URL and opens the connection, through
 * the configured proxy if set. It then writes the single file part via sendMultipart, requires
 * status 200, stores the response headers and reads the body. Call setUri and setPayload before
 * post; params, cookie and file type are optional. For an https URI, post retries once over plain
 * http for most failures.
 */
package net.jalvovia.request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.account.AccountConfig;
import net.jalvovia.util.HttpUtils;
import net.jalvovia.util.QueryEncoder;
import net.jalvovia.util.StreamText;

public class MultipartUploader {
	protected URI uri;

	/**
	 * 20 seconds to connect, 30 seconds to read.
	 */
	protected int connectTimeout = 20000;
	protected int readTimeout = 30000;
	protected boolean httpsFallback = false;

	String dashes = "--";
	String serverErrorMessage = "server response exception";
	String receiveErrorMessage = "receive response data exception";
	String protocolErrorMessage = "client protocol exception";
	String unknownErrorMessage = "unknow exception";

	private String lineBreak;
	private String boundary;
	private String fileName;
	private String fieldName;
	private String fileType;

	private String cookie;

	private String queryString;

	private ByteArrayOutputStream payload;

	private Map<String, String> responseHeaders;

	public MultipartUploader() {
		lineBreak = "\r\n";
		boundary = "-----------------------acmeupload";
		fileName = "image.png";
		fieldName = "head_shot";
		fileType = "png";
		queryString = null;
		responseHeaders = new HashMap<String, String>();
	}

	private void sendMultipart(HttpURLConnection conn) throws IOException {
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

		DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
		// The body is the delimiter line, the part headers, a blank line, the payload bytes, a
		// line break and the closing line; with defaults, the part is named head_shot, its
		// filename is image.png and its type is image/png.
		ds.writeBytes(dashes + boundary + lineBreak);

		// writeBytes keeps only the low byte of each char, so these header strings must be
		// single-byte text.
		ds.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";" + "filename=\"" + fileName + "\"" + lineBreak);
		ds.writeBytes("Content-Type: image/" + fileType + lineBreak);
		ds.writeBytes(lineBreak);

		// A null payload fails here with NullPointerException, which doPost reports as code 20107.
		ds.write(payload.toByteArray());

		ds.writeBytes(lineBreak);

		ds.writeBytes(dashes + boundary + dashes + lineBreak);
		ds.flush();
	}

	private String doPost() throws HttpException {
		HttpURLConnection http = null;
		InputStream in = null;
		String responseBody = null;
		try {
			URL url;
			if (queryString != null) {
				// The text encoded by setParams goes after a question mark.
				url = new URL(uri.toString() + "?" + queryString);
			} else {
				url = new URL(uri.toString());
			}

			// The same proxy setting as HttpRequest's.
			if (AccountConfig.proxyHost == null || AccountConfig.proxyPort == 0)
				http = (HttpURLConnection) url.openConnection();
			else
				http = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AccountConfig.proxyHost, AccountConfig.proxyPort)));

			http.setConnectTimeout(connectTimeout);
			http.setReadTimeout(readTimeout);

			http.setDoInput(true);
			http.setDoOutput(true);
			http.setUseCaches(false);
			http.setRequestMethod("POST");

			if (cookie != null) {
				http.setRequestProperty("Cookie", cookie);
			}

			sendMultipart(http);

			int responseCode = http.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// Unlike HttpRequest, the code here is the HTTP status itself, for example 404.
				throw new HttpException(responseCode, serverErrorMessage);
			}
			try {
				in = http.getInputStream();
			} catch (IOException e) {
				// Only this read failure maps to 20102; other IOExceptions, including SSL errors,
				// reach the Exception catch and become 20107.
				throw new HttpException(20102, receiveErrorMessage, e);
			}

			// http响应头
			if (responseHeaders != null) {
				responseHeaders = HttpUtils.readHeaders(http);
			}
			// 获取http返回内容
			responseBody = StreamText.readString(in, "UTF-8");

			http.disconnect();
		} catch (ProtocolException e) {
			throw new HttpException(20101, protocolErrorMessage, e);
		} catch (SocketTimeoutException e) {
			throw new HttpException(20104, protocolErrorMessage, e);
		} catch (HttpException e) {
			// Caught before Exception so the code set above survives.
			throw e;
		} catch (Exception e) {
			throw new HttpException(20107, unknownErrorMessage, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (http != null)
				http.disconnect();
		}

		return responseBody;
	}

	protected void switchToHttp() {
		try {
			String host = uri.getHost();
			String path = uri.getPath();
			// Same rebuild as HttpRequest: the port is kept, and uri is left unchanged on
			// URISyntaxException.
			uri = new URI("http", uri.getUserInfo(), host, uri.getPort(), path, uri.getQuery(), uri.getFragment());
		} catch (URISyntaxException e) {
		}
	}

	public void setPayload(ByteArrayOutputStream bs) {
		payload = bs;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setUri(URI uri) {
		if ("https".equals(uri.getScheme())) {
			httpsFallback = true;
		}
		this.uri = uri;
	}

	public void setParams(Map<String, String> data) {
		// Replaces any earlier query string; doPost appends it to the URI.
		this.queryString = QueryEncoder.encode(data, "UTF-8");
	}

	public String post() throws HttpException {
		String responseBody = null;
		try {
			responseBody = doPost();
		} catch (HttpException e) {
			int code = e.getCode();
			if (httpsFallback) {
				switch (code) {
				// With fallback on, codes 20103 and 20104 (a socket timeout here) are rethrown;
				// any other code, such as a 500 status, triggers one retry over http, and a
				// failure of that retry propagates.
				case 20103:
				case 20104:
					throw e;
				}
			} else {
				throw e;
			}

			switchToHttp();
			responseBody = doPost();
		}

		return responseBody;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public Map<String, String> getResponseHeaders() {
		return this.responseHeaders;
	}
}
