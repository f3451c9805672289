// Stand-in for the SDK's transit route search, whose server is not in the tree and cannot be had. It
// plans one plan a search, on the straight line between the two points: a walk to a stop a tenth of
// the way along, a bus ride with a stop every 800 m to a stop nine tenths of the way along, and a walk
// on, with distances from the coordinates and times from walking and bus speeds. The plan reaches the
// listener on the main thread, as a server's answer would.
package com.norbelix.mobile.lbs.transit;

import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QHTransitRouteSearch {
    public static final int kTransitPolicyLessTime = 0;
    private static final double WALK_METERS_PER_SECOND = 5 / 3.6;
    private static final double BUS_METERS_PER_SECOND = 20 / 3.6;
    private static final double STOP_SPACING = 800;
    private static final float FARE = 2;

    public interface OnTransitRouteListener {
        void onTransitRouteResult(QHTransitRouteResult result, int errorCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnTransitRouteListener listener;
    private Runnable search;

    public void setListener(OnTransitRouteListener listener) {
        this.listener = listener;
    }

    /** Plans from start to end departing at departure; the plan comes to the listener with error code 0. */
    public void calculateTransitRoute(LatLng start, LatLng end, int policy, Date departure) {
        cancelTransitRoutePlan();
        QHTransitRouteResult result = new QHTransitRouteResult();
        result.setStart(start);
        result.setEnd(end);
        result.setRouteList(Collections.singletonList(plan(start, end, departure)));
        search = () -> {
            if (listener != null) {
                listener.onTransitRouteResult(result, 0);
            }
        };
        main.post(search);
    }

    public void cancelTransitRoutePlan() {
        main.removeCallbacks(search);
    }

    private static QHTransitRoute plan(LatLng start, LatLng end, Date departure) {
        LatLng board = along(start, end, 0.1), alight = along(start, end, 0.9);
        QHTransitSegment ride = new QHTransitSegment();
        ride.setWalk(walk(start, board));
        ride.setEntrancePoint(board);
        ride.setEntraceName("上车站");
        ride.setExitPoint(alight);
        ride.setExitName("下车站");
        QHTransitSegment.QHTransitItem bus = new QHTransitSegment.QHTransitItem();
        float distance = distance(board, alight);
        int stops = (int) (distance / STOP_SPACING);
        List<QHTransitStation> passed = new ArrayList<>();
        for (int i = 1; i < stops; i++) {
            passed.add(station("途经站" + i, along(board, alight, (double) i / stops), distance * (stops - i) / stops));
        }
        bus.setName("公交");
        bus.setTransitId("bus");
        bus.setTransitType("bus");
        bus.setDistance(distance);
        bus.setTravelTime((float) (distance / BUS_METERS_PER_SECOND));
        bus.setTransitCost(FARE);
        bus.setDepartureStation(station("上车站", board, distance));
        bus.setArrivalStation(station("下车站", alight, 0));
        bus.setPassStations(passed);
        bus.setPassStationNum(passed.size());
        bus.setPolyline(Arrays.asList(board, alight));
        bus.setStartTime(new Date(departure.getTime() + (long) (ride.getWalk().getWalkRoute().getTravelTime() * 1000)));
        bus.setEndTime(new Date(bus.getStartTime().getTime() + (long) (bus.getTravelTime() * 1000)));
        ride.setTransit(Collections.singletonList(bus));
        QHTransitSegment last = new QHTransitSegment();
        last.setWalk(walk(alight, end));
        last.setEntrancePoint(alight);
        last.setExitPoint(end);
        last.setExitName("终点");

        QHTransitRoute route = new QHTransitRoute();
        route.setStart(start);
        route.setEnd(end);
        float walked = ride.getWalk().getWalkRoute().getDistance() + last.getWalk().getWalkRoute().getDistance();
        route.setWalkDistance(walked);
        route.setTransitDistance(distance);
        route.setDistance(walked + distance);
        route.setTravelTime(ride.getWalk().getWalkRoute().getTravelTime() + bus.getTravelTime()
                + last.getWalk().getWalkRoute().getTravelTime());
        route.setTransitCost(FARE);
        route.setWayStations(passed.size());
        route.setSegmentList(Arrays.asList(ride, last));
        return route;
    }

    private static QHTransitSegment.QHWalkItem walk(LatLng from, LatLng to) {
        QHWalkSegment step = new QHWalkSegment();
        step.setDistance(distance(from, to));
        step.setTravelTime((float) (step.getDistance() / WALK_METERS_PER_SECOND));
        step.setInstruction("步行" + Math.round(step.getDistance()) + "米");
        step.setPolyline(Arrays.asList(from, to));
        QHWalkRoute route = new QHWalkRoute();
        route.setDistance(step.getDistance());
        route.setTravelTime(step.getTravelTime());
        route.setSegmentList(Collections.singletonList(step));
        QHTransitSegment.QHWalkItem walk = new QHTransitSegment.QHWalkItem();
        walk.setStart(from);
        walk.setEnd(to);
        walk.setWalkRoute(route);
        return walk;
    }

    private static QHTransitStation station(String name, LatLng point, float toArrival) {
        QHTransitStation station = new QHTransitStation();
        station.setStationId(name);
        station.setStationName(name);
        station.setStationPoint(point);
        station.setDistanceToArrival(toArrival);
        return station;
    }

    private static LatLng along(LatLng from, LatLng to, double t) {
        return new LatLng(from.latitude + (to.latitude - from.latitude) * t, from.longitude + (to.longitude - from.longitude) * t);
    }

    /** Great-circle distance in meters. */
    private static float distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return (float) (2 * 6378137 * Math.asin(Math.sqrt(h)));
    }
}
