/*
 * Connects one Flutter navigation view to a QHNavi engine and a QHTransitRouteSearch over a
 * MethodChannel named after the view id. Calls from Dart are looked up by method name in the
 * processors map, which setProcessors fills in the constructor. Each handler reads its arguments,
 * forwards them to the engine and replies on the Result. Engine results come back later through
 * the three inner listener classes, which turn them into maps with Convert and push them to Dart
 * with invokeMethod on the same channel. setOrigin and setDestination also keep the points,
 * because calculateTransitRoute reuses them and does not search until both are set.
 */
package com.norbelix.mobile.lbs.flutter.navigation;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance creates its own engine, transit search and listeners in field initializers, so
 * views with different ids do not share route state.
 */
public class NavigationController implements MethodChannel.MethodCallHandler {
    private static final String TAG = "NavigationController";

    private int id;
    private MethodChannel methodChannel;
    /**
     * Last points received from Dart, kept for calculateTransitRoute, which takes no point
     * arguments; both stay null until setOrigin or setDestination has run.
     */
    private LatLng origin;
    private LatLng destination;

    /**
     * Maps exact Dart method names to handlers; filled once by setProcessors and read by
     * onMethodCall.
     */
    private Map<String, MethodHandler> processors = new HashMap<>();
    private QHNavi navi = new QHNavi();
    /**
     * Both listeners are registered on navi in the constructor, and their callbacks send engine
     * events back over methodChannel.
     */
    private RoutingListener routingListener = new RoutingListener();
    private NaviListener naviListener = new NaviListener();

    private QHTransitRouteSearch transitSearch = new QHTransitRouteSearch();
    /**
     * Registered on transitSearch in the constructor; receives the asynchronous result of
     * calculateTransitRoute.
     */
    private TransitRouteListener transitRouteListener = new TransitRouteListener();

    public NavigationController(int viewId, BinaryMessenger messenger) {
        this.id = viewId;
        // The channel name carries the view id, so each Dart view talks to its own controller; for
        // example, view 7 uses "qihu_lbs_navigation_7".
        methodChannel = new MethodChannel(messenger, "qihu_lbs_navigation_" + viewId);
        methodChannel.setMethodCallHandler(this);
        setProcessors();
        if (navi != null) {
            // The listeners are attached right after create, so routing and guidance callbacks
            // from this engine reach the channel.
            navi.create(3, new AudioPlayerForApp());
            navi.setRoutingListener(routingListener);
            navi.setNaviListener(naviListener);
        }
        if (transitSearch != null) {
            transitSearch.setListener(transitRouteListener);
        }
    }

    /**
     * Reads the route index from "index". The (int) cast unboxes an Integer, so a missing argument
     * throws NullPointerException before the engine is reached. The call is acknowledged even when
     * no engine call is made.
     */
    private void activeRoute(MethodCall methodCall, MethodChannel.Result result) {
        int id = (int) methodCall.argument("index");
        if (navi != null) {
            navi.activeRoute(id);
        }
        result.success(null);
    }

    /**
     * Plans a transit route from the cached origin to the cached destination with the less-time
     * policy, departing at the current time. The reply only acknowledges the request; the routes
     * arrive later through TransitRouteListener. If either point is still unset, it replies
     * success without searching.
     */
    private void calculateTransitRoute(MethodCall methodCall, MethodChannel.Result result) {
        if (origin == null || destination == null || transitSearch == null) {
            result.success(null);
            return;
        }
        Date now = new Date();
        transitSearch.calculateTransitRoute(origin, destination, QHTransitRouteSearch.kTransitPolicyLessTime, now);
        result.success(null);
    }

    private void cancelTransitRoutePlan(MethodCall methodCall, MethodChannel.Result result) {
        if (transitSearch != null) {
            transitSearch.cancelTransitRoutePlan();
        }
        result.success(null);
    }

