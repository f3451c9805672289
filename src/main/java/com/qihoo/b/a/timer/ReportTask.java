/*
 * Runs on each scheduled tick: rereads the configured report interval, reschedules its owner timer
 * when the value changed, then always asks the owner to upload, even if the reread failed.
 */
package com.qihoo.b.a.timer;

import com.qihoo.crash.core.ConfigKeys;
import com.qihoo.crash.core.util.Logger;

final class ReportTask implements Runnable {

	final ReportTimer owner;
	ReportTask(ReportTimer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		long newInterval = -1;
		try {
			newInterval = Logger.getLong(owner.context, ConfigKeys.Intervals.REPORT_INTERVAL);			
			Logger.d("Timer", "当前网络上报间隔为:" + owner.reportInterval + ",应为:" + newInterval);
			if(newInterval != owner.reportInterval) {
				owner.scheduleReport(newInterval);
			}
		}catch (Exception e) {
			Logger.e("Timer", "", e);
		}
		Logger.d("Timer", "tick 触发上报");
		owner.upload();
	}

}
