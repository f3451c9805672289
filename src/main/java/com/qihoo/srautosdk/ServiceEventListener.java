/*
 * Receives tracker events for a QSRAutoService and forwards them to the service's helper methods
 * and its record cache; when debugLog is set, it also writes to the monitor log. Activity changes
 * are cached, forwarded and reported with name and confidence. When trafficHintEnabled is on, the
 * activity's location is matched to a nearby favorite place to produce a road-condition hint.
 * Place changes and place updates take the same path and differ only in the boolean passed to
 * access$3800.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.List;

final class ServiceEventListener implements ResultTracker.ResultCallback2 {

	private QSRAutoService service;
	
	ServiceEventListener(QSRAutoService service) {
		this.service = service;
	}

	@Override
	public final void onBootTime(long bootTime) {
		QSRAutoService.access$3400(service, bootTime);
	}

	@Override
	public final void onActivityChanged(QMotionActivity activity, int start, int end) {
		// 缓存活动
		QSRAutoService.access$3600(service, activity);
		// The activity goes both to access$3600 and to recordCache, in that order, before it is
		// forwarded with its step range.
		service.recordCache.addRecord(activity);

		QSRAutoService.access$3700(service, activity, start, end);
		QSRAutoService.access$3300(service, 8192, "ACTIVITY: " + activity.getActivityName() + "  Confidence: "
				+ activity.getConfidence());

		if (service.debugLog) {
			service.monitor.log("Activity:"
					+ activity.getActivityName() + ", t:" + activity.getTime());
		}

		if (service.trafficHintEnabled) {
			// The result is stored on the service, so a later activity with no nearby place resets
			// nearbyFavoritePlace to null.
			service.nearbyFavoritePlace = QSRAutoService.access$3000(service, activity.getLocation());
			if (service.nearbyFavoritePlace != null) {
				// Home places get a hint worded for the trip home; every other type shares the
				// generic wording.
				if (service.nearbyFavoritePlace.getPlace().getType() == QUserPlace.kPlaceHome) {
					QSRAutoService.access$3300(service, 12288,
							"回家前请关注到 " + service.nearbyFavoritePlace.getName() + " 的路况");
				} else {
					QSRAutoService.access$3300(service, 12288,
							"请提前关注到 " + service.nearbyFavoritePlace.getName() + " 的路况");
				}
			}
		}
	}

	@Override
	public final void onPlaceChanged(QUserPlace place) {
		// 缓存场所
		service.recordCache.addRecord(place);
		// Passes false here, while onPlaceUpdated passes true for otherwise identical handling.
		QSRAutoService.access$3800(service, place, false);

		if (service.debugLog) {
			String placeString = QUserPlace.getPlaceTypeName(place.getType());
			if (place.getStatus() == QUserPlace.kStatusEnter) {
				placeString += ":Enter";
			}
			if (place.getStatus() == QUserPlace.kStatusExit) {
				placeString += ":Exit";
			}
			placeString += (", t:" + place.getTime());
			service.monitor.log(placeString);
		}
	}

	@Override
	public final void onActivitiesChanged(List activities) {
		QSRAutoService.access$4000(service, activities);

		if (service.debugLog) {
			// Only the first activity in the list is logged, and an empty list logs nothing.
			if (activities.size() > 0) {
				QMotionActivity activity = (QMotionActivity) activities.get(0);
				service.monitor.log("Activity:"
						+ activity.getActivityName() + ", t:"
						+ activity.getTime());
			}
		}
	}

	@Override
	public final void onPlaceUpdated(QUserPlace place) {
		// 缓存场所
		service.recordCache.addRecord(place);
		QSRAutoService.access$3800(service, place, true);

		if (service.debugLog) {
			String placeString = QUserPlace.getPlaceTypeName(place.getType());
			if (place.getStatus() == QUserPlace.kStatusEnter) {
				placeString += ":Enter";
			}
			if (place.getStatus() == QUserPlace.kStatusExit) {
				placeString += ":Exit";
			}
			placeString += (", t:" + place.getTime());
			service.monitor.log(placeString);
		}
	}

}
