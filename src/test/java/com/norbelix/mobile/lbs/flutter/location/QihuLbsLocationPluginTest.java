/*
 * Drives the location plugin's method channel end to end through a Host. It feeds the plugin
 * synthetic fixes and reads back what the plugin sent to Dart. Each test starts from a fresh Host
 * that has answered init with scene recognition requested, and closes it afterwards. Fixes go in
 * through fix, which turns a local clock time into epoch milliseconds. sent recovers the outgoing
 * calls from host.events, keeping only events on this channel with the given method and parsing
 * their arguments. Robolectric supplies the Android classes, including the toast shadow one test
 * reads.
 */
package com.norbelix.mobile.lbs.flutter.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norbelix.mobile.lbs.location.support.DebugLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import console.Host;

@RunWith(RobolectricTestRunner.class)
public class QihuLbsLocationPluginTest {
    /**
     * Channel name that every call in this class goes through, and part of the prefix that sent
     * matches on.
     */
    private static final String CHANNEL = "qmap_location_manager";
    private Host host;

    @Before
    public void start() throws Exception {
        // Logging starts off; toastDebugAndDestroy turns it on through the channel's setDebug and
        // then checks for the log line that follows.
        DebugLog.setEnabled(false);
        host = new Host(null);
        // Every test relies on this init having succeeded, so a failing init stops the test here
        // rather than in some later assertion.
        assertEquals("success true", call("init", "{\"apiKey\": \"key\", \"needSR\": true, \"privacy\": false}"));
    }

    @After
    public void stop() {
        host.close();
    }

    private String call(String method, String json) throws Exception {
        // The tests compare the reply's string form, such as "success null" or "error error ...",
        // so this returns that form instead of the raw value.
        return host.call(CHANNEL, method, Host.parse(json)).toString();
    }

    /**
     * Builds the full options object; only the coordinate type and the GPS flag vary.
     * optionsNeedEveryKeyAndAKnownCoordinateType shows that the plugin wants every key present.
     */
    private static String options(String coordinateType, boolean useGPS) {
        return "{\"options\": {\"coordinateType\": \"" + coordinateType + "\", \"needIndoor\": false, \"language\": \"zh\", "
                + "\"useGPS\": " + useGPS + ", \"interval\": 1000, \"minDistance\": 0, \"offlineEnabled\": true, "
                + "\"needsAddress\": true, \"useIP\": false}}";
    }

