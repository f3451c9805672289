/*
 * When a service operation finishes, stops the monitor. Unless keepAlive is set, it then stops
 * QSRAutoService itself with an explicit intent naming this package and the service class.
 */
package com.qihoo.srautosdk;

import android.content.Intent;

final class ServiceStopCallback implements QSRAutoService.ResultCallback2  {

	private QSRAutoService service;
	
	ServiceStopCallback(QSRAutoService service) {
		this.service = service;
	}
	
	@Override
	public final void onFinished() {
		service.monitor.stop();
		if (!service.keepAlive) {
			Intent stopIntent = new Intent();
			stopIntent.setAction("com.qihoo.srautosdk.QSRAutoService");
			stopIntent.setClassName(service.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
			service.stopService(stopIntent);
		}
	}
}
