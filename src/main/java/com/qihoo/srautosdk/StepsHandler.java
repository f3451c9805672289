/*
 * Runs a polling loop on message 100. Each pass reports currentSteps to stepsListener only if it
 * differs from lastReportedSteps, then schedules the next pass after reportIntervalMs. Pending 100
 * messages are removed first, so only one loop stays queued.
 */
package com.qihoo.srautosdk;

import android.os.Handler;
import android.os.Message;

final class StepsHandler extends Handler {
	
	private StepCounter counter;
	
	StepsHandler(StepCounter counter) {
		this.counter = counter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			counter.handler.removeMessages(100);
			if (counter.stepsListener != null) {
				// 步数有变化时才回调更新。
				if (counter.lastReportedSteps != counter.currentSteps) {
					counter.lastReportedSteps = counter.currentSteps;
					counter.stepsListener.onStepsChanged(counter.currentSteps);
				}
			}
			counter.handler.sendEmptyMessageDelayed(100, counter.reportIntervalMs);
			break;
		}
	}

}
