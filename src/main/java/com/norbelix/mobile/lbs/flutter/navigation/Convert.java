/*
 * Translates navigation and transit objects into plain maps, lists, numbers and strings that
 * Flutter's standard message codec can carry to Dart, and turns values sent from Dart back into
 * LatLng and Location. The converters call one another top-down, so a transit result becomes
 * nested maps of routes, segments, items and stations, with each coordinate sent by latLngToJson
 * as a two-element [latitude, longitude] list. The guide, lane, sign, location, bound, route and
 * route-segment converters return null for null input. The transit converters dereference their
 * argument and its nested parts directly, so these must be non-null. The reverse casts throw on
 * values that are absent or have the wrong type.
 */
package com.norbelix.mobile.lbs.flutter.navigation;

import android.location.Location;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteBound;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.navi.QHSignInfo;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitStation;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Convert {

    /**
     * Throws so that no instance can be created even through reflection; the class holds only
     * static helpers.
     */
    private Convert() {
        throw new IllegalStateException("Utility class");
    }

    /////////////////////////////////QHGuideInfo/////////////////////////////////

    static Object guideInfoToJson(QHGuideInfo info) {
        if (info == null) {
            return null;
        }
        // Keys are the Dart-side field names, and some differ from the getters: maxRoadSpeed comes
        // from getMaxRoadVelocity, and strSignText comes from getSignPostText.
        Map<String, Object> data = new HashMap<>();
        data.put("guideType", info.getGuideType());
        data.put("turnType", info.getTurnType());
        data.put("roadRule", info.getRoadRule());
        data.put("roadConfused", info.getRoadConfused());
        data.put("roundaboutOutlet", info.getRoundaboutOutlet());
        data.put("nextRoundaboutOutlet", info.getNextRoundaboutOutlet());
        data.put("crossDist", info.getCrossDist());
        data.put("targetDist", info.getTargetDist());
        data.put("arrivalTime", info.getArrivalTime());
        data.put("maxRoadSpeed", info.getMaxRoadVelocity());
        data.put("curRoadName", info.getCurRoadName());
        data.put("nextRoadName", info.getNextRoadName());
        data.put("strCrossName", info.getStrCrossName());
        data.put("strSignText", info.getSignPostText());
        data.put("hasGuideImg", info.hasGuideImg());
        data.put("strCrossImgName", info.getCrossImgName());
        data.put("strArrowImgName", info.getArrowImgName());
        // Nested objects go through their own converters, so a missing lane info, sign or exit
        // coordinate appears as a null entry rather than an omitted key.
        data.put("laneInfo", Convert.laneInfoToJson(info.getLaneInfo()));
        data.put("electricEye", Convert.signInfoToJson(info.getElectricEye()));
        data.put("trafficSign", Convert.signInfoToJson(info.getTrafficSign()));
        data.put("exitCoord", Convert.latLngToJson(info.getExitCoord()));
        // highwayOutlets is always a list, empty when the getter returns null, so Dart never sees
        // null for this key; a null element inside still becomes a null entry through
        // highwayOutletToJson.
        List<Object> outlets = new ArrayList<>();
        if (info.getHighwayOutlets() != null) {
            for (QHGuideInfo.QHighwayOutlet outlet : info.getHighwayOutlets()) {
                outlets.add(Convert.highwayOutletToJson(outlet));
            }
        }
        data.put("highwayOutlets", outlets);
        return data;
    }

    static Object highwayOutletToJson(QHGuideInfo.QHighwayOutlet outlet) {
        if (outlet == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("outletType", outlet.outletType);
        data.put("outletDist", outlet.outletDist);
        data.put("outletName", outlet.outletName);
        return data;
    }

    /////////////////////////////////QHLaneInfo/////////////////////////////////

    static Object laneInfoToJson(QHLaneInfo info) {
        if (info == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("isValid", info.isValid());
        data.put("lightLaneType", info.getLightLaneType());
        List<Object> lanes = new ArrayList<>();
        // Lanes are read by index from 0 to getLaneNum() - 1, and each lane must be non-null
        // because its getters are called without a check; a lane count of 0 yields an empty
        // "lanes" list.
        for (int i = 0; i < info.getLaneNum(); i++) {
            QHLaneInfo.QHLane lane = info.getLane(i);
            Map<String, Object> laneData = new HashMap<>();
            laneData.put("laneType", lane.getLaneType());
            laneData.put("isLight", lane.isLight());
            laneData.put("isBusLane", lane.isBusLane());
            lanes.add(laneData);
        }
        data.put("lanes", lanes);
        return data;
    }

    /////////////////////////////////LatLng/////////////////////////////////

    static Object latLngToJson(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        // Latitude 39.9 and longitude 116.4 become [39.9, 116.4]; toLatLng reads the same order
        // back.
        return Arrays.asList(latLng.latitude, latLng.longitude);
    }

    /////////////////////////////////QHNaviLocation/////////////////////////////////

    static Object naviLocationToJson(QHNaviLocation location) {
        if (location == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        // Match state and matched segment are sent alongside the position, and the position uses
        // separate latitude and longitude keys instead of the two-element list.
        data.put("matchState", location.getMatchState());
        data.put("matchedSeg", location.getMatchedSeg());

        data.put("latitude", location.getLat());
        data.put("longitude", location.getLon());
        data.put("bearing", location.getBearing());
        data.put("speed", location.getSpeed());
        return data;
    }

    /////////////////////////////////QHRouteBound/////////////////////////////////

    static Object routeBoundsToJson(QHRouteBound bound) {
        if (bound == null) {
            return null;
        }
        // Each corner is sent as a [latitude, longitude] list, and a null corner becomes a null
        // entry.
        Map<String, Object> data = new HashMap<>(2);
        data.put("leftBottom", latLngToJson(bound.getLeftBottom()));
        data.put("rightTop", latLngToJson(bound.getRightTop()));
        return data;
    }

    /////////////////////////////////QHRouteInfo/////////////////////////////////

    static Object routeInfoToJson(QHRouteInfo info) {
        if (info == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        // Keys are shortened: distance and time carry the values of getTotalDistance and
        // getTotalTime.
        data.put("routeId", info.getRouteId());
        data.put("policy", info.getPolicy());
        data.put("distance", info.getTotalDistance());
        data.put("time", info.getTotalTime());
        data.put("taxiFee", info.getTaxiFee());
        data.put("viaRoadsName", info.getViaRoadsName());
        return data;
    }

    /////////////////////////////////QHRouteSegment/////////////////////////////////

    static Object routeSegmentToJson(QHRouteSegment segment) {
        if (segment == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("priority", segment.getPriority());
        data.put("guideType", segment.getGuideType());
        data.put("turnType", segment.getTurnType());
        data.put("roundaboutOutlet", segment.getRoundaboutOutlet());
        data.put("redLightNum", segment.getRedLightNum());
        data.put("distance", segment.getDistance());
        data.put("curRoadName", segment.getCurRoadName());
        data.put("nextRoadName", segment.getNextRoadName());
        List<Object> shapes = new ArrayList<>();
        // getShapes must return a non-null list; each point becomes a [lat, lon] pair, in route
        // order.
        for (LatLng point : segment.getShapes()) {
            shapes.add(latLngToJson(point));
        }
        data.put("shapes", shapes);
        return data;
    }

    /////////////////////////////////QHSignInfo/////////////////////////////////

    static Object signInfoToJson(QHSignInfo info) {
        if (info == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        // Unlike latLngToJson, this sends the sign position as separate longitude and latitude
        // keys, read from the public fields.
        data.put("signDist", info.signDist);
        data.put("signType", info.signType);
        data.put("speedLimit", info.speedLimit);
        data.put("longitude", info.lon);
        data.put("latitude", info.lat);
        return data;
    }

    /////////////////////////////////Util/////////////////////////////////

    private static boolean toBoolean(Object o) {
        return (boolean) o;
    }

    /**
     * Accepts any Number, so an int such as 40 sent from Dart becomes 40.0. A null throws
     * NullPointerException, and a non-number throws ClassCastException.
     */
    private static double toDouble(Object o) {
        return ((Number) o).doubleValue();
    }

    private static float toFloat(Object o) {
        return ((Number) o).floatValue();
    }

    private static int toInt(Object o) {
        return ((Number) o).intValue();
    }

    /**
     * Expects a list whose first two entries are numbers, latitude then longitude; [39.9, 116]
     * gives LatLng(39.9, 116.0). Extra entries are ignored, and fewer than two throw
     * IndexOutOfBoundsException.
     */
    static LatLng toLatLng(Object o) {
        List<?> list = toList(o);
        return new LatLng(toDouble(list.get(0)), toDouble(list.get(1)));
    }

    private static List<?> toList(Object o) {
        return (List<?>) o;
    }

    /**
     * Builds a Location with provider "gps" from a map. All seven keys (latitude, longitude,
     * bearing, speed, altitude, accuracy, time) must be present with numeric values, because a
     * missing key yields null and the numeric conversion then throws. time goes through toLong, so
     * an epoch-millisecond value too large for an int is kept intact.
     */
    static Location toLocation(Object locationMap) {
        Map<?, ?> data = Convert.toMap(locationMap);
        Location location = new Location("gps");
        location.setLatitude(toDouble(data.get("latitude")));
        location.setLongitude(toDouble(data.get("longitude")));
        location.setBearing(toFloat(data.get("bearing")));
        location.setSpeed(toFloat(data.get("speed")));
        location.setAltitude(toDouble(data.get("altitude")));
        location.setAccuracy(toFloat(data.get("accuracy")));
        location.setTime(toLong(data.get("time")));
        return location;
    }

    private static long toLong(Object o) {
        return ((Number) o).longValue();
    }

    private static Map<?, ?> toMap(Object o) {
        return (Map<?, ?>) o;
    }

    private static String toString(Object o) {
        return (String) o;
    }

    /**
     * Expects a non-null item whose driving route and segment list are present. The item's own
     * start and end become [lat, lon] lists, while travel time and distance come from the nested
     * driving route.
     */
    static Object transitDrivingRouteToJson(QHTransitSegment.QHDrivingItem drivingItem) {
        Map<String, Object> data = new HashMap<>();
        data.put("start", latLngToJson(drivingItem.getStart()));
        data.put("end", latLngToJson(drivingItem.getEnd()));
        data.put("travelTime", drivingItem.getDrivingRoute().getTravelTime());
        data.put("distance", drivingItem.getDrivingRoute().getDistance());
        List<Object> segmentList = new ArrayList<>();
        for (QHDrivingSegment segment : drivingItem.getDrivingRoute().getSegmentList()) {
            segmentList.add(transitDrivingSegmentToJson(segment));
        }
        data.put("segmentList", segmentList);
        return data;
    }

    /**
     * Produces the same keys as transitWalkSegmentToJson, so Dart can read driving and walking
     * steps in one shape; getPolyline must be non-null.
     */
    static Object transitDrivingSegmentToJson(QHDrivingSegment segment) {
        Map<String, Object> data = new HashMap<>();
        data.put("travelTime", segment.getTravelTime());
        data.put("distance", segment.getDistance());
        data.put("instruction", segment.getInstruction());
        data.put("orientation", segment.getOrientation());
        data.put("roadName", segment.getRoadName());
        data.put("turn", segment.getTurn());
        data.put("action", segment.getAction());
        List<Object> polyline = new ArrayList<>();
        for (LatLng latLng : segment.getPolyline()) {
            polyline.add(latLngToJson(latLng));
        }
        data.put("polyline", polyline);
        return data;
    }

    static Object transitItemToJson(QHTransitSegment.QHTransitItem item) {
        Map<String, Object> data = new HashMap<>();
        data.put("travelTime", item.getTravelTime());
        data.put("distance", item.getDistance());
        data.put("transitCost", item.getTransitCost());
        data.put("name", item.getName());
        data.put("transitId", item.getTransitId());
        data.put("transitType", item.getTransitType());
        // The codec carries no Date: times go as milliseconds since the epoch.
        data.put("startTime", item.getStartTime().getTime());
        data.put("endTime", item.getEndTime().getTime());
        // Departure, arrival and pass stations go through transitStationToJson, which has no null
        // check, so each must be present. Pass stations are listed in the item's order, separately
        // from the passStationNum count.
        data.put("departureStation", transitStationToJson(item.getDepartureStation()));
        data.put("arrivalStation", transitStationToJson(item.getArrivalStation()));
        data.put("passStationNum", item.getPassStationNum());
        List<Object> passStations = new ArrayList<>();
        for (QHTransitStation station : item.getPassStations()) {
            passStations.add(transitStationToJson(station));
        }
        data.put("passStations", passStations);
        List<Object> polyline = new ArrayList<>();
        for (LatLng latLng : item.getPolyline()) {
            polyline.add(latLngToJson(latLng));
        }
        data.put("polyline", polyline);
        return data;
    }

    ////////////////////////////////// QHTransitRouteResult

    static Object transitResultToJson(QHTransitRouteResult result) {
        // Entry point of the transit conversion: each route is converted, then each of its
        // segments with their walk, driving and transit items, then each station, so one call
        // yields the whole nested tree.
        Map<String, Object> data = new HashMap<>();
        data.put("taxiCost", result.getTaxiCost());
        data.put("start", latLngToJson(result.getStart()));
        data.put("end", latLngToJson(result.getEnd()));
        data.put("type", result.getType());
        List<Object> routeList = new ArrayList<>();
        for (QHTransitRoute route : result.getRouteList()) {
            routeList.add(transitRouteToJson(route));
        }
        data.put("routeList", routeList);
        return data;
    }

    static Object transitRouteToJson(QHTransitRoute route) {
        Map<String, Object> data = new HashMap<>();
        data.put("start", latLngToJson(route.getStart()));
        data.put("end", latLngToJson(route.getEnd()));
        data.put("travelTime", route.getTravelTime());
        data.put("distance", route.getDistance());
        data.put("busStatus", route.getBusStatus());
        data.put("transitDistance", route.getTransitDistance());
        data.put("walkDistance", route.getWalkDistance());
        data.put("transitCost", route.getTransitCost());
        // wayStations is put as the route returns it, without conversion, so it must already be a
        // type the standard codec supports.
        data.put("wayStations", route.getWayStations());
        List<Object> segmentList = new ArrayList<>();
        for (QHTransitSegment segment : route.getSegmentList()) {
            segmentList.add(transitSegmentToJson(segment));
        }
        data.put("segmentList", segmentList);
        return data;
    }

    static Object transitSegmentToJson(QHTransitSegment segment) {
        Map<String, Object> data = new HashMap<>();
        data.put("entrancePoint", latLngToJson(segment.getEntrancePoint()));
        data.put("entranceName", segment.getEntraceName());
        data.put("exitPoint", latLngToJson(segment.getExitPoint()));
        data.put("exitName", segment.getExitName());
        // Every segment gets walkRoute, drivingRoute and transitList keys at once, so getWalk()
        // and getDrivingItem() must both be non-null, since their converters do not check.
        data.put("walkRoute", transitWalkRouteToJson(segment.getWalk()));
        data.put("drivingRoute", transitDrivingRouteToJson(segment.getDrivingItem()));
        List<Object> transitList = new ArrayList<>();
        for (QHTransitSegment.QHTransitItem item : segment.getTransit()) {
            transitList.add(transitItemToJson(item));
        }
        data.put("transitList", transitList);
        return data;
    }

    static Object transitStationToJson(QHTransitStation station) {
        Map<String, Object> data = new HashMap<>();
        // distanceToArrival is passed as the station reports it, and the station point becomes a
        // [lat, lon] list, or null when absent.
        data.put("stationId", station.getStationId());
        data.put("stationName", station.getStationName());
        data.put("stationPoint", latLngToJson(station.getStationPoint()));
        data.put("distanceToArrival", station.getDistanceToArrival());
        return data;
    }

    /**
     * Mirrors transitDrivingRouteToJson: start and end come from the item itself, while
     * travelTime, distance and the segments come from getWalkRoute(), which must be non-null.
     */
    static Object transitWalkRouteToJson(QHTransitSegment.QHWalkItem walkItem) {
        Map<String, Object> data = new HashMap<>();
        data.put("start", latLngToJson(walkItem.getStart()));
        data.put("end", latLngToJson(walkItem.getEnd()));
        data.put("travelTime", walkItem.getWalkRoute().getTravelTime());
        data.put("distance", walkItem.getWalkRoute().getDistance());
        List<Object> segmentList = new ArrayList<>();
        for (QHWalkSegment segment : walkItem.getWalkRoute().getSegmentList()) {
            segmentList.add(transitWalkSegmentToJson(segment));
        }
        data.put("segmentList", segmentList);
        return data;
    }

    static Object transitWalkSegmentToJson(QHWalkSegment segment) {
        Map<String, Object> data = new HashMap<>();
        data.put("travelTime", segment.getTravelTime());
        data.put("distance", segment.getDistance());
        data.put("instruction", segment.getInstruction());
        data.put("orientation", segment.getOrientation());
        data.put("roadName", segment.getRoadName());
        data.put("turn", segment.getTurn());
        data.put("action", segment.getAction());
        List<Object> polyline = new ArrayList<>();
        for (LatLng latLng : segment.getPolyline()) {
            polyline.add(latLngToJson(latLng));
        }
        data.put("polyline", polyline);
        return data;
    }
}
