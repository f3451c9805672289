/*
 * Runs one HttpRequest on its own thread and posts the outcome to the Handler. In raw mode that
 * outcome is the response string; otherwise it is a SearchResult parsed from the JSON reply,
 * together with a result code.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

final class RequestThread extends Thread {
	
	final HttpRequest.SearchCallback callback;
	HttpRequest request;
	boolean useListener;
	int page;
	Handler handler;

	RequestThread(HttpRequest request, boolean useListener, int page, Handler handler, HttpRequest.SearchCallback callback) {
		super();
		this.request = request;
		this.useListener = useListener;
		this.page = page;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			String raw_result = request.fetch();
			// A null or empty body is fetched once more, and the second answer is used as it is.
			if (TextUtils.isEmpty(raw_result)) {
				raw_result = request.fetch();
			}
			// In raw mode nothing is parsed or checked; the string, possibly null, goes straight
			// to onRaw.
			if (!useListener) {
				handler.post(new RawResultRunnable(this, raw_result));
				return;
			}
			
			SearchResult result = new SearchResult();
			
			// Cancellation is checked before the status, so it yields code 1005 whatever came
			// back.
			if (request.isCancelled()) {
				result.parse(null, 1005, null, this.page);
			} else if (request.statusCode < 400 && raw_result != null) {
				try {
					JSONTokener tokener = new JSONTokener(raw_result);
	                // A reply that is not a JSON object throws here. The exception is printed and
	                // the result is posted with the no-body code.
	                JSONObject json = (JSONObject) tokener.nextValue();
					result.parse(tokener, 0, json, this.page);
				} catch (Exception ex) {
					ex.printStackTrace();
					result.parse(null, 1, null, this.page);
				}
			} else {
				// The code is 1 when no body arrived and otherwise the HTTP status, so a 404 with
				// a body is parsed with code 404.
				result.parse(null, raw_result==null?1:request.statusCode, null, this.page);
			}
			handler.post(new ParsedResultRunnable(this, result));

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