    private void clearRoute(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            navi.clearRoute();
        }
        result.success(null);
    }

    /**
     * Replies with the engine's current route bounds in the form produced by
     * Convert.routeBoundsToJson.
     */
    private void getRouteBound(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            result.success(Convert.routeBoundsToJson(navi.getRouteBound()));
        }
    }

    /**
     * Like getRouteBound, but for the route chosen by the "index" argument.
     */
    private void getRouteBoundByIndex(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            int index = (int) methodCall.argument("index");
            result.success(Convert.routeBoundsToJson(navi.getRouteBound(index)));
        }
    }

    /**
     * Converts each segment of the current route in list order. When the engine returns no list,
     * the reply is an error whose code is the string "segment list is null".
     */
    private void getRouteSegList(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null && navi.getRouteSegList() != null) {
            List<Object> segmentList = new ArrayList<>();
            for (QHRouteSegment segment: navi.getRouteSegList()) {
                segmentList.add(Convert.routeSegmentToJson(segment));
            }
            result.success(segmentList);
            return;
        }
        result.error("segment list is null", null, null);
    }

    private void getTrafficLightNum(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            result.success(navi.getTrafficLightNum());
        }
    }

    /**
     * The isAvoid handlers report the engine's current option, which setAvoidFee, setAvoidHighway
     * and setAvoidJam change.
     */
    private void isAvoidFee(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            result.success(navi.isAvoidFee());
        }
    }

    private void isAvoidHighway(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            result.success(navi.isAvoidHighway());
        }
    }

    private void isAvoidJam(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            result.success(navi.isAvoidJam());
        }
    }

    /**
     * The reply only acknowledges the request; planned routes or a failure arrive later through
     * RoutingListener.onRoutePlanSuccess or onRoutePlanFail.
     */
    private void planRoute(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            navi.planRoute();
        } else {
            return;
        }
        result.success(null);
    }


    /**
     * The argument key matches the option name. The boolean cast unboxes, so a missing key throws
     * before the engine setting changes.
     */
    private void setAvoidFee(MethodCall methodCall, MethodChannel.Result result) {
        boolean isAvoidFee = (boolean) methodCall.argument("isAvoidFee");
        if (navi != null) {
            navi.setAvoidFee(isAvoidFee);
        } else {
            return;
        }
        result.success(null);
    }

    private void setAvoidHighway(MethodCall methodCall, MethodChannel.Result result) {
        boolean isAvoidHighway = (boolean) methodCall.argument("isAvoidHighway");
        if (navi != null) {
            navi.setAvoidHighway(isAvoidHighway);
        } else {
            return;
        }
        result.success(null);
    }

    private void setAvoidJam(MethodCall methodCall, MethodChannel.Result result) {
        boolean isAvoidJam = (boolean) methodCall.argument("isAvoidJam");
        if (navi != null) {
            navi.setAvoidJam(isAvoidJam);
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Stores the converted point before forwarding it, so a later calculateTransitRoute uses the
     * same destination the engine was given; isMarker is passed on unchanged.
     */
    private void setDestination(MethodCall methodCall, MethodChannel.Result result) {
        destination = Convert.toLatLng(methodCall.argument("pos"));
        boolean isMarker = (boolean) methodCall.argument("isMarker");
        if (navi != null) {
            navi.setDestination(destination, isMarker);
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Mirrors setDestination: the point is kept in origin for calculateTransitRoute and also
     * passed to the engine.
     */
    private void setOrigin(MethodCall methodCall, MethodChannel.Result result) {
        origin = Convert.toLatLng(methodCall.argument("pos"));
        boolean isMarker = (boolean) methodCall.argument("isMarker");
        if (navi != null) {
            navi.setOrigin(origin, isMarker);
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Registers one adapter per supported Dart method. The key is the exact name Dart must send,
     * and any name not put here gets notImplemented from onMethodCall.
     */
    private void setProcessors() {
        // Goes through the private destroy overload, which releases the engine and also
        // acknowledges the call.
        processors.put("destroy", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                destroy(methodCall, result);
            }
        });
        processors.put("setOrigin", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setOrigin(methodCall, result);
            }
        });
        processors.put("setDestination", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setDestination(methodCall, result);
            }
        });
        processors.put("setWayPoints", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setWayPoints(methodCall, result);
            }
        });
        processors.put("setTravelMode", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setTravelMode(methodCall, result);
            }
        });
        processors.put("setRouteNum", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setRouteNum(methodCall, result);
            }
        });
        processors.put("setAvoidJam", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setAvoidJam(methodCall, result);
            }
        });
        processors.put("isAvoidJam", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                isAvoidJam(methodCall, result);
            }
        });
        processors.put("setAvoidHighway", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setAvoidHighway(methodCall, result);
            }
        });
        processors.put("isAvoidHighway", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                isAvoidHighway(methodCall, result);
            }
        });
        processors.put("setAvoidFee", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setAvoidFee(methodCall, result);
            }
        });
        processors.put("isAvoidFee", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                isAvoidFee(methodCall, result);
            }
        });
        processors.put("planRoute", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                planRoute(methodCall, result);
            }
        });
        processors.put("clearRoute", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                clearRoute(methodCall, result);
            }
        });
        processors.put("activeRoute", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                activeRoute(methodCall, result);
            }
        });
        processors.put("switchActiveRoute", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                switchActiveRoute(methodCall, result);
            }
        });
        processors.put("getTrafficLightNum", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                getTrafficLightNum(methodCall, result);
            }
        });
        processors.put("getRouteBound", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                getRouteBound(methodCall, result);
            }
        });
        processors.put("getRouteBoundByIndex", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                getRouteBoundByIndex(methodCall, result);
            }
        });
        processors.put("getRouteSegList", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                getRouteSegList(methodCall, result);
            }
        });
        processors.put("startSimulation", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                startSimulation(methodCall, result);
            }
        });
        processors.put("stopSimulation", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                stopSimulation(methodCall, result);
            }
        });
        processors.put("setSimulationSpeed", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                setSimulationSpeed(methodCall, result);
            }
        });
        processors.put("startNavigation", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                startNavigation(methodCall, result);
            }
        });
        processors.put("stopNavigation", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                stopNavigation(methodCall, result);
            }
        });
        processors.put("calculateTransitRoute", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                calculateTransitRoute(methodCall, result);
            }
        });
        processors.put("cancelTransitRoutePlan", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                cancelTransitRoutePlan(methodCall, result);
            }
        });
        // Lets Dart feed positions to the engine; see updateLocation.
        processors.put("updateLocation", new MethodHandler() {
            @Override
            public void handle(MethodCall methodCall, MethodChannel.Result result) {
                updateLocation(methodCall, result);
            }
        });
    }

    private void setRouteNum(MethodCall methodCall, MethodChannel.Result result) {
        int routeNum = (int) methodCall.argument("num");
        if (navi != null) {
            navi.setRouteNum(routeNum);
        } else {
            return;
        }
        result.success(null);
    }

    private void setSimulationSpeed(MethodCall methodCall, MethodChannel.Result result) {
        int speed = (int) methodCall.argument("speed");
        if (navi != null) {
            navi.setSimulationSpeed(speed);
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * The travel mode int from Dart is passed to the engine unchanged; its meaning is defined by
     * QHNavi.
     */
    private void setTravelMode(MethodCall methodCall, MethodChannel.Result result) {
        int travelMode = (int) methodCall.argument("travelMode");
        if (navi != null) {
            navi.setTravelMode(travelMode);
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Converts every entry of "wayPoints" in order, so the engine gets the via points in the order
     * Dart sent them. An empty list yields an empty ArrayList. A missing list throws in the loop
     * before the engine is touched.
     */
    private void setWayPoints(MethodCall methodCall, MethodChannel.Result result) {
        List<Object> args = (List) methodCall.argument("wayPoints");
        ArrayList<LatLng> wayPoints = new ArrayList<>();
        for (Object object: args) {
            LatLng latLng = Convert.toLatLng(object);
            wayPoints.add(latLng);
        }
        if (navi != null) {
            navi.setWayPoints(wayPoints);
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Once navigation starts, guidance events reach Dart through NaviListener.
     */
    private void startNavigation(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            navi.startNavigation();
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Simulated driving reports through the same NaviListener callbacks; setSimulationSpeed
     * forwards the "speed" int unchanged.
     */
    private void startSimulation(MethodCall methodCall, MethodChannel.Result result) {
        if (navi == null) {
            return;
        }
        navi.startSimulation();
        result.success(null);
    }

    private void stopNavigation(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            navi.stopNavigation();
        } else {
            return;
        }
        result.success(null);
    }

    private void stopSimulation(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            navi.stopSimulation();
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Takes no arguments; the engine picks which route becomes active.
     */
    private void switchActiveRoute(MethodCall methodCall, MethodChannel.Result result) {
        if (navi != null) {
            navi.switchActiveRoute();
        }
        result.success(null);
    }

    /**
     * Sends a position from Dart to the engine together with the "status" int. Convert.toLocation
     * builds the android Location from the "location" map.
     */
    private void updateLocation(MethodCall methodCall, MethodChannel.Result result) {
        int status = (int) methodCall.argument("status");
        Location loc = Convert.toLocation(methodCall.argument("location"));
        if (navi != null) {
            navi.updateLocation(status, loc);
        } else {
            return;
        }
        result.success(null);
    }

    /**
     * Releases the engine and detaches this controller from its channel. Reached both from the
     * Dart "destroy" method and from NavigationManager.destroyNavigation.
     */
    public void destroy() {
        if (navi != null) {
            navi.release();
            methodChannel.setMethodCallHandler(null);
        }
    }

    /**
     * Dispatches on the exact method name. Unknown names get notImplemented, which the Dart side
     * receives as a MissingPluginException.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (processors.containsKey(methodCall.method)) {
            MethodHandler handler = processors.get(methodCall.method);
            handler.handle(methodCall, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Dart-facing form of destroy that also completes the pending call.
     */
    private void destroy(MethodCall methodCall, MethodChannel.Result result) {
        destroy();
        result.success(null);
    }

    /**
     * Sends each transit search result to Dart as a two-entry map, with the search's int code next
     * to the converted result under "errorCode".
     */
    class TransitRouteListener implements QHTransitRouteSearch.OnTransitRouteListener {
        @Override
        public void onTransitRouteResult(QHTransitRouteResult qhTransitRouteResult, int i) {
            Map<String, Object> args = new HashMap<>(2);
            args.put("result", Convert.transitResultToJson(qhTransitRouteResult));
            args.put("errorCode", i);
            methodChannel.invokeMethod("onTransitRouteResult", args);
        }
    }


    /**
     * Forwards routing events to Dart under the same method names as the callbacks.
     */
    class RoutingListener implements IQRoutingListener {
        @Override
        public void onRoutePlanFail(int i, int i1) {
            final Map<String, Object> args = new HashMap<>(2);
            args.put("type", i);
            args.put("errorCode", i1);
            methodChannel.invokeMethod("onRoutePlanFail", args);
        }

        @Override
        public void onRoutePlanSuccess(long l, int i, QHRouteInfo[] qhRouteInfos) {
            // The routes are converted in array order. A null or empty array still puts an empty
            // list under "routes", so Dart always gets a list there.
            final Map<String, Object> args = new HashMap<>(3);
            args.put("sender", l);
            args.put("type", i);
            List<Object> routes = new ArrayList<>();
            if (qhRouteInfos != null && qhRouteInfos.length > 0) {
                for (QHRouteInfo routeInfo: qhRouteInfos) {
                    routes.add(Convert.routeInfoToJson(routeInfo));
                }
            }
            args.put("routes", routes);
            methodChannel.invokeMethod("onRoutePlanSuccess", args);
        }

        @Override
        public void onTrafficUpdated() {
            methodChannel.invokeMethod("onTrafficUpdated", null);
        }
    }

    /**
     * Each callback wraps its values in a small map and invokes the Dart method of the same name
     * on this view's channel.
     */
    class NaviListener implements IQNaviListener {
        @Override
        public void onArrivedDest(float v) {
            Map<String, Object> args = new HashMap<>(1);
            args.put("angle", v);
            methodChannel.invokeMethod("onArrivedDest", args);
        }

        @Override
        public void onAvoidJamAuto(int i) {
            Map<String, Object> args = new HashMap<>(1);
            args.put("time", i);
            methodChannel.invokeMethod("onAvoidJamAuto", args);
        }

        @Override
        public void onGuideInfoChanged(QHGuideInfo qhGuideInfo) {
            Map<String, Object> args = new HashMap<>(1);
            args.put("guideInfo", Convert.guideInfoToJson(qhGuideInfo));
            methodChannel.invokeMethod("onGuideInfoChanged", args);
        }

        @Override
        public void onNaviLocationChanged(QHNaviLocation qhNaviLocation) {
            Map<String, Object> args = new HashMap<>(1);
            args.put("location", Convert.naviLocationToJson(qhNaviLocation));
            methodChannel.invokeMethod("onNaviLocationChanged", args);
        }

        @Override
        public void onOptionalRouteYawed(String s) {
            Map<String, Object> args = new HashMap<>(1);
            args.put("routeId", s);
            methodChannel.invokeMethod("onOptionalRouteYawed", args);
        }

        /**
         * Flutter channel calls must run on the platform (main) thread, so this callback posts
         * invokeMethod to the main looper instead of calling it directly. It returns true at once,
         * before Dart has received the text. The third parameter is sent under the key "duration".
         */
        @Override
        public boolean onPlayText(String text, int type, int ttsPlayState) {
            Map<String, Object> args = new HashMap<>(3);
            args.put("text", text);
            args.put("type", type);
            args.put("duration", ttsPlayState);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                methodChannel.invokeMethod("onPlayText", args);
                }
            });
            return true;
        }

        /**
         * The six values are mapped to keys only by position: the four ints become distance,
         * averSpeed, speedLimit and sugSpeed, and the two doubles become longitude and then
         * latitude.
         */
        @Override
        public void onRangeSpeedLimit(int i, int i1, int i2, int i3, double v, double v1) {
            Map<String, Object> args = new HashMap<>(6);
            args.put("distance", i);
            args.put("averSpeed", i1);
            args.put("speedLimit", i2);
            args.put("sugSpeed", i3);
            args.put("longitude", v);
            args.put("latitude", v1);
            methodChannel.invokeMethod("onRangeSpeedLimit", args);
        }

        @Override
        public void onSwitchOptionalRoute(String s) {
            Map<String, Object> args = new HashMap<>(1);
            args.put("routeId", s);
            methodChannel.invokeMethod("onSwitchOptionalRoute", args);
        }

        @Override
        public void onWayPoint(int i) {
            Map<String, Object> args = new HashMap<>(1);
            args.put("index", i);
            methodChannel.invokeMethod("onWayPoint", args);
        }

        @Override
        public void onYawed() {
            methodChannel.invokeMethod("onYawed", null);
        }
    }

    /**
     * Adapter type stored in processors; setProcessors creates one anonymous instance per Dart
     * method name.
     */
    public interface MethodHandler {
        void handle(MethodCall methodCall, MethodChannel.Result result);
    }
}
