/*
 * Turns a sequence of located motion samples into place visits, then learns often-visited places
 * from those visits. extractPlaces groups consecutive samples that isSamePlace judges alike into
 * enter/exit place pairs. buildFavoritePlaces merges visits of 30 minutes or more into favourites,
 * labels them home or office from night and weekday-daytime hours, scores them, and copies the
 * labels back onto untyped results. distanceMeters, isWithinDistance and isSamePlace supply the
 * matching, and placeTypeFromCode maps POI codes to place types.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class PlaceAnalyzer {

	// Equirectangular approximation of the distance in meters.
	public static double distanceMeters(Location a, Location b) {
        // The longitude difference is scaled by the cosine of the mean latitude, and the result is
        // multiplied by the mean Earth radius of 6371000 m. For example, a latitude difference of
        // 0.001 rad with equal longitudes gives about 6371 m.
        double latitudeA = Math.toRadians(a.getLatitude());
        double lonA = Math.toRadians(a.getLongitude());
        double lagitudeB = Math.toRadians(b.getLatitude());
        double lonB = Math.toRadians(b.getLongitude());
        double averageLat = (latitudeA + lagitudeB) / 2;
        double x = (lonB - lonA) * Math.cos(averageLat);
        double y = (lagitudeB - latitudeA);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

	// Maps a POI type code to a place type.
	public static int placeTypeFromCode(int code) {
		// Integer division keeps the leading digits: /10000 keeps the first four of an eight-digit
		// code and /1000000 the first two. For example, 15090100 / 10000 = 1509 gives
		// kPlaceSchool, and 14020000 / 1000000 = 14 gives kPlaceShopping. No four-digit prefix
		// tested falls under a two-digit prefix tested, so the order of checks does not change the
		// result; a code that matches nothing returns kPlaceUnknown.
		boolean found = false;
		found = code / 10000 == 1509
			|| code / 10000 == 1510
			|| code / 10000 == 1511
			|| code / 10000 == 1512
			|| code / 10000 == 1514
			|| code / 10000 == 1515;
		if (found) {
			return QUserPlace.kPlaceSchool;
		}
		found = code / 1000000 == 14;
		if (found) {
			return QUserPlace.kPlaceShopping;
		}
		found = code / 1000000 == 17;
		if (found) {
			return QUserPlace.kPlaceHospital;
		}
		found = code / 10000 == 1902;
		if (found) {
			return QUserPlace.kPlaceRailwayStation;
		}
		found = code / 10000 == 1901;
		if (found) {
			return QUserPlace.kPlaceAirport;
		}

		found = code / 1000000 == 12;
		if (found) {
			return QUserPlace.kPlaceHotel;
		}
		found = code / 10000 == 2004;
		if (found) {
			return QUserPlace.kPlaceParkingLot;
		}
		found = code / 10000 == 1301
			|| code / 10000 == 1302
			|| code / 10000 == 1303;
		if (found) {
			return QUserPlace.kPlaceSports;
		}
		found = code / 1000000 == 16;
		if (found) {
			return QUserPlace.kPlaceAttraction;
		}
		found = code / 1000000 == 11;
		if (found) {
			return QUserPlace.kPlaceRestaurant;
		}
		found = code / 10000 == 1903
			|| code / 10000 == 1916;
		if (found) {
			return QUserPlace.kPlaceBusStation;
		}
		found = code / 10000 == 1905;
		if (found) {
			return QUserPlace.kPlaceSubwayStation;
		}
		found = code / 10000 == 2005
			|| code / 10000 == 2006
			|| code / 10000 == 2007
			|| code / 10000 == 2008;
		if (found) {
			return QUserPlace.kPlaceGasStation;
		}
		found = code / 10000 == 1304
			|| code / 10000 == 1305
			|| code / 10000 == 1306
			|| code / 10000 == 1307
			|| code / 10000 == 1308
			|| code / 10000 == 1309
			|| code / 10000 == 1310
			|| code / 10000 == 1311
			|| code / 10000 == 1312
			|| code / 10000 == 1316
			|| code / 10000 == 1317;
		if (found) {
			return QUserPlace.kPlaceEntertainment;
		}
		found = code / 10000 == 1502
			|| code / 10000 == 1503
			|| code / 10000 == 1504
			|| code / 10000 == 1505
			|| code / 10000 == 1506
			|| code / 10000 == 1507
			|| code / 10000 == 1508;
		if (found) {
			return QUserPlace.kPlaceMuseum;
		}
		found = code / 1000000 == 18;
		if (found) {
			return QUserPlace.kPlaceGovernment;
		}
		found = code / 10000 == 1313
			|| code / 10000 == 1314
			|| code / 10000 == 1315;
		if (found) {
			return QUserPlace.kPlaceSPA;
		}
		found = code / 10000 == 2009
			|| code / 10000 == 2013
			|| code / 10000 == 2014
			|| code / 10000 == 2015
			|| code / 10000 == 2016
			|| code / 10000 == 2017
			|| code / 10000 == 2018
			|| code / 10000 == 2021
			|| code / 10000 == 2407;
		if (found) {
			return QUserPlace.kPlaceCarService;
		}
		found = code / 1000000 == 21;
		if (found) {
			return QUserPlace.kPlaceBuilding;
		}
		found = code / 1000000 == 22;
		if (found) {
			return QUserPlace.kPlaceBank;
		}
		found = code / 10000 == 2406;
		if (found) {
			return QUserPlace.kPlaceAgency;
		}
		found = code / 10000 == 2410
			|| code / 10000 == 2414
			|| code / 10000 == 2020;
		if (found) {
			return QUserPlace.kPlaceLogistics;
		}
		found = code / 10000 == 2408
			|| code / 10000 == 2413;
		if (found) {
			return QUserPlace.kPlaceTelecom;
		}
		return QUserPlace.kPlaceUnknown;
	}

	/**
	 * Returns null for null input. It expects the layout extractPlaces produces, where an exit
	 * entry sits at index i-1, just before the enter entry it closes. A stay is exit time minus
	 * enter time, so it is positive when results run newest first.
	 */
	public static List buildFavoritePlaces(List results) {
		if (results == null)
			return null;
        List placeList_ = new ArrayList();
        for (int i = 0; i < results.size(); i++) {
			if (((QDetectedResult)results.get(i)).getCategory() == 1) {
                QUserPlace place = (QUserPlace)results.get(i);
				if (place.getStatus() == QUserPlace.kStatusEnter) {
                    QUserPlace placeOut = null;
                    if ((i - 1) > 0 &&
						((QDetectedResult)results.get(i - 1)).getCategory() == 1 &&
						((QDetectedResult)results.get(i - 1)).getStatus()
						== QUserPlace.kStatusExit) {
                        placeOut = (QUserPlace)results.get(i - 1);
                    }
                    if (placeOut != null) {
                        long stayedTimeTemp = placeOut.getTime() - place.getTime();
                        // Only stays of at least 30 minutes (1800000 ms) count; shorter visits are
                        // dropped.
                        if (stayedTimeTemp >= 30 * 60 * 1000) {
                            boolean isExited = false;
                            if (placeList_.size() != 0) {
                                // A stay joins the first favourite whose representative place
                                // isSamePlace matches; the match is against that one place, not
                                // against every earlier visit.
                                for (int k = 0; k < placeList_.size(); k++) {
                                    QFavoritePlace commonPlaceTemp = (QFavoritePlace)placeList_.get(k);
									if (isSamePlace(commonPlaceTemp.getPlace(), place)) {
										commonPlaceTemp.addStayedTime(place.getTime(), stayedTimeTemp);
                                        isExited = true;
										// The representative changes only when this visit has an
										// indoor location and the current one has none, so once an
										// indoor fix is held it is kept.
										if (hasIndoorLocation(place)) {
											if (!hasIndoorLocation(commonPlaceTemp.getPlace()))
												commonPlaceTemp.setPlace(place);
										}
                                        break;
                                    }
                                }
                                if (!isExited) {
                                    QFavoritePlace commonPlaceNew = new QFavoritePlace(place);
                                    commonPlaceNew.addStayedTime(place.getTime(), stayedTimeTemp);
                                    placeList_.add(commonPlaceNew);
                                }
                            } else {
                                QFavoritePlace commonPlaceNew = new QFavoritePlace(place);
                                commonPlaceNew.addStayedTime(place.getTime(), stayedTimeTemp);
                                placeList_.add(commonPlaceNew);
                            }
                        }
                    }
                }
            }
        }

		long now = System.currentTimeMillis();
        // nightCount counts the stays isNightStay accepts and workCount the stays isWorkHours
        // accepts; one stay can count toward both.
        for (int i = 0; i < placeList_.size(); i++) {
            QFavoritePlace commonPlace = (QFavoritePlace)placeList_.get(i);
			int score = 0;
            int nightCount = 0;
			int workCount = 0;
            long stayedTime = 0;
            for (int j = 0; j < commonPlace.getStayedTime().size(); j++) {
				QFavoritePlace.QTimeRange timeRange = (QFavoritePlace.QTimeRange)commonPlace.getStayedTime().get(j);
				if (isNightStay(timeRange)) {
                    nightCount++;
                }
				if (isWorkHours(timeRange)) {
                    workCount++;
				}
                stayedTime += timeRange.duration;
            }

			// A place with only night stays becomes home, and one with only work stays becomes
			// office, each scoring 50 plus 5 per stay. A mixed place needs more than one stay of
			// the dominant kind and more than three times the other kind, and it loses 10 per
			// opposing stay. For example, 7 night and 2 work stays pass 7 > 6, giving home with 50
			// + 35 - 20 = 65.
			if (nightCount > 0 && workCount == 0) {
				commonPlace.getPlace().setType(QUserPlace.kPlaceHome);
				score = 5 * nightCount + 50;
			} else if (workCount > 0 && nightCount == 0) {
				commonPlace.getPlace().setType(QUserPlace.kPlaceOffice);
				score = 5 * workCount + 50;
			} else if (nightCount > 1 && nightCount > workCount * 3) {
				commonPlace.getPlace().setType(QUserPlace.kPlaceHome);
				score = 5 * nightCount + 50 - 10 * workCount;
			} else if (workCount > 1 && workCount > nightCount * 3) {
				commonPlace.getPlace().setType(QUserPlace.kPlaceOffice);
				score = 5 * workCount + 50 - 10 * nightCount;
			} else {
				if (nightCount <= 1) {
					int stayedHours = (int)(stayedTime / (60 * 60 * 1000));
					score = (int)(50 + 0.5 * stayedHours);
				} else {
					commonPlace.getPlace().setType(QUserPlace.kPlaceHome);
					score = 50 + 2 * nightCount;
				}
			}

			// The 95 cap applies before the staleness penalty and the 30 floor after it.
			if (score > 95)
				score = 95;
			
			// staleDays is the number of whole days since the representative visit began, and the
			// score loses 3 for each day beyond the first. For example, 5 days removes 12, while 0
			// days adds 3.
			int staleDays = (int)((now - commonPlace.getPlace().getTime()) / (60*60*1000*24));
			score -= 3 * (staleDays - 1);
			
			if (score < 30)
				score = 30;

            commonPlace.getPlace().setConfidence(score);
        }

		// A result place still typed kPlaceUnknown takes the type of the first favourite it
		// matches; places that already have a type are left alone.
		for (int k = 0; k < results.size(); k++) {
            for (int i = 0; i < placeList_.size(); i++) {
                QFavoritePlace commonPlace = (QFavoritePlace)placeList_.get(i);
				if (((QDetectedResult)results.get(k)).getCategory() == 1 &&
					isSamePlace(commonPlace.getPlace(), (QDetectedResult)results.get(k))) {
                    if (((QUserPlace)results.get(k)).getType() == QUserPlace.kPlaceUnknown) {
                        ((QUserPlace)results.get(k)).setType(commonPlace.getPlace().getType());
                        break;
                    }
                }
            }
        }

		return placeList_;
	}

	/**
	 * Uses the default time zone of the Calendar; night here runs from 22:00 to 06:59, wider than
	 * the 23:00 to 06:59 window isNightStay counts.
	 */
	private static boolean isNightTime(long javaTime) {
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTimeInMillis(javaTime);
		int hourOfDay = timeCal.get(Calendar.HOUR_OF_DAY);
		return (hourOfDay >= 22 || hourOfDay <= 6);
	}

	public static boolean isWithinDistance(Location center,
										   double maxMeters,
										   Location location) {
		// Either location missing means not within distance; the bound is strict.
		if (center == null || location == null)
			return false;
		return (distanceMeters(location, center) < maxMeters);
	}

	/**
	 * Tests run from strongest to weakest. Equal non-empty addrDesc and aoi match at any distance.
	 * Otherwise the places must be under 300 m apart and then match on equal addrDesc, on every
	 * address field plus a non-empty aoi, on equal aoi within 150 m, or on both times at night
	 * within 90 m.
	 */
	public static boolean isSamePlace(QDetectedResult p1, QDetectedResult p2) {
		if (p1 == null || p2 == null)
			return false;
		if (p1.getAddress() == null || p2.getAddress() == null)
			return false;
		LocAddress address1 = p1.getAddress();
		LocAddress address2 = p2.getAddress();
		if (address1 == null || address2 == null)
			return false;

		// Only address1's strings are checked for emptiness; equals then requires address2 to hold
		// the same value.
		if (address1.getAddrDesc() != null &&
			!address1.getAddrDesc().isEmpty() &&
			address1.getAddrDesc().equals(address2.getAddrDesc()) &&
			address1.getAoi() != null &&
			!address1.getAoi().isEmpty() &&
			address1.getAoi().equals(address2.getAoi())) {
			return true;
		}

		if (!isWithinDistance(p1.getLocation(), 300, p2.getLocation())) {
			return false;
		}

		if (address1.getAddrDesc() != null &&
			!address1.getAddrDesc().isEmpty() &&
			address1.getAddrDesc().equals(address2.getAddrDesc())) {
			return true;
		}

		if (address1.getCountry().equals(address2.getCountry()) &&
			address1.getProvince().equals(address2.getProvince()) &&
			address1.getCity().equals(address2.getCity()) &&
			address1.getDistrict().equals(address2.getDistrict()) &&
			address1.getTownship().equals(address2.getTownship()) &&
			address1.getVillage().equals(address2.getVillage()) &&
			address1.getStreet().equals(address2.getStreet()) &&
			address1.getAoi() != null &&
			address1.getAoi().equals(address2.getAoi()) &&
			!address1.getAoi().isEmpty()) {
			return true;
		}

		if (address1.getAoi() != null && !address1.getAoi().isEmpty() &&
			address1.getAoi().equals(address2.getAoi()) &&
			isWithinDistance(p1.getLocation(), 150, p2.getLocation())) {
			return true;
		}

		// For example, samples at 23:10 and 05:40, 80 m apart and sharing no address fields, count
		// as the same place.
		boolean night1 = isNightTime(p1.getTime());
		boolean night2 = isNightTime(p2.getTime());
		if (night1 && night2 &&
			isWithinDistance(p1.getLocation(), 90, p2.getLocation())) {
			return true;
		}

		return false;
	}

	/**
	 * Samples the range once an hour from its start and counts the samples whose hour falls from
	 * 23 to 6; more than five, so at least six, make a night stay. For example, 22:30 to 07:30
	 * samples 23:30 through 06:30 as night, eight in all. A zero duration takes no samples and
	 * returns false.
	 */
	private static boolean isNightStay(QFavoritePlace.QTimeRange timeRange) {
		Calendar timeBeginCal = Calendar.getInstance();
		timeBeginCal.setTimeInMillis(timeRange.startTime);

		Calendar timeEndCal = Calendar.getInstance();
		timeEndCal.setTimeInMillis(timeRange.startTime + timeRange.duration);

		int nightHoursCount = 0;
		// tempCal is the same object as timeBeginCal, so the loop moves the start calendar itself
		// forward.
		Calendar tempCal = timeBeginCal;
		while (tempCal.before(timeEndCal)) {
			int hourOfDay = tempCal.get(Calendar.HOUR_OF_DAY);
			if (hourOfDay >= 23 || hourOfDay < 7) {
				nightHoursCount++;
			}
			tempCal.add(Calendar.HOUR_OF_DAY, 1);
		}

		return nightHoursCount > 5;
	}

	private static boolean hasIndoorLocation(QUserPlace place) {
		if (place == null)
			return false;
		if (place.getIndoorLocation() == null)
			return false;
		if (place.getIndoorLocation().isEmpty())
			return false;
		return true;
	}

	/**
	 * Walks results from the last index to the first and skips non-motion entries, motions without
	 * a location and motions with a zero latitude or longitude. Each output entry is inserted at
	 * the front, so the output keeps the input's direction of order.
	 */
	public static List extractPlaces(List results) {
		if (results == null)
			return null;
        List generatedPlaceList = new ArrayList();
        QUserPlace generatedPlace = null;
        List<QMotionActivity> motionList = new ArrayList<QMotionActivity>();
		int listCount = results.size();
        for (int i = listCount - 1; i >= 0; i--) {
			if (((QDetectedResult)results.get(i)).getCategory() != 0) {
				continue;
			}
            QMotionActivity motion = (QMotionActivity)results.get(i);
			Location location = motion.getLocation();
			if (location == null) {
				continue;
			}

			if (location.getLatitude() == 0 || location.getLongitude() == 0) {
				continue;
			}

            // The first usable motion opens a place without any comparison. Each later motion is
            // compared only with the front entry, which is always the place opened most recently.
            if (generatedPlaceList.size() == 0) {
				generatedPlace = new QUserPlace(QUserPlace.kPlaceUnknown,
												motion.getConfidence(),
												motion.getTime(),
												motion.getLocation());
            } else {
                QDetectedResult place = (QDetectedResult)generatedPlaceList.get(0);
                boolean isSamePlace = isSamePlace(motion, place);
                // Matching motions are only collected here; later they set the place's mean
                // position and supply its exit.
                if (isSamePlace) {
					motionList.add(motion);
					continue;
				}
				// A place backed by a single motion is removed instead of closed, so one-sample
				// visits do not appear in the output.
				boolean hasExitPlace = false;
				if (place.getCategory() == 1) {
					hasExitPlace = (motionList.size() == 1);
				}
				if (hasExitPlace) {
                    generatedPlaceList.remove(0);
				} else {
					boolean hasPlaceInfo = place.getCategory() == 1;
					boolean hasMotionLocation = motionList.size() > 1;
					// With two or more motions the place moves to their mean position. An exit
					// entry is then built from the last motion collected and put in front before
					// the next place opens.
					if (hasPlaceInfo && hasMotionLocation) {
						double latitude = 0;
						double longitude = 0;
						int validLocationCount = 0;
						
						for (QDetectedResult item : motionList) {
							if (item.getLocation() == null)
								continue;
							latitude += item.getLocation().getLatitude();
							longitude += item.getLocation().getLongitude();
							++validLocationCount;
						}
						
						QUserPlace genPlace = (QUserPlace)place;
						Location downLocation = place.getLocation();
						downLocation.setLatitude(latitude/validLocationCount);
						downLocation.setLongitude(longitude/validLocationCount);
						genPlace.setLocation(downLocation);
						
						QDetectedResult exitDetectResult = (QDetectedResult)(motionList.get(motionList.size() - 1));
						QUserPlace exitPlace = new QUserPlace(QUserPlace.kPlaceUnknown,
															  exitDetectResult.getConfidence(),
															  exitDetectResult.getTime(),
															  exitDetectResult.getLocation());
						exitPlace.setStatus(QUserPlace.kStatusExit);
						if (exitDetectResult.getAddress() != null) {
							exitPlace.setAddress(exitDetectResult.getAddress().toJson().toString());
						}
						generatedPlaceList.add(0, exitPlace);
					}
				}

				generatedPlace = new QUserPlace(QUserPlace.kPlaceUnknown,
												motion.getConfidence(),
												motion.getTime(),
												motion.getLocation());
            }
			
			// Each opened place is marked enter and takes the motion's address, indoor location
			// and indoor POI; the collected motions then restart with this motion.
			generatedPlace.setStatus(QUserPlace.kStatusEnter);
			generatedPlace.setAddress(motion.getAddrJSONString());
			generatedPlace.setIndoorLocation(motion.getIndoorLocation());
			generatedPlace.setIndoorPOI(motion.getIndoorPOI());
			generatedPlaceList.add(0, generatedPlace);
            motionList.clear();
			
			motionList.add(motion);
        }
		// The place still open when the walk ends gets no exit entry.
		return generatedPlaceList;
	}

	/**
	 * Samples hourly like isNightStay, counting samples from 10:00 to 17:59 on weekdays outside
	 * the first seven days of October; more than three, so at least four, make a work stay. For
	 * example, a Monday stay from 09:00 to 18:00 counts hours 10 through 17, eight in all.
	 */
	private static boolean isWorkHours(QFavoritePlace.QTimeRange timeRange) {
		Calendar timeBeginCal = Calendar.getInstance();
		timeBeginCal.setTimeInMillis(timeRange.startTime);

		Calendar timeEndCal = Calendar.getInstance();
		timeEndCal.setTimeInMillis(timeRange.startTime + timeRange.duration);

		int workHoursCount = 0;
		Calendar tempCal = timeBeginCal;
		while (tempCal.before(timeEndCal)) {
			int hourOfDay = tempCal.get(Calendar.HOUR_OF_DAY);
			int dayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);
			int month = tempCal.get(Calendar.MONTH);
			int day = tempCal.get(Calendar.DATE);

			boolean isWorkDay = true;
			if (dayOfWeek == Calendar.SATURDAY ||
				dayOfWeek == Calendar.SUNDAY) {
				isWorkDay = false;
			}
			if (month == Calendar.OCTOBER &&
				day > 0 && day <= 7) {
				isWorkDay = false;
			}
			if (hourOfDay > 9 && hourOfDay < 18 && isWorkDay) {
				workHoursCount++;
			}

			tempCal.add(Calendar.HOUR_OF_DAY, 1);
		}

		return workHoursCount > 3;
	}
}
