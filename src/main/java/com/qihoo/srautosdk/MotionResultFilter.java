/*
 * Handles motion-activity results for a ResultTracker. Results of other categories are dropped; an
 * activity is recorded and given a location and indoor fields. It is then passed to the tracker
 * only when its type qualifies or the user is inside a place. The tracker's logBuilder, logger,
 * currentPlace and lastActivity fields are shared with its other callbacks, and a copy of each
 * processed activity becomes lastActivity.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.QHLocation;

/** 运动状态检测结果的过滤器。*/
final class MotionResultFilter implements SrautoRequester.ResultCallback2 {

	private ResultTracker tracker;

	MotionResultFilter(ResultTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public final void onResult(QDetectedResult detectedResult, QHLocation qhLocation,
			int stepsNum, String indoorLocation, String indoorPOI,
			String indoorScene, String categoriedAP) {

		// A located result clears the tracker's shared log buffer. This happens before the
		// category check, so it applies to every category.
		if (qhLocation != null) {
			tracker.logBuilder.delete(0, tracker.logBuilder.length());
		}

		if (detectedResult.getCategory() != 0) {
			return;
		}

		QMotionActivity activity = (QMotionActivity) detectedResult;
		tracker.logger.record(activity);

		Location location;
		// An indoor location string takes priority over the outdoor fix; with neither, the
		// activity keeps whatever location it already had.
		if ((indoorLocation != null) && !indoorLocation.isEmpty()) {
			location = ResultTracker.access$3000(tracker, indoorLocation);
			activity.setLocation(location);
		} else if (qhLocation != null) {
			location = ResultTracker.access$2900(tracker, qhLocation);
			activity.setLocation(location);
		}

		// Absent or empty inputs are stored as empty strings, so each of these five fields is set
		// on every call that gets this far.
		if ((qhLocation != null) && (qhLocation.getAddress() != null)) {
			activity.setAddress(qhLocation.getAddress().toJson().toString());
		} else {
			activity.setAddress("");
		}
		if ((indoorLocation != null) && !indoorLocation.isEmpty()) {
			activity.setIndoorLocation(indoorLocation);
		} else {
			activity.setIndoorLocation("");
		}
		if ((indoorPOI != null) && !indoorPOI.isEmpty()) {
			activity.setIndoorPOI(indoorPOI);
		} else {
			activity.setIndoorPOI("");
		}
		if ((indoorScene != null) && !indoorScene.isEmpty()) {
			activity.setIndoorScene(indoorScene);
		} else {
			activity.setIndoorScene("");
		}
		if ((categoriedAP != null) && !categoriedAP.isEmpty()) {
			activity.setCategorizedAp(categoriedAP);
		} else {
			activity.setCategorizedAp("");
		}
		
		// Types 3 and 15 are processed regardless of place. Any other type needs a current place
		// whose status is not kStatusExit.
		boolean needUpdate = (activity.getType() == 3)
				|| (activity.getType() == 15);
		if (!needUpdate) {
			// 其他活动类型只在场所内时才继续处理
			if (tracker.currentPlace == null) {
				return;
			}
			// 如果还在场所外也不用再报
			if (tracker.currentPlace.getStatus() == QUserPlace.kStatusExit) {
				return;
			}
		}

		try {
			ResultTracker.access$3400(tracker, activity, stepsNum);
			// A copy is stored rather than the passed object, and only if access$3400 returned
			// normally; on an exception the trace is printed and lastActivity stays unchanged.
			tracker.lastActivity = new QMotionActivity(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (tracker.logger.isEnabled() && (activity.getLocation() != null)) {
			Location l2 = activity.getLocation();
			tracker.logger.log("Moving, longitude: " + l2.getLongitude() + ", latitude: "
					+ l2.getLatitude() + ", accuracy: " + l2.getAccuracy());
		}
	}

}
