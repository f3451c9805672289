// Stand-in for the native navigation engine (libqhappnavi), which cannot run here. It is no router: it
// lays each route as straight stretches through the origin, the way points and the destination (a
// second and third route, when asked for, through a middle point shifted to either side), with lengths
// from the coordinates, times from a speed per travel mode and a traffic light per whole kilometre, and
// reports the plan to QHNavi on the main thread. A simulated route is travelled at the simulation
// speed, one second of travel every tenth of a second (a thread posts each step to the main thread and
// waits for it); a navigated route follows the fixes it is given. Either way the engine reports the
// matched position, the guide to the next turn, the way points passed, fixes far off the route and the
// arrival back to QHNavi. It knows no traffic, roads, voices or images: stretches go by their number.
package com.norbelix.mobile.lbs.navi;

import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

final class NaviEngine {
    private static final long STEP_MS = 100;
    private static final double YAW_METERS = 50;
    private static final double ARRIVAL_METERS = 10;
    private static final Map<Long, NaviEngine> engines = new ConcurrentHashMap<>();
    private static long lastHandle;
    private static long lastRequest;
    private static int lastRoute;

    /** One planned route: its points, the way points among them, and the distance along it at each point. */
    private static final class Route {
        final String id = "route-" + ++lastRoute;
        final List<LatLng> points;
        final List<LatLng> wayPoints;
        final double[] at;

        Route(List<LatLng> points, List<LatLng> wayPoints) {
            this.points = points;
            this.wayPoints = new ArrayList<>(wayPoints);
            at = new double[points.size()];
            for (int i = 1; i < at.length; i++) {
                at[i] = at[i - 1] + distance(points.get(i - 1), points.get(i));
            }
        }

        /** The number of stretches. */
        int size() {
            return points.size() - 1;
        }

        double length() {
            return at[size()];
        }

        double length(int i) {
            return at[i + 1] - at[i];
        }

        int lights(int i) {
            return (int) (length(i) / 1000);
        }

        String road(int i) {
            return i < size() ? "路段" + (i + 1) : "";
        }

        double wayPointAt(int k) {
            return at[points.indexOf(wayPoints.get(k))];
        }

        int segmentAt(double along) {
            int i = 0;
            while (i < size() - 1 && at[i + 1] <= along) {
                i++;
            }
            return i;
        }

        LatLng position(int i, double t) {
            LatLng a = points.get(i), b = points.get(i + 1);
            return new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t);
        }

        LatLng position(double along) {
            int i = segmentAt(along);
            return position(i, length(i) == 0 ? 0 : Math.max(0, Math.min(1, (along - at[i]) / length(i))));
        }

