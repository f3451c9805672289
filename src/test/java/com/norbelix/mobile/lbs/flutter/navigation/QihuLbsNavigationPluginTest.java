/*
 * Plans, simulates and follows routes through the navigation plugin's channels, driven by a Host.
 * start makes a fresh SDK and creates navigation instance 1, whose calls then go to the channel
 * with the _1 suffix. It also places the origin at 39.90,116.40. plan adds one way point and a
 * destination so that routes run north and then east. The helpers toDart, sent and last read back
 * from host.events the calls the plugin made to Dart. The last two tests check transit search,
 * including cancellation, and the parcel form of a transit route.
 */
package com.norbelix.mobile.lbs.flutter.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteErrorCode;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import console.Host;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class QihuLbsNavigationPluginTest {
    /**
     * Per-instance channel of the navigation made with id 1 in start; creating and destroying
     * instances goes through qihu_lbs_navigation instead.
     */
    private static final String CHANNEL = "qihu_lbs_navigation_1";
    private Host host;

    @Before
    public void start() throws Exception {
        // Ends any SDK state that a previous test left in the process, before the manager init
        // below.
        QHAppFactory.done();
        host = new Host(null);
        host.call("qihu_lbs_manager", "init", Host.parse("{\"apiKey\": \"key\"}"));
        assertEquals("success null", call("qihu_lbs_navigation", "createNavigation", "{\"id\": 1}"));
        // Origin without a marker; every route planned in these tests starts from this point.
        navigation("setOrigin", "{\"pos\": [39.90, 116.40], \"isMarker\": false}");
    }

    @After
    public void stop() {
        host.close();
    }

    private String call(String channel, String method, String json) throws Exception {
        return host.call(channel, method, Host.parse(json)).toString();
    }

    private String navigation(String method, String json) throws Exception {
        return call(CHANNEL, method, json);
    }

    /** Plans north 1113 m to a way point, then east 1708 m to the destination. */
    private void plan(int routes) throws Exception {
        // Each point shares a latitude or a longitude with its neighbour, so each leg is straight.
        // planRoute only starts the plan, and its answer arrives as onRoutePlanSuccess.
        navigation("setDestination", "{\"pos\": [39.91, 116.42], \"isMarker\": true}");
        navigation("setWayPoints", "{\"wayPoints\": [[39.91, 116.40]]}");
        navigation("setRouteNum", "{\"num\": " + routes + "}");
        navigation("planRoute", null);
    }

    /** The methods of the calls to Dart on the channel, in order. */
    private List<String> toDart() {
        List<String> methods = new ArrayList<>();
        for (String event : host.events) {
            if (event.startsWith("-> " + CHANNEL + " ")) {
                // Splitting on spaces gives "->", then the channel, then the method at index 2.
                methods.add(event.split(" ")[2]);
            }
        }
        return methods;
    }

    /** The arguments of the calls to Dart on the channel with this method, in order. */
    private List<Map<?, ?>> sent(String method) throws Exception {
        List<Map<?, ?>> sent = new ArrayList<>();
        for (String event : host.events) {
            // The limit of 4 keeps the JSON arguments whole even when they contain spaces.
            String[] parts = event.split(" ", 4);
            if (parts.length == 4 && parts[0].equals("->") && parts[1].equals(CHANNEL) && parts[2].equals(method)) {
                sent.add((Map<?, ?>) Host.parse(parts[3]));
            }
        }
        return sent;
    }

    private Map<?, ?> last(String method) throws Exception {
        List<Map<?, ?>> sent = sent(method);
        // Throws IndexOutOfBoundsException when the method was never sent, which fails the test.
        return sent.get(sent.size() - 1);
    }

    private String fix(double lat, double lng, Object time) throws Exception {
        // time is an Object so that a test can pass either 0 or a long; it is pasted into the JSON
        // as is.
        return navigation("updateLocation", "{\"status\": 1, \"location\": {\"latitude\": " + lat + ", \"longitude\": " + lng
                + ", \"bearing\": 0, \"speed\": 10, \"altitude\": 40, \"accuracy\": 5, \"time\": " + time + "}}");
    }

    @Test
    public void planRouteAnswersRoutesThroughThePointsGiven() throws Exception {
        assertEquals("success null", navigation("planRoute", null));
        // With no destination set, planning fails with ERROR_INVALID_END, while the call itself
        // still answers null.
        assertEquals(QHRouteErrorCode.ERROR_INVALID_END, last("onRoutePlanFail").get("errorCode"));
        assertEquals("success null", navigation("setAvoidFee", "{\"isAvoidFee\": true}"));
        assertEquals("success true", navigation("isAvoidFee", null));

        plan(3);
        List<?> routes = (List<?>) last("onRoutePlanSuccess").get("routes");
        assertEquals(3, routes.size());
        // The first route is 2820 m, close to the 1113 m plus 1708 m of the two legs.
        assertEquals(Arrays.asList(2820, 253), Arrays.asList(((Map<?, ?>) routes.get(0)).get("distance"),
                ((Map<?, ?>) routes.get(0)).get("time")));
        // The second alternative is longer, at 3039 m.
        assertEquals(3039, ((Map<?, ?>) routes.get(1)).get("distance"));
        // The bound takes in the alternatives, which bend north of the way to the destination.
        Map<?, ?> bound = (Map<?, ?>) host.call(CHANNEL, "getRouteBound", null).value;
        // leftBottom is the origin itself, the south-west corner of both legs.
        assertEquals(Arrays.asList(39.9, 116.4), bound.get("leftBottom"));
        assertEquals(39.914, (Double) ((List<?>) bound.get("rightTop")).get(0), 1e-9);
        // The reply's value is read rather than its string form so that the segment maps can be
        // inspected.
        List<?> segments = (List<?>) host.call(CHANNEL, "getRouteSegList", null).value;
        Map<?, ?> first = (Map<?, ?>) segments.get(0), second = (Map<?, ?>) segments.get(1);
        // The first segment ends at the way point after 1113 m, where the route turns right onto
        // the next road.
        assertEquals(Arrays.asList(1113, QHNavi.kRightTurn, QHNavi.kGuideWaypoint, "路段1", "路段2"), Arrays.asList(first.get("distance"),
                first.get("turnType"), first.get("guideType"), first.get("curRoadName"), first.get("nextRoadName")));
        // The second segment's shape runs from the way point east to the destination.
        assertEquals(Arrays.asList(Arrays.asList(39.91, 116.4), Arrays.asList(39.91, 116.42)), second.get("shapes"));
        assertEquals(QHNavi.kGuideDestination, second.get("guideType"));
        // Route 0 has 2 traffic lights; after activating index 2 and then switching, the count
        // read is 1.
        assertEquals("success 2", navigation("getTrafficLightNum", null));
        assertEquals("success null", navigation("activeRoute", "{\"index\": 2}"));
        assertEquals("success null", navigation("switchActiveRoute", null));
        assertEquals("success 1", navigation("getTrafficLightNum", null));
    }

    @Test
    public void simulationRunsAlongTheRouteToTheDestination() throws Exception {
        plan(1);
        assertEquals("success null", navigation("setSimulationSpeed", "{\"speed\": 720}"));
        assertEquals("success null", navigation("startSimulation", null));
        // By the time startSimulation has answered, the recorded calls already run through to
        // onArrivedDest.
        List<String> calls = toDart();
        assertEquals("onArrivedDest", calls.get(calls.size() - 1));
        assertTrue(calls.indexOf("onWayPoint") > calls.indexOf("onGuideInfoChanged"));
        assertTrue(calls.lastIndexOf("onNaviLocationChanged") > calls.indexOf("onWayPoint"));
        // 200 m a step: the first guide is 200 m on, 913 m before the right turn at the way point.
        Map<?, ?> guide = (Map<?, ?>) sent("onGuideInfoChanged").get(0).get("guideInfo");
        assertEquals(913, guide.get("crossDist"));
        assertEquals(QHNavi.kRightTurn, guide.get("turnType"));
        assertEquals(QHNavi.kIconWaypoint, guide.get("guideType"));
        // targetDist 2620 is the 2820 m route less the first 200 m step.
        assertEquals(2620, guide.get("targetDist"));
        assertEquals("success null", navigation("stopSimulation", null));
    }

    @Test
    public void navigationFollowsTheFixesGiven() throws Exception {
        plan(1);
        assertEquals("success null", navigation("startNavigation", null));
        // 39.905 is halfway up the first leg, on the route line.
        assertEquals("success null", fix(39.905, 116.4001, 0));
        Map<?, ?> location = (Map<?, ?>) last("onNaviLocationChanged").get("location");
        assertEquals(Arrays.asList(0, 39.905, 116.4), Arrays.asList(location.get("matchedSeg"), location.get("latitude"),
                Math.round((Double) location.get("longitude") * 1e6) / 1e6));
        // crossDist 556 is half of the 1113 m first leg, rounded down.
        assertEquals(556, ((Map<?, ?>) last("onGuideInfoChanged").get("guideInfo")).get("crossDist"));
        // Longitude 116.41 at latitude 39.905 lies off both legs, so the plugin's last call
        // reports a yaw.
        fix(39.905, 116.41, 1700000000000L);
        assertEquals("onYawed", toDart().get(toDart().size() - 1));
        fix(39.91, 116.41, 1700000001000L);
        // Reaching the way point sends onWayPoint with index 0, the first way point.
        assertEquals(0, last("onWayPoint").get("index"));
        fix(39.91, 116.42, 1700000002000L);
        assertEquals("onArrivedDest", toDart().get(toDart().size() - 1));

        assertEquals("success null", navigation("stopNavigation", null));
        assertEquals("success null", navigation("clearRoute", null));
        // After clearRoute the segment list is empty.
        assertEquals("success []", navigation("getRouteSegList", null));
        assertEquals("success null", call("qihu_lbs_navigation", "destroyNavigation", "{\"id\": 1}"));
        // destroyNavigation removes the instance's channel handler, so calls on that channel find
        // no plugin.
        assertTrue(navigation("planRoute", null).startsWith("error MissingPluginException"));
    }

    @Test
    public void transitSearchAnswersAWalkRideWalkPlan() throws Exception {
        navigation("setDestination", "{\"pos\": [39.91, 116.42], \"isMarker\": true}");
        assertEquals("success null", navigation("calculateTransitRoute", null));
        Map<?, ?> answer = last("onTransitRouteResult");
        // errorCode 0 together with a route list is the success answer.
        assertEquals(0, answer.get("errorCode"));
        Map<?, ?> route = (Map<?, ?>) ((List<?>) ((Map<?, ?>) answer.get("result")).get("routeList")).get(0);
        // The straight line is 2039 m: a tenth walked at each end, the rest (1631 m) by bus with one stop between.
        assertEquals(2039, Math.round((Double) route.get("distance")));
        // The double distances are rounded before comparing; 408 m is a tenth of 2039 at each end,
        // 204 plus 204.
        assertEquals(408, Math.round((Double) route.get("walkDistance")));
        assertEquals(1, route.get("wayStations"));
        List<?> segments = (List<?>) route.get("segmentList");
        Map<?, ?> bus = (Map<?, ?>) ((List<?>) ((Map<?, ?>) segments.get(0)).get("transitList")).get(0);
        assertEquals("上车站", ((Map<?, ?>) bus.get("departureStation")).get("stationName"));
        // travelTime times 1000 equals endTime minus startTime within 1, so the two times differ
        // by the travel time scaled by 1000.
        assertEquals(Math.round((Double) bus.get("travelTime") * 1000),
                (long) bus.get("endTime") - (long) bus.get("startTime"), 1);

        // Cleared so that toDart below sees only what follows these two calls.
        host.events.clear();
        List<Object> replies = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) { replies.add(value); }
            public void error(String code, String message, Object details) { replies.add(code); }
            public void notImplemented() { replies.add("notImplemented"); }
        };
        // Delivered straight through the Dart executor, so each reply is captured before host.idle
        // runs the pending work.
        host.engine().getDartExecutor().deliver(CHANNEL, new MethodCall("calculateTransitRoute", null), result);
        host.engine().getDartExecutor().deliver(CHANNEL, new MethodCall("cancelTransitRoutePlan", null), result);
        // Both calls answer null at once; a transit result would come later as a separate call.
        assertEquals(Arrays.asList(null, null), replies);
        host.idle();
        // After idle no onTransitRouteResult arrives, so the cancel stopped the search started
        // just before it.
        assertFalse(toDart().contains("onTransitRouteResult"));
    }

    @Test
    public void aTransitRouteKeepsItsEndsThroughAParcel() {
        QHTransitRoute route = new QHTransitRoute();
        route.setStart(new LatLng(39.9, 116.4));
        route.setEnd(new LatLng(39.91, 116.42));
        route.setDistance(2039);
        Parcel parcel = Parcel.obtain();
        route.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0 for createFromParcel to read
        // from the start.
        parcel.setDataPosition(0);
        QHTransitRoute copy = QHTransitRoute.CREATOR.createFromParcel(parcel);
        // The distance is a float, hence 2039f; both ends survive the round trip.
        assertEquals(Arrays.asList(39.91, 116.42, 2039f), Arrays.asList(copy.getEnd().latitude, copy.getEnd().longitude,
                copy.getDistance()));
        assertEquals(116.4, copy.getStart().longitude, 0);
    }
}
