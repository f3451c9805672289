/*
 * Tests the map plugin through the host. openMap initialises the manager with a key, then creates
 * platform view 1, whose own numbered channel carries every later call and the events sent back.
 * Replies are read through Host.Reply, as text or as value. Events are matched against
 * host.events, whose entries begin with "-> " and the channel name. Screen points and lat/lng
 * pairs travel as lists, so tests convert between them with the map's projection and tap at
 * computed positions.
 */
package com.norbelix.mobile.lbs.flutter.basemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import console.Host;

@RunWith(RobolectricTestRunner.class)
public class QihuLbsBasemapPluginTest {
    /**
     * A shared JSON fragment for marker calls. The path must resolve, because an unknown icon file
     * is answered with -5.
     */
    private static final String ICON = "\"icon\": \"resources/images/find_empty_img.png\"";
    private Host host;
    private View map;

    @Before
    public void start() throws Exception {
        QHAppFactory.done();
        host = new Host(null);
    }

    @After
    public void stop() {
        host.close();
    }

    private void openMap(String options) throws Exception {
        // The manager init with an apiKey must come before the view; without it, creating the view
        // throws, as the last test shows.
        host.call("qihu_lbs_manager", "init", Host.parse("{\"apiKey\": \"key\"}"));
        // options is spliced in before CameraPosition, so callers pass entries ending in a comma
        // and space, or an empty string. The camera opens on 31.23, 121.47 at zoom 14.
        map = host.view("qihu_lbs_basemap", 1, Host.parse("{\"useTextureView\": true, " + options
                + "\"CameraPosition\": {\"targetLat\": 31.23, \"targetLng\": 121.47, \"zoom\": 14}}"));
    }

    private Host.Reply call(String method, String json) throws Exception {
        return host.call("qihu_lbs_qmaps_1", method, Host.parse(json));
    }

    private List<?> point(String method, String json) throws Exception {
        // Screen points come back as [x, y] in view pixels, and lat/lng as [lat, lng].
        return (List<?>) call(method, json).value;
    }

    /** Taps the map at a point of its own, for ms milliseconds. */
    private void tap(List<?> at, long ms) {
        int[] origin = new int[2];
        map.getLocationInWindow(origin);
        // Adds the view's window origin to turn a view-relative point into window coordinates.
        float x = origin[0] + ((Number) at.get(0)).floatValue(), y = origin[1] + ((Number) at.get(1)).floatValue();
        // The start and end points are the same, so this is a press lasting ms milliseconds with
        // no movement.
        host.touch(x, y, ms, x, y);
    }

    private String lastEvent() {
        return host.events.get(host.events.size() - 1);
    }

    @Test
    public void mapOpensItsChannelMovesAndProjects() throws Exception {
        openMap("");
        assertTrue(host.events.contains("-> qihu_lbs_qmaps_1 onMapLoaded null"));
        // moveTo with time 0 replies with an empty string and fires camera change, then camera
        // change finish.
        assertEquals("", call("MapBridge#moveTo", "{\"latLng\": [39.9, 116.4], \"time\": 0}").toString());
        assertEquals("-> qihu_lbs_qmaps_1 onCameraChange null", host.events.get(host.events.size() - 2));
        assertEquals("-> qihu_lbs_qmaps_1 onCameraChangeFinish {\"animationType\":102}", lastEvent());
        List<?> center = point("MapBridge#toScreenLocation", "{\"latLng\": [39.9, 116.4]}");
        // The target lands at the view centre by integer division; a 1080 by 1920 view would give
        // [540, 960].
        assertEquals(List.of(map.getWidth() / 2, map.getHeight() / 2), center);
        List<?> latLng = point("MapBridge#fromScreenLocation", "{\"point\": [40, 60]}");
        // Screen to lat/lng and back must return exactly [40, 60], so the two projections invert
        // each other to the pixel.
        assertEquals(List.of(40, 60), point("MapBridge#toScreenLocation", "{\"latLng\": " + Host.json(latLng) + "}"));
        call("MapBridge#rotateTo", "{\"angle\": 30, \"time\": 0}");
        call("MapBridge#moveToBound", "{\"LatLngBounds\": [[39.8, 116.3], [40.0, 116.5]], \"time\": 0}");
        // After a 30-degree rotation and fitting the bounds, all four corners, including the two
        // off the diagonal, must lie at least 19 pixels inside every edge.
        for (String corner : new String[] {"[39.8, 116.3]", "[40.0, 116.5]", "[39.8, 116.5]", "[40.0, 116.3]"}) {
            List<?> p = point("MapBridge#toScreenLocation", "{\"latLng\": " + corner + "}");
            assertTrue(corner, (int) p.get(0) >= 19 && (int) p.get(0) <= map.getWidth() - 19
                    && (int) p.get(1) >= 19 && (int) p.get(1) <= map.getHeight() - 19);
        }
    }