        /** Degrees clockwise from north. */
        float heading(int i) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double east = (b.longitude - a.longitude) * Math.cos(Math.toRadians(a.latitude));
            return (float) ((Math.toDegrees(Math.atan2(east, b.latitude - a.latitude)) + 360) % 360);
        }

        int guide(int i) {
            return i == size() - 1 ? QHNavi.kGuideDestination
                    : wayPoints.contains(points.get(i + 1)) ? QHNavi.kGuideWaypoint : QHNavi.kGuideCross;
        }

        /** The turn at the end of stretch i, from the change of heading. */
        int turn(int i) {
            double change = i == size() - 1 ? 0 : (heading(i + 1) - heading(i) + 540) % 360 - 180;
            double angle = Math.abs(change);
            boolean right = change > 0;
            if (angle < 20) {
                return QHNavi.kStraight;
            } else if (angle > 170) {
                return QHNavi.kUTurn;
            } else if (angle < 60) {
                return right ? QHNavi.kRightForward : QHNavi.kLeftForward;
            }
            return angle < 120 ? (right ? QHNavi.kRightTurn : QHNavi.kLeftTurn) : (right ? QHNavi.kRightBack : QHNavi.kLeftBack);
        }

        /** The nearest point of the route to (lon, lat): {meters off the route, meters along it}. */
        double[] match(double lon, double lat) {
            double[] best = {Double.MAX_VALUE, 0};
            double k = Math.cos(Math.toRadians(lat));
            for (int i = 0; i < size(); i++) {
                LatLng a = points.get(i), b = points.get(i + 1);
                double dx = (b.longitude - a.longitude) * k, dy = b.latitude - a.latitude;
                double t = dx == 0 && dy == 0 ? 0 : ((lon - a.longitude) * k * dx + (lat - a.latitude) * dy) / (dx * dx + dy * dy);
                t = Math.max(0, Math.min(1, t));
                double off = distance(position(i, t), new LatLng(lat, lon));
                if (off < best[0]) {
                    best = new double[] {off, at[i] + t * length(i)};
                }
            }
            return best;
        }
    }

    private final QHNavi navi;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> settings = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    final List<LatLng> wayPoints = new ArrayList<>();
    LatLng origin;
    LatLng destination;
    int mode = QHNavi.kTravelByCar;
    int routeNum = 1;
    /** km/h; 0 travels at the travel mode's speed. */
    int simulationSpeed;
    boolean paused;
    String active;
    private Runnable planning;
    private Route guided;
    private boolean simulating;
    private double progress;
    private int passed;
    /** Counts the starts and stops of guidance; a simulation thread runs while the count it began with holds. */
    private volatile int run;

    private NaviEngine(QHNavi navi) {
        this.navi = navi;
    }

    static synchronized long create(QHNavi navi) {
        engines.put(++lastHandle, new NaviEngine(navi));
        return lastHandle;
    }

    /** The engine of a handle; a released or unknown handle gets a detached one. */
    static NaviEngine of(long handle) {
        NaviEngine engine = engines.get(handle);
        return engine != null ? engine : new NaviEngine(new QHNavi());
    }

    static void release(long handle) {
        NaviEngine engine = engines.remove(handle);
        if (engine != null) {
            engine.stop();
        }
    }

    /** No GPS track is saved here, so none plays back: null. */
    static <T> T track(long handle) {
        return null;
    }

    /** The straight stretches have no road class: 0, unknown. */
    static int roadClass(long handle) {
        return 0;
    }

    /** Great-circle distance in meters. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }

    /** Keeps a setting the engine has no use for; true. */
    boolean set(String name, Object value) {
        settings.put(name, value);
        return true;
    }

    Object setting(String name, Object otherwise) {
        return settings.getOrDefault(name, otherwise);
    }

    /** km/h of the travel mode. */
    private double modeSpeed() {
        return mode == QHNavi.kTravelByWalking ? 5 : mode == QHNavi.kTravelByBike ? 15 : 40;
    }

    private double simulationMetersPerSecond() {
        return (simulationSpeed > 0 ? simulationSpeed : modeSpeed()) / 3.6;
    }

    void faster(int kmh) {
        simulationSpeed = (int) Math.max(1, simulationMetersPerSecond() * 3.6 + kmh);
    }

    // ---- planning ----

    void planBetween(double startLon, double startLat, double destLon, double destLat) {
        origin = new LatLng(startLat, startLon);
        destination = new LatLng(destLat, destLon);
        plan();
    }

    /** Plans the routes and reports them, or why there are none, on the main thread. */
    void plan() {
        main.removeCallbacks(planning);
        int error = origin == null ? QHRouteErrorCode.ERROR_INVALID_START
                : destination == null ? QHRouteErrorCode.ERROR_INVALID_END : QHRouteErrorCode.ROUTE_SUCCESS;
        int count = error == QHRouteErrorCode.ROUTE_SUCCESS ? Math.max(1, Math.min(3, routeNum)) : 0;
        Route[] planned = new Route[count];
        String[] ids = new String[count], labels = new String[count];
        int[] lengths = new int[count], durations = new int[count], tolls = new int[count], lights = new int[count];
        for (int k = 0; k < count; k++) {
            planned[k] = route(k);
            ids[k] = planned[k].id;
            lengths[k] = (int) planned[k].length();
            durations[k] = (int) (planned[k].length() / (modeSpeed() / 3.6));
            for (int i = 0; i < planned[k].size(); i++) {
                lights[k] += planned[k].lights(i);
            }
            labels[k] = k == 0 ? "推荐" : "方案" + (k + 1);
        }
        LatLng from = origin == null ? new LatLng(0, 0) : origin, to = destination == null ? new LatLng(0, 0) : destination;
        long request = ++lastRequest;
        planning = () -> {
            for (Route route : planned) {
                routes.put(route.id, route);
            }
            navi.onRoutePlaned(request, QHRouteInfo.kPlanTypeUser, 1, error, from.longitude, from.latitude, to.longitude,
                    to.latitude, ids, lengths, durations, tolls, lights, labels);
        };
        main.post(planning);
    }

    /** Route k: through the origin, the way points and the destination; k 1 and 2 bend out at the middle. */
    private Route route(int k) {
        List<LatLng> points = new ArrayList<>();
        points.add(origin);
        points.addAll(wayPoints);
        points.add(destination);
        if (k > 0) {
            int i = (points.size() - 1) / 2;
            LatLng a = points.get(i), b = points.get(i + 1);
            double shift = k == 1 ? 0.2 : -0.2;
            points.add(i + 1, new LatLng((a.latitude + b.latitude) / 2 + (b.longitude - a.longitude) * shift,
                    (a.longitude + b.longitude) / 2 - (b.latitude - a.latitude) * shift));
        }
        return new Route(points, wayPoints);
    }

    /** Drops a plan not yet reported; true when there was one. */
    boolean cancel() {
        boolean pending = planning != null && main.hasCallbacks(planning);
        main.removeCallbacks(planning);
        return pending;
    }

    void clear() {
        routes.clear();
        active = null;
        stop();
    }

    void switchTo(String id) {
        active = id;
        navi.onRouteSwitched(id);
    }

    // ---- route data ----

    boolean segment(String id, int i, QHRouteSegment segment) {
        Route route = routes.get(id);
        if (route == null || i < 0 || i >= route.size()) {
            return false;
        }
        segment.setAttrs(0, route.guide(i), route.turn(i), 0, route.lights(i), (int) route.length(i), route.road(i), route.road(i + 1));
        LatLng a = route.points.get(i), b = route.points.get(i + 1);
        segment.setShapes(new double[] {a.longitude, a.latitude, b.longitude, b.latitude});
        return true;
    }

    void bound(String id, QHRouteBound bound) {
        Route route = routes.get(id);
        if (route != null) {
            bound.union(QHRouteBound.getBound(route.points));
        }
    }

    /** The bound of the active route from where guidance stands on. */
    void forwardBound(QHRouteBound bound) {
        Route route = routes.get(active);
        if (route != null) {
            List<LatLng> ahead = new ArrayList<>(route.points.subList(route.segmentAt(progress) + 1, route.points.size()));
            ahead.add(route.position(progress));
            bound.union(QHRouteBound.getBound(ahead));
        }
    }

    String forwardRoads() {
        Route route = routes.get(active);
        StringJoiner roads = new StringJoiner(",");
        for (int i = route == null ? 0 : route.segmentAt(progress); route != null && i < route.size(); i++) {
            roads.add(route.road(i));
        }
        return roads.toString();
    }

    /** One unknown status per stretch: there is no traffic data. */
    QHNaviTrafficStatus[] traffic(String id) {
        Route route = routes.get(id);
        QHNaviTrafficStatus[] status = new QHNaviTrafficStatus[route == null ? 0 : route.size()];
        for (int i = 0; i < status.length; i++) {
            status[i] = new QHNaviTrafficStatus();
            status[i].setLength((int) route.length(i));
        }
        return status;
    }

    int trafficNear(String id, double lon, double lat, int meters) {
        Route route = routes.get(id);
        return route == null || route.match(lon, lat)[0] > meters ? -1 : QHNaviTrafficStatus.kTrafficStatusUnknown;
    }

    int distanceToEnd(String id, double lon, double lat, int meters) {
        Route route = routes.get(id);
        double[] match = route == null ? new double[] {Double.MAX_VALUE, 0} : route.match(lon, lat);
        return match[0] > meters ? -1 : (int) (route.length() - match[1]);
    }

    /** {longitude, latitude} of the point meters along the route; zeros for no route. */
    double[] pointAt(String id, int meters) {
        Route route = routes.get(id);
        LatLng point = route == null ? new LatLng(0, 0) : route.position(meters);
        return new double[] {point.longitude, point.latitude};
    }

    /** Meters, or seconds when eta, from where guidance stands to each way point of the active route. */
    double[] toWayPoints(boolean eta) {
        Route route = routes.get(active);
        double[] to = new double[route == null ? 0 : route.wayPoints.size()];
        for (int k = 0; k < to.length; k++) {
            double meters = Math.max(0, route.wayPointAt(k) - progress);
            to[k] = eta ? meters / (modeSpeed() / 3.6) : meters;
        }
        return to;
    }

    // ---- guidance ----

    void start(boolean simulate) {
        stop();
        guided = routes.get(active);
        if (guided == null) {
            return;
        }
        simulating = simulate;
        paused = false;
        progress = 0;
        passed = 0;
        int current = run;
        if (simulate) {
            Thread thread = new Thread(() -> simulate(current), "navi-simulation");
            thread.setDaemon(true);
            thread.start();
        }
    }

    void stop() {
        run++;
        guided = null;
    }

    /** On the simulation thread: one step a tenth of a second, each run on the main thread before the next. */
    private void simulate(int current) {
        Semaphore stepped = new Semaphore(0);
        while (run == current) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return;
            }
            main.post(() -> {
                if (run == current && !paused) {
                    advance(progress + simulationMetersPerSecond(), simulationMetersPerSecond());
                }
                stepped.release();
            });
            stepped.acquireUninterruptibly();
        }
    }

    /** A fix while navigating: followed along the route, or reported as a yaw when far off it. */
    void fix(double lon, double lat, float speed) {
        if (guided == null || simulating) {
            return;
        }
        double[] match = guided.match(lon, lat);
        if (match[0] > YAW_METERS) {
            navi.onYawed();
        } else {
            advance(match[1], speed);
        }
    }

    /** Moves guidance to the point along the route and reports the way points passed, the arrival or the guide. */
    private void advance(double along, double speed) {
        Route route = guided;
        progress = along;
        while (passed < route.wayPoints.size() && route.wayPointAt(passed) <= along) {
            navi.onWayPoint(passed++);
        }
        if (along >= route.length() - ARRIVAL_METERS) {
            stop();
            navi.onTarget((float) Math.max(0, route.length() - along));
            return;
        }
        int i = route.segmentAt(along);
        LatLng here = route.position(along), end = route.points.get(i + 1);
        navi.onMatchChanged(1, i, here.longitude, here.latitude, route.heading(i), (float) speed);
        int remain = (int) (route.length() - along), minutes = (int) Math.ceil(remain / (modeSpeed() / 0.06));
        Calendar arrival = Calendar.getInstance();
        arrival.add(Calendar.MINUTE, minutes);
        navi.onGuideInfoChanged((int) (route.at[i + 1] - along), route.turn(i), QHNavi.getTurnIcon(route.guide(i), route.turn(i), 0),
                0, route.lights(i), 0, 0, 0, 0, route.road(i), "", route.road(i + 1), false, "", "", "", "", "", 0, new int[0],
                remain, minutes, arrival.get(Calendar.HOUR_OF_DAY), arrival.get(Calendar.MINUTE), 0, 0, new String[0],
                new int[0], new int[0], 0, (int) modeSpeed(), end.longitude, end.latitude);
    }
}
