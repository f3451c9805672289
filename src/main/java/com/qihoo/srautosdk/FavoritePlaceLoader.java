/*
 * Converts each loaded favorite-place entry into a QFavoritePlace and appends it to the service's
 * favoritePlaces list. Each entry's coordinates go into a fresh Location, its confidence is scaled
 * to an integer, and its address, when present, is stored as JSON text. After the loop the
 * monitor, if set, is shown the whole list, and the error text is passed on to the service.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;

import java.util.List;

final class FavoritePlaceLoader implements FavoritePlaceRequest.ResultCallback2 {

	private QSRAutoService service;

	FavoritePlaceLoader(QSRAutoService service) {
		this.service = service;
	}

	@Override
	public final void onLoaded(List list, String errorInfo) {
		QFavoritePlace place;
		int type;
		int confLevel;
		QUserPlace uplace;
		LocAddress addr;
		for (FavoritePlaceInfo.ResultCallback2 curPlace : (List<FavoritePlaceInfo.ResultCallback2>) list) {
			type = QSRAutoService.access$2900(service, curPlace.placeType);
			// Scales the fractional confidence to a whole number by truncation, so 0.876 becomes
			// 87.
			confLevel = (int) (curPlace.confidence * 100);
			Location location = new Location("");
			location.setLongitude(curPlace.longitude);
			location.setLatitude(curPlace.latitude);
			uplace = new QUserPlace(type, confLevel, curPlace.time, location);
			addr = curPlace.address;
			if (addr != null) {
				uplace.setAddress(addr.toJson().toString());
			}
			place = new QFavoritePlace(uplace);
			place.setName(curPlace.name);
			service.favoritePlaces.add(place);
		}

		if (service.monitor != null) {
			service.monitor.showFavoritePlaces(service.favoritePlaces);
		}
		// This runs after the monitor refresh and is reached for any list, including an empty one.
		QSRAutoService.access$3900(service, errorInfo);
	}

}
