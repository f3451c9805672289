/*
 * Delivers a parsed SearchResult to the owning thread's callback when the Handler runs it,
 * printing anything the callback throws instead of propagating it.
 */
package com.norbelix.mobile.lbs.search;

final class ParsedResultRunnable implements Runnable {
	private RequestThread thread;

	// 解析结果
	private SearchResult result;

	ParsedResultRunnable(RequestThread thread, SearchResult result) {
		this.thread = thread;
		this.result = result;
	}
	
	@Override
	public final void run() {
		try {
			thread.callback.onParsed(this.result);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