    @Test
    public void overlaysAnswerTheirIdsAndTheCodesOfBadCalls() throws Exception {
        openMap("");
        int marker = (int) call("MarkerBridge#addMarker", "{\"lat\": 31.23, \"lng\": 121.47, " + ICON + "}").value;
        assertTrue(marker > 0);
        // A successful marker update answers with the marker's own id.
        assertEquals(marker, call("MarkerBridge#updateMarker", "{\"overlayId\": " + marker + ", \"lat\": 31.24, \"lng\": 121.47, " + ICON + "}").value);
        // Failures come back as negative codes: -1 for an unknown marker id, -5 for an icon file
        // that is not found, and -2 when lat is missing.
        assertEquals(-1, call("MarkerBridge#updateMarker", "{\"overlayId\": 9999, \"lat\": 31.24, \"lng\": 121.47, " + ICON + "}").value);
        assertEquals(-5, call("MarkerBridge#addMarker", "{\"lat\": 31.23, \"lng\": 121.47, \"icon\": \"none.png\"}").value);
        assertEquals(-2, call("MarkerBridge#addMarker", "{\"lng\": 121.47, " + ICON + "}").value);
        assertEquals(marker, call("MarkerBridge#animateMarker", "{\"overlayId\": " + marker + ", \"action\": 1}").value);
        int line = (int) call("PolylineBridge#addPolyline", "{\"points\": [[31.2, 121.4], [31.3, 121.5]]}").value;
        // A successful polyline update answers 0 instead of the id, and an unknown polyline id
        // gives -3.
        assertEquals(0, call("PolylineBridge#updatePolyline", "{\"overlayId\": " + line + ", \"points\": [[31.2, 121.4]]}").value);
        assertEquals(-3, call("PolylineBridge#updatePolyline", "{\"overlayId\": 9999, \"points\": []}").value);
        int polygon = (int) call("PolygonBridge#addPolygon", "{\"points\": [[31.2, 121.4], [31.3, 121.5], [31.2, 121.5]]}").value;
        int circle = (int) call("CircleBridge#addCircle", "{\"centerLatlng\": [31.23, 121.47], \"radius\": 500}").value;
        int route = (int) call("RouteLineBridge#addRouteLine", "{\"sender\": 1, \"routeID\": \"r\"}").value;
        // All five ids are positive and distinct across the overlay kinds.
        assertEquals(5, java.util.stream.IntStream.of(marker, line, polygon, circle, route).filter(id -> id > 0).distinct().count());
        assertEquals(circle, call("OverlayBridge#removeOverlay", "{\"overlayId\": " + circle + "}").value);
        // Removing the same circle a second time gives -1.
        assertEquals(-1, call("OverlayBridge#removeOverlay", "{\"overlayId\": " + circle + "}").value);
    }

    @Test
    public void tapsReachDartAsMapAndMarkerClicks() throws Exception {
        openMap("");
        List<?> at = List.of(60, 80);
        // The expected lat/lng is computed from the same view point before tapping.
        List<?> latLng = point("MapBridge#fromScreenLocation", "{\"point\": [60, 80]}");
        tap(at, 0);
        // The click is the second-to-last event, so one more event follows it.
        assertEquals("-> qihu_lbs_qmaps_1 onMapClick {\"latlon\":" + Host.json(latLng) + "}", host.events.get(host.events.size() - 2));
        // An 800 ms press at the same point is reported as a long click instead.
        tap(at, 800);
        assertEquals("-> qihu_lbs_qmaps_1 onMapLongClick {\"latlon\":" + Host.json(latLng) + "}", host.events.get(host.events.size() - 2));
        int marker = (int) call("MarkerBridge#addMarker", "{\"lat\": 31.232, \"lng\": 121.472, " + ICON + "}").value;
        List<?> foot = point("MapBridge#toScreenLocation", "{\"latLng\": [31.232, 121.472]}");
        // Taps 10 pixels above the projected point of the marker's coordinates; a click on that
        // marker must be among the events.
        tap(List.of((int) foot.get(0), (int) foot.get(1) - 10), 0);
        assertTrue(host.events.contains("-> qihu_lbs_qmaps_1 onMarkerClick {\"markerId\":" + marker + "}"));
    }

