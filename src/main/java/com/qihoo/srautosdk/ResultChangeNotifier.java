/*
 * Turns each detection result into listener notifications for a ResultTracker, splitting on
 * category: 1 is a place and 0 a motion activity. A place gets its location and confidence from
 * the indoor string or the outdoor fix and is dropped below tracker.minConfidence. Otherwise it
 * receives indoor fields and a step count and goes to every listener's onPlaceChanged. An activity
 * is skipped when its type equals lastActivity's; otherwise it is located, has its confidence
 * adjusted and goes to onActivityChanged, after which access$3400 runs and lastActivity is
 * replaced.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.Set;

/** 检测结果变化时通知监听器的实现。*/
final class ResultChangeNotifier implements SrautoRequester.ResultCallback2 {

	private ResultTracker tracker;

	ResultChangeNotifier(ResultTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public final void onResult(QDetectedResult detectedResult, QHLocation qhLocation,
			int stepsNum, String indoorLocation, String indoorPOI,
			String indoorScene, String categoriedAP) {

		// Results without a fix accumulate "time,type;" entries in the shared buffer, and a
		// located result clears it.
		if (qhLocation == null) {
			tracker.logBuilder.append(detectedResult.getTime() + "," + detectedResult.getType() + ";");
		} else {
			tracker.logBuilder.delete(0, tracker.logBuilder.length());
		}

		if (detectedResult.getCategory() == 1) {
			QUserPlace place = (QUserPlace) detectedResult;

			// 没有位置时先给默认置信度
			if (place.getLocation() == null) {
				place.setConfidence(50);
			}
			// 室内定位结果
			if ((place.getLocation() == null) && (indoorLocation != null)
					&& !indoorLocation.isEmpty()) {
				place.setLocation(ResultTracker.access$3000(tracker, indoorLocation));
				place.setConfidence(76);
			}

			// 用定位结果设置场所位置
			if (place.getLocation() == null && qhLocation != null) {
				Location location = ResultTracker.access$2900(tracker, qhLocation);

				place.setLocation(location);
				// Outdoor confidence is 70, or 50 for kPlaceParkedCar, plus 10 when accuracy is
				// above 0 and under 60 metres. A parked car fixed at 30 m gets 60; any other type
				// at 80 m gets 70.
				int conf = 70;
				if (place.getType() == QUserPlace.kPlaceParkedCar) {
					conf = 50;
				}
				if (location.getAccuracy() > 0
						&& location.getAccuracy() < 60) {
					conf += 10;
				}
				place.setConfidence(conf);
			}

			// 如果分析的结果置信度太低，还是算了吧
			if (place.getConfidence() < tracker.minConfidence) {
				return;
			}

			if ((qhLocation != null) && (qhLocation.getAddress() != null)) {
				place.setAddress(qhLocation.getAddress().toJson().toString());
			}
			if ((indoorLocation != null) && !indoorLocation.isEmpty()) {
				place.setIndoorLocation(indoorLocation);
			}
			if ((indoorPOI != null) && !indoorPOI.isEmpty()) {
				place.setIndoorPOI(indoorPOI);
			}
			if ((indoorScene != null) && !indoorScene.isEmpty()) {
				place.setIndoorScene(indoorScene);
			}
			if ((categoriedAP != null) && !categoriedAP.isEmpty()) {
				place.setCategorizedAp(categoriedAP);
			}

			// 设置步数
			place.setStepsNum(ResultTracker.access$4000(tracker, place.getTime()));

			for (ResultTracker.ResultCallback2 l : (Set<ResultTracker.ResultCallback2>) tracker.listeners) {
				l.onPlaceChanged(place);
			}

			if (tracker.logger.isEnabled() && (place.getLocation() != null)) {
				Location l2 = place.getLocation();
				tracker.logger.log("Place Changed, longitude: " + l2.getLongitude()
						+ ", latitude: " + l2.getLatitude() + ", accuracy: "
						+ l2.getAccuracy());
			}
		} else if (detectedResult.getCategory() == 0) {
			QMotionActivity activity = (QMotionActivity) detectedResult;
			tracker.logger.record(activity);

			// Only a change of type is reported. A repeated type returns before any listener or
			// access$3400 call, so lastActivity is not refreshed.
			if ((tracker.lastActivity != null)
					&& (tracker.lastActivity.getType() == activity.getType())) {
				return;
			}

			if ((activity.getLocation() == null) && (indoorLocation != null)
					&& !indoorLocation.isEmpty()) {
				activity.setLocation(ResultTracker.access$3000(tracker, indoorLocation));
			}

			if ((activity.getLocation() == null) && (qhLocation != null)) {
				Location location = ResultTracker.access$2900(tracker, qhLocation);
				activity.setLocation(location);
				// 如果定位精度非常差，那么，自己把confidence拉低点
				int confidence = activity.getConfidence();
				if (location.getAccuracy() > 300) {
					confidence -= 30;
				} else if (location.getAccuracy() > 100) {
					confidence -= 10;
				}

				if (confidence < 50) {
					confidence = 50;
				}
				activity.setConfidence(confidence);
			}

			// 类型6的置信度至少为60
			if ((activity.getConfidence() < 60)
					&& (activity.getType() == 6)) {
				activity.setConfidence(60);
			}

			if ((qhLocation != null) && (qhLocation.getAddress() != null)) {
				activity.setAddress(qhLocation.getAddress().toJson().toString());
			}
			if ((indoorLocation != null) && !indoorLocation.isEmpty()) {
				activity.setIndoorLocation(indoorLocation);
			}
			if ((indoorPOI != null) && !indoorPOI.isEmpty()) {
				activity.setIndoorPOI(indoorPOI);
			}

			if ((indoorScene != null) && !indoorScene.isEmpty()) {
				activity.setIndoorScene(indoorScene);
			}

			if ((categoriedAP != null) && !categoriedAP.isEmpty()) {
				activity.setCategorizedAp(categoriedAP);
			}

			for (ResultTracker.ResultCallback2 l : (Set<ResultTracker.ResultCallback2>) tracker.listeners) {
				// Listeners receive the tracker's stepsStart and stepsEnd as they stand before
				// access$3400 runs.
				l.onActivityChanged(activity, tracker.stepsStart, tracker.stepsEnd);
			}

			try {
				ResultTracker.access$3400(tracker, activity, stepsNum);
				// The object itself is stored, not a copy, and only if access$3400 did not throw.
				tracker.lastActivity = activity;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (tracker.logger.isEnabled() && (activity.getLocation() != null)) {
				Location l2 = activity.getLocation();
				tracker.logger.log("Activity Changed, longitude: "
						+ l2.getLongitude() + ", latitude: "
						+ l2.getLatitude() + ", accuracy: "
						+ l2.getAccuracy());
			}
		}
	}
}
