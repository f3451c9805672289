/*
 * Takes the first activity of each batch and runs it through the owner engine: expiry, recording
 * and daily stats, then either place parsing with a save, or an update of the newest recent
 * activity. Exceptions are printed and swallowed, so the whole batch still reaches
 * onNewActivities.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QActivityRecog;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.List;

final class ActivityListener implements QActivityRecog.ActivityCallback {
	private RecognitionEngine owner = null;

	ActivityListener(RecognitionEngine owner_) {
		this.owner = owner_;
	}

	@Override
	public void onActivities(List activities) {
		// An empty batch returns before the owner hears of it.
		if (activities.isEmpty())
			return;

		try {
			QMotionActivity activity = (QMotionActivity)activities.get(0);
			// Type 6 becomes 15 only while the current place is valid and its status is enter; the
			// change comes before recording, so every later step sees 15.
			if (activity.getType() == 6 &&
				owner.isValidPlace(owner.currentPlace) &&
				owner.currentPlace.getStatus() == QUserPlace.kStatusEnter) {
				activity.setType(15);
			}
			
			owner.removeExpired();
			owner.recordActivity(activity);
			owner.sendDailyStats(activity);
			if (owner.onNewActivity(activity)) {
				owner.parsePlace(activity);
				owner.saveResults(activity.getTime());
			} else if (owner.onReplaceActivity(activity)) {
				if (!owner.recentActivities.isEmpty()) {
					QMotionActivity lastActivity = (QMotionActivity)(owner.recentActivities.get(0));
					owner.onUpdateActivity(lastActivity);
				}
			}
			
			long currentTime = System.currentTimeMillis();
			// 5*60*1000 = 300000 ms, so a save also happens once five minutes pass since
			// lastSaveTime.
			if (currentTime > owner.lastSaveTime + 5*60*1000) {
				owner.saveResults(currentTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		owner.onNewActivities(activities);
	}
}
