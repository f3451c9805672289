/*
 * Converts between the location SDK's objects and the plain maps exchanged over the Flutter method
 * channel. The *ToJson methods flatten SDK results into HashMaps keyed by the names the Dart side
 * reads, and they return null for null input. They also nest: a favorite place holds a user place
 * and a time range, and user places and motion activities merge their raw Location and address
 * into a QHLocation through toQHLocation before flattening it. The to*Option methods go the other
 * way, reading option maps sent from Flutter through the small cast helpers, which throw on
 * missing boolean or numeric entries or on values of the wrong type.
 */
package com.norbelix.mobile.lbs.flutter.location;

import android.location.Location;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHSRClientOption;

import java.util.HashMap;
import java.util.Map;

class Convert {
  /**
   * The nested place and time range go through their own converters, so a null in either becomes a
   * null value under its key rather than an error.
   */
  static Object QFavoritePlaceToJson(QFavoritePlace place) {
    if (place == null) {
      return null;
    }
    HashMap<String, Object> data = new HashMap<>();
    data.put("place", QUserPlaceToJson(place.getPlace()));
    data.put("name", place.getName());
    data.put("timeRange", QTimeRangeToJson(place.getEstimatedTimeRange()));
    return data;
  }

  /**
   * Copies the two public fields of the range unchanged; no unit conversion is applied here.
   */
  static Object QTimeRangeToJson(QFavoritePlace.QTimeRange range) {
    if (range == null) {
      return null;
    }
    HashMap<String, Object> data = new HashMap<>();
    data.put("startTime", range.startTime);
    data.put("duration", range.duration);
    return data;
  }

  /**
   * Produces the map sent as "loc" in location events and nested under "location" for places and
   * activities. Most address fields come straight from the location, but country and aoi are read
   * from the attached address object.
   */
  static Object QHLocationToJson(QHLocation location) {
    if (location == null) {
      return null;
    }
    Map<String, Object> data = new HashMap<>();
    data.put("provider", location.getProvider());
    data.put("type", location.getType());
    data.put("satellites", location.getSatellites());
    data.put("coordinateType", location.getCoorType());
    data.put("time", location.getTime());
    data.put("latitude", location.getLatitude());
    data.put("longitude", location.getLongitude());
    data.put("altitude", location.getAltitude());
    data.put("speed", location.getSpeed());
    data.put("bearing", location.getBearing());
    data.put("accuracy", location.getAccuracy());
    data.put("adminCode", location.getAdcode());
    // Without an attached address, country and aoi become empty strings instead of null, unlike
    // the other address fields.
    data.put("country", location.getAddress() == null ? "" : location.getAddress().getCountry());
    data.put("province", location.getProvince());
    data.put("city", location.getCity());
    data.put("district", location.getDistrict());
    data.put("street", location.getStreet());
    data.put("streetNumber", location.getStreetNumber());
    data.put("aoi", location.getAddress() != null ? location.getAddress().getAoi() : "");
    data.put("addDesc", location.getAddrStr());
    data.put("shortAddress", location.getShortAddr());
    return data;
  }

  static Object QMotionActivityToJson(QMotionActivity activity) {
    if (activity == null) {
      return null;
    }
    Map<String, Object> data = new HashMap<>();
    data.put("activityType", activity.getType());
    data.put("confidence", activity.getConfidence());
    data.put("timestamp", activity.getTime());
    data.put("steps", activity.getStepsNum());
    data.put("activityName", activity.getActivityName());

    // The activity carries a plain Location and a separate address; merging them lets the location
    // serialize the same way as location callbacks. A null getLocation() makes toQHLocation return
    // null, so "location" maps to null.
    QHLocation location = Convert.toQHLocation(activity.getLocation(), activity.getAddress());
    data.put("location", Convert.QHLocationToJson(location));
    return data;
  }

  static Object QUserPlaceToJson(QUserPlace place) {
    if (place == null) {
      return null;
    }
    HashMap<String, Object> data = new HashMap<>();
    data.put("placeType", place.getType());
    data.put("confidence", place.getConfidence());
    data.put("status", place.getStatus());
    data.put("timestamp", place.getTime());
    data.put("steps", place.getStepsNum());
    // The readable name is looked up from the numeric type, so Dart receives both.
    data.put("placeTypeName", QUserPlace.getPlaceTypeName(place.getType()));
    QHLocation location = Convert.toQHLocation(place.getLocation(), place.getAddress());
    data.put("location", Convert.QHLocationToJson(location));
    return data;
  }

  /*
   *  from Flutter to android
   */

  static QHLocationClientOption toLocationOption(Object object) {
    // Expects the map passed as the "options" argument, and every key must be present: boolean and
    // int keys are unboxed, so an absent one throws NullPointerException, while absent string keys
    // just pass null to the setter.
    Map<?, ?> data = toMap(object);
    QHLocationClientOption option = new QHLocationClientOption();
    option.setCoorType(toString(data.get("coordinateType")));
    option.setIndoorLoc(toBoolean(data.get("needIndoor")));
    option.setLanguage(toString(data.get("language")));
    option.setOpenGps(toBoolean(data.get("useGPS")));
    option.setInterval(toInt(data.get("interval")));
    option.setMinDistance(toInt(data.get("minDistance")));
    option.setOfflineLocationEnable(toBoolean(data.get("offlineEnabled")));
    option.setNeedAddress(toBoolean(data.get("needsAddress")));
    option.setUseIpLoc(toBoolean(data.get("useIP")));
    return option;
  }

  /**
   * Same contract as toLocationOption: all six flags are required booleans.
   */
  static QHSRClientOption toSROption(Object object) {
    Map<?, ?> data = toMap(object);
    QHSRClientOption option = new QHSRClientOption();
    option.setSRActivity(toBoolean(data.get("needActivity")));
    option.setSRPlaces(toBoolean(data.get("needPlace")));
    option.setSRSteps(toBoolean(data.get("needSteps")));
    option.setSRAlarm(toBoolean(data.get("needAlarm")));
    option.setSRForeground(toBoolean(data.get("needForeground")));
    option.setSRDebug(toBoolean(data.get("isDebug")));
    return option;
  }

  /**
   * Returns null when location is null, so the address is dropped in that case; otherwise the new
   * QHLocation gets the same provider and copies the Android Location's fields.
   */
  static QHLocation toQHLocation(Location location, LocAddress address) {
    QHLocation hlocation = null;
    if (location != null) {
      hlocation = new QHLocation(location.getProvider());
      hlocation.set(location);
      // The coordinate type and type are fixed here rather than taken from the input location.
      hlocation.setCoorType("GCJ02");
      hlocation.setType(3);
      hlocation.setAddress(address);
    }
    return hlocation;
  }

  /**
   * Unboxing cast: null throws NullPointerException and a non-Boolean throws ClassCastException.
   */
  private static boolean toBoolean(Object o) {
    return (boolean) o;
  }

  private static String toString(Object o) {
    return (String) o;
  }

  private static float toFloat(Object o) {
    return ((Number) o).floatValue();
  }

  /**
   * Accepts any boxed number the channel codec produces, e.g. an Integer or Long 1000 both give
   * 1000; a fractional value truncates, so 2.9 becomes 2.
   */
  private static int toInt(Object o) {
    return ((Number) o).intValue();
  }

  private static double toDouble(Object o) {
    return ((Number) o).doubleValue();
  }

  private static Map<?, ?> toMap(Object o) {
    return (Map<?, ?>) o;
  }
}