    @Test
    public void infoWindowsShowOverTheMap() throws Exception {
        openMap("");
        call("InfoWindowBridge#addInfoWindow", "{\"pguid\": \"p\", \"name\": \"Yu Garden\", \"avg_price\": 80, \"avg_rating\": 4.5,"
                + " \"latlng\": [31.227, 121.492], \"isChoosed\": false}");
        // The info window's views are found in the host's view hierarchy by resource id name.
        assertEquals("Yu Garden", ((TextView) host.find("tv_poiName")).getText().toString());
        assertEquals("人均：80", ((TextView) host.find("iv_poiPrice")).getText().toString());
        // Tapping ll_add_trip changes the text shown in iv_isChoosed.
        host.tap("ll_add_trip");
        assertEquals("取消行程", ((TextView) host.find("iv_isChoosed")).getText().toString());
        int id = (int) call("InfoWindowBridge#addMapAboveInfoWindow", "{\"lat\": 31.23, \"lng\": 121.47, \"name\": \"Bund\"}").value;
        assertTrue(id > 0);
        assertEquals("success null", call("InfoWindowBridge#removeInfoWindow", "{\"id\": " + id + "}").toString());
    }

    @Test
    public void myLocationAndSettingsFromDartReachTheMap() throws Exception {
        openMap("\"zoomGesturesEnabled\": false, ");
        MapCtrl ctrl = ((MapView) map).getMap();
        // zoomGesturesEnabled false from the creation options reaches UiSettings, while
        // overlooking gestures stay enabled.
        assertFalse(ctrl.getUiSettings().isZoomGesturesEnabled());
        assertTrue(ctrl.getUiSettings().isOverlookingGesturesEnabled());
        call("MapBridge#setTrafficEnable", "{\"event\": true}");
        assertTrue(ctrl.isTrafficEventEnabled());
        // Only event was set, so traffic state stays off.
        assertFalse(ctrl.isTrafficStateEnabled());
        call("MapBridge#setMyLocationConf", "{\"locationMode\": 2}");
        call("MapBridge#updateMyLocation", "{\"provider\": \"gps\", \"time\": 1, \"accuracy\": 10, \"altitude\": 0,"
                + " \"speed\": 0, \"bearing\": 0, \"latitude\": 31.2, \"longitude\": 121.5}");
        // With locationMode 2, the location update moves the camera so that the fix lands at the
        // view centre.
        assertEquals(List.of(map.getWidth() / 2, map.getHeight() / 2), point("MapBridge#toScreenLocation", "{\"latLng\": [31.2, 121.5]}"));
        // The reply to updateMyDirection carries a null kind.
        assertNull(call("MapBridge#updateMyDirection", "{\"azumith\": 45}").kind);
    }

    @Test
    public void myLocationKeepsTheCoordinatesDartSent() throws Exception {
        openMap("");
        call("MapBridge#updateMyLocation", "{\"provider\": \"gps\", \"time\": 1700000000000, \"accuracy\": 10, \"altitude\": 0,"
                + " \"speed\": 0, \"bearing\": 0, \"latitude\": 31.2304567, \"longitude\": 121.4737123}");
        MapCtrl ctrl = ((MapView) map).getMap();
        // A delta of 0 requires the coordinates to come through unchanged to all seven decimals.
        assertEquals(31.2304567, ctrl.getLocationData().latitude, 0);
        assertEquals(121.4737123, ctrl.getLocationData().longitude, 0);
        // A fix without its bearing is not taken as one at 0, 0.
        call("MapBridge#updateMyLocation", "{\"provider\": \"gps\", \"time\": 1700000001000, \"accuracy\": 10,"
                + " \"altitude\": 0, \"speed\": 0, \"latitude\": 31.3, \"longitude\": 121.5}");
        assertEquals(31.2304567, ctrl.getLocationData().latitude, 0);
    }

    @Test
    public void mapBeforeInitFailsWithoutTakingTheAppDown() throws Exception {
        // Without the manager init, creating the view throws NullPointerException out of
        // host.view.
        assertThrows(NullPointerException.class, () -> host.view("qihu_lbs_basemap", 1, Host.parse("{\"useTextureView\": true}")));
        // The map channel still answers zoomIn with success false, and another channel keeps
        // answering, so the failure stays contained.
        assertEquals("success false", call("MapBridge#zoomIn", null).toString());
        assertEquals("success \"Android 15\"", host.call("qihu_lbs_utils", "getPlatformVersion", null).toString());
    }
}