    /**
     * Accuracy is fixed at 10 and the two remaining float arguments are NaN. The time string is
     * read as a local date-time in the system default zone, so the epoch values follow the
     * machine's zone but the gaps between fixes do not.
     */
    private void fix(double latitude, double longitude, String time) {
        host.fix(latitude, longitude, 10, Float.NaN, Float.NaN,
                LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** The arguments of the calls the app made to Dart under this method name, oldest first. */
    private List<Map<?, ?>> sent(String method) throws Exception {
        List<Map<?, ?>> sent = new ArrayList<>();
        // Events to Dart look like "-> channel method args"; the trailing space stops a method
        // name from matching a longer name that only starts with it.
        String prefix = "-> " + CHANNEL + " " + method + " ";
        for (String event : host.events) {
            if (event.startsWith(prefix)) {
                sent.add((Map<?, ?>) Host.parse(event.substring(prefix.length())));
            }
        }
        return sent;
    }

    @Test
    public void updatesBringEachFixWithItsAddressOnceGivesOneAndRemoveStops() throws Exception {
        // Under continuous updates, each of the two fixes below produces its own
        // onLocationChanged, in order.
        assertEquals("success null", call("requestLocationUpdates", options("WGS84", true)));
        fix(31.2304, 121.4737, "2025-03-03T19:00");
        fix(30.5, 120.5, "2025-03-03T19:01");
        List<Map<?, ?>> locations = sent("onLocationChanged");
        Map<?, ?> loc = (Map<?, ?>) locations.get(0).get("loc");
        // The first fix is reported unchanged in WGS84 with provider gps and a full address down
        // to the area name.
        assertEquals(List.of(31.2304, 121.4737, "gps", "WGS84", "上海市", "黄浦区", "人民大道", "200号", "310101", "人民广场"),
                List.of(loc.get("latitude"), loc.get("longitude"), loc.get("provider"), loc.get("coordinateType"),
                        loc.get("city"), loc.get("district"), loc.get("street"), loc.get("streetNumber"),
                        loc.get("adminCode"), loc.get("aoi")));
        loc = (Map<?, ?>) locations.get(1).get("loc");
        assertEquals(30.5, loc.get("latitude"));
        // The second point gets no address: country is an empty string while city is absent.
        assertEquals("", loc.get("country"));
        assertEquals(null, loc.get("city"));

        assertEquals("success null", call("removeLocationUpdates", null));
        // After updates are removed, a one-shot GCJ02 request without GPS answers only the first
        // of the next two fixes. That brings the total to 3: two from before plus one.
        assertEquals("success null", call("requestOnceLocation", options("GCJ02", false)));
        fix(39.9087, 116.3975, "2025-03-03T19:02");
        fix(39.9088, 116.3976, "2025-03-03T19:03");
        locations = sent("onLocationChanged");
        assertEquals(3, locations.size());
        loc = (Map<?, ?>) locations.get(2).get("loc");
        assertEquals(List.of("network", "GCJ02", "天安门广场"), List.of(loc.get("provider"), loc.get("coordinateType"), loc.get("aoi")));
        // Under GCJ02 the latitude sent differs from the fix's 39.9087 by more than 0.0005, so the
        // coordinate is converted rather than echoed.
        assertTrue(Math.abs((Double) loc.get("latitude") - 39.9087) > 0.0005);
    }

    @Test
    public void locationOffIsAStatusChangeAndARequestWhileOffAnError() throws Exception {
        call("requestLocationUpdates", options("WGS84", true));
        // Turning location off while updates run sends a status change for gps with status 0.
        host.location(false);
        assertEquals(List.of(Map.of("provider", "gps", "status", 0)), sent("onStatusChanged"));
        // A request made while location is off is answered with onLocationError code 1 and no fix.
        // Turning location back on then sends gps with status 2.
        call("requestOnceLocation", options("WGS84", false));
        assertEquals(List.of(Map.of("code", 1)), sent("onLocationError"));
        host.location(true);
        assertTrue(sent("onStatusChanged").contains(Map.of("provider", "gps", "status", 2)));
    }

    @Test
    public void sceneRecognitionReportsActivitiesStepsAndPlacesFromTheFixes() throws Exception {
        call("requestSRUpdates", "{\"options\": {\"needActivity\": true, \"needPlace\": true, \"needSteps\": true, "
                + "\"needAlarm\": false, \"needForeground\": false, \"isDebug\": false}}");
        // Nine fixes span an evening, a night and a working day, alternating between a cluster
        // near 39.9965,116.47 and one near 39.9834,116.3066, with one point further north on the
        // way.
        fix(39.9965, 116.4701, "2025-03-02T22:00");
        fix(39.9966, 116.4702, "2025-03-02T22:10");
        fix(39.9965, 116.4700, "2025-03-03T07:30");
        fix(40.0030, 116.4701, "2025-03-03T07:40");
        fix(39.9834, 116.3066, "2025-03-03T08:10");
        fix(39.9835, 116.3067, "2025-03-03T08:20");
        fix(39.9834, 116.3066, "2025-03-03T18:00");
        fix(39.9965, 116.4701, "2025-03-03T18:30");
        fix(39.9965, 116.4701, "2025-03-03T18:40");
        List<Object> activities = new ArrayList<>();
        for (Map<?, ?> motion : sent("onActivityChanged")) {
            activities.add(((Map<?, ?>) motion.get("motion")).get("activityName"));
        }
        // The activities are compared in order and as a whole, so an extra or a missing change
        // fails the test.
        assertEquals(List.of("Still", "Walking", "Driving", "Still", "Driving", "Still"), activities);
        // Exactly one steps report, of 1031, comes out of the whole sequence.
        assertEquals(List.of(Map.of("steps", 1031)), sent("onStepsUpdate"));
        List<Object> places = new ArrayList<>();
        for (Map<?, ?> place : sent("onUserPlaceChanged")) {
            Map<?, ?> p = (Map<?, ?>) place.get("place");
            places.add(p.get("placeTypeName") + " " + p.get("status") + " " + ((Map<?, ?>) p.get("location")).get("aoi"));
        }
        // Each place first appears as Unknown with status 1 and then by its type with status 2.
        // The evening return reports Home with status 1.
        assertEquals(List.of("Unknown 1 望京花园", "Home 2 望京花园", "Unknown 1 中关村大厦", "Office 2 中关村大厦", "Home 1 望京花园"), places);

        call("requestFavoritePlaces", null);
        // The favourites list the office first and the home second.
        List<?> favorites = (List<?>) sent("onReceiveFavoritePlace").get(0).get("places");
        assertEquals("中关村大厦", ((Map<?, ?>) favorites.get(0)).get("name"));
        assertEquals("Office", ((Map<?, ?>) ((Map<?, ?>) favorites.get(0)).get("place")).get("placeTypeName"));
        assertEquals("望京花园", ((Map<?, ?>) favorites.get(1)).get("name"));

        call("removeSRUpdates", null);
        fix(39.9966, 116.4701, "2025-03-03T18:50");
        call("requestFavoritePlaces", null);
        // After removeSRUpdates, a further fix brings no new activity change, and
        // requestFavoritePlaces sends no second list.
        assertEquals(6, sent("onActivityChanged").size());
        assertEquals(1, sent("onReceiveFavoritePlace").size());
    }

    @Test
    public void sceneRecognitionCallsAnswerDart() throws Exception {
        // Each scene recognition call answers null at once; its results come back as separate
        // calls to Dart, as the previous test reads them.
        assertEquals("success null", call("requestSRUpdates", "{\"options\": {\"needActivity\": true, \"needPlace\": true, "
                + "\"needSteps\": true, \"needAlarm\": false, \"needForeground\": false, \"isDebug\": false}}"));
        assertEquals("success null", call("requestFavoritePlaces", null));
        assertEquals("success null", call("requestUserProfile", null));
        assertEquals("success null", call("removeSRUpdates", null));
    }

    @Test
    public void toastDebugAndDestroy() throws Exception {
        assertEquals("success null", call("showToast", "{\"msg\": \"hi\"}"));
        // ShadowToast records the text of the last toast shown, so the toast can be checked
        // without a screen.
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        call("requestLocationUpdates", options("WGS84", true));
        assertEquals("success null", call("setDebug", "{\"debug\": true}"));
        fix(31.2304, 121.4737, "2025-03-03T19:00");
        // With debug on, each fix is logged under the QHLocation tag with its coordinates and its
        // address.
        assertTrue(host.events.contains("log I/QHLocation: location 31.2304,121.4737 上海市黄浦区人民大道200号"));
        assertEquals("success null", call("destroy", null));
        fix(31.2305, 121.4738, "2025-03-03T19:01");
        // After destroy the next fix sends nothing, so only the first fix's onLocationChanged is
        // seen.
        assertEquals(1, sent("onLocationChanged").size());
    }

    @Test
    public void optionsNeedEveryKeyAndAKnownCoordinateType() throws Exception {
        // An unknown coordinate type is refused as an error naming the type, and an empty options
        // map is refused as an error too.
        assertEquals("error error unknow coorType:BD09", call("requestLocationUpdates", options("BD09", true)));
        assertTrue(call("requestSRUpdates", "{\"options\": {}}").startsWith("error error"));
    }
}
