/*
 * Hands the raw response string, which may be null, to the thread's callback on the Handler's
 * thread, printing any exception it throws.
 */
package com.norbelix.mobile.lbs.search;

final class RawResultRunnable implements Runnable {

	private RequestThread thread;
	// 原始结果
	private String rawResult;

	RawResultRunnable(RequestThread thread, String rawResult) {
		this.thread = thread;
		this.rawResult = rawResult;
	}

	@Override
	public final void run() {
		try {
			thread.callback.onRaw(this.rawResult);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
