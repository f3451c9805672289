/*
 * Builds one GET URL from a server, a path and a parameter map, and downloads its body as a UTF-8
 * string. The constructor fixes the URL. fetch signs it through SearchSigner, reads the
 * QHSDKHelper stream to its end and records the status code. execute and executeAsync hand the
 * object to a new RequestThread, which calls fetch off the calling thread; cancel only sets a flag
 * that fetch checks after the download.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Handler;

import com.norbelix.mobile.lbs.appfactory.QHSDKHelper;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;

final class HttpRequest {
	private static int TIMEOUT_MS = 10000;
	private static boolean ENCRYPT_URL = true;

	private String url;
	private boolean cancelled = false;
	private QHSDKHelper.HTTPStream httpStream = null;
	
	/**
	 * Stays 200 unless a connection succeeds, then holds the status openHttpStream wrote into its
	 * one-element array; RequestThread compares it with 400.
	 */
	int statusCode = 200;
	
	public HttpRequest(String server, String path, Map<String, String> params) {
		StringBuilder builder = new StringBuilder(server);
		builder.append(path);

		boolean isFirst = true;
		// If the server or path already carries a query, the first pair is joined with "&"
		// instead. Example: server S, empty path and params {keyword: "a b"} give S +
		// "?keyword=a+b".
		if (path.contains("?") || server.contains("?")) {
			isFirst = false;
		} else {
			builder.append("?");
		}

		for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
			// Pairs with a null value are left out of the query; keys are appended without
			// encoding.
			if (entry.getValue() == null) {
				continue;
			}
			
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append("&");
			}
			builder.append(entry.getKey());
			builder.append("=");
			builder.append(URLEncoder.encode(entry.getValue()));
		}
		url = builder.toString();
	}
	
	public final void cancel() {
		this.cancelled = true;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	final public String fetch() {
		String url = this.url;
		if (ENCRYPT_URL){
			url = SearchSigner.instance.buildSignedUri(url);
		}
		if (SearchSigner.debug) {
			DebugLogger.logDebug("req:" + url);
		}

		String raw_result = null;

		try {
			StringBuffer new_url_buffer = new StringBuffer();
            int[] status = new int[1];
			httpStream = QHSDKHelper.openHttpStream(url, false, null, "", TIMEOUT_MS, status, new_url_buffer, 3, "GET");
			if (httpStream == null) {
				return null;
			}
			if (!httpStream.connect()) {
				return null;
			}
			this.statusCode = status[0];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            do {
                int read = httpStream.read(buf,buf.length);
                if(read==-1){
                    break;
                }else{
                    byteArrayOutputStream.write(buf,0,read);
                }
            } while(true);
            raw_result = byteArrayOutputStream.toString("UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			DebugLogger.logDebug(e.getMessage() + ": " + url);
		} finally {
			if (httpStream != null) {
				httpStream.release();
			}
		}

		
		// cancel does not interrupt the download: a cancelled request throws away the body it read
		// and returns null, the same value a failed one returns.
		if (cancelled) {
			return null;
		}
		
		return raw_result;
	}

	interface SearchCallback {
		void onParsed(SearchResult result);

		void onRaw(String raw_result);
	};

	public final void execute(Handler handler, boolean useListener, SearchCallback callback) {
		this.executeAsync(handler, useListener, callback, 0);
	}

	public final void executeAsync(Handler handler, boolean useListener, SearchCallback callback, int page) {
		try {
			RequestThread thread = new RequestThread(this, useListener, page, handler, callback);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
