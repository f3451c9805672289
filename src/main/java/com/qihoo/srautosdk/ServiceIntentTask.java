/*
 * Wraps a service and an Intent in a Runnable, so the intent is handed to
 * QSRAutoService.access$3500 whenever the task is run.
 */
package com.qihoo.srautosdk;

import android.content.Intent;

final class ServiceIntentTask implements Runnable {

	private QSRAutoService service;
	private Intent intent;
	
	ServiceIntentTask(QSRAutoService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}
	
	@Override
	public final void run() {
		QSRAutoService.access$3500(service, intent);
	}

}
