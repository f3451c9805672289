/*
 * Calls the search and geocoder channels through a Host and checks the JSON results the plugin
 * sends back to Dart. Those results arrive as later calls to Dart rather than as replies. result
 * therefore makes the call, then keeps running host.idle until the awaited event shows up among
 * the new events, for at most 20 seconds. Search tests start through search, which initialises
 * with a key, creates instance 1 and sets the position to 39.9087,116.3975. Geocoder tests start
 * through geocoder instead.
 */
package com.norbelix.mobile.lbs.flutter.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.norbelix.mobile.lbs.geocoder.GeocodeSearch;

import console.Host;

@RunWith(RobolectricTestRunner.class)
public class QihuLbsSearchPluginTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: neither signer holds a key yet.
        for (String signer : new String[] {"search.SearchSigner", "geocoder.RequestSigner"}) {
            Field initialized = Class.forName("com.norbelix.mobile.lbs." + signer).getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        }
        host = new Host(null);
    }

    @After
    public void stop() {
        host.close();
    }

    private String call(String channel, String method, String json) throws Exception {
        return host.call(channel, method, Host.parse(json)).toString();
    }

    /** Starts the search with this key and makes instance 1, standing at Tiananmen. */
    private void search(String apiKey) throws Exception {
        // An unknown key still initialises; the refusal comes only with a search, as
        // aBadKeyIsRefused shows.
        assertEquals("success true", call("qihu_lbs_search", "init", "{\"apiKey\": \"" + apiKey + "\", \"uri\": \"http\", \"debug\": false}"));
        // The argument "1" parses to the id that names the channel qihu_lbs_search_1.
        call("qihu_lbs_search", "createInstance", "1");
        assertEquals("success true", call("qihu_lbs_search_1", "setPosition", "{\"lat\": 39.9087, \"lon\": 116.3975}"));
    }

    private JSONObject search(String method, String json, String event) throws Exception {
        return result("qihu_lbs_search_1", method, json, event);
    }

    /** Calls a method that answers true, then waits for the event it brings Dart: its JSON, or null. */
    private JSONObject result(String channel, String method, String json, String event) throws Exception {
        // Events recorded before the call are skipped, so an answer to an earlier call cannot be
        // taken for this one.
        int seen = host.events.size();
        assertEquals("success true", call(channel, method, json));
        String prefix = "-> " + channel + " " + event + " ";
        // host.idle runs as the loop's step, letting pending work deliver the event before the
        // next scan; the deadline is 20 seconds of wall time.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; host.idle()) {
            for (String e : host.events.subList(seen, host.events.size())) {
                if (e.startsWith(prefix)) {
                    Object text = Host.parse(e.substring(prefix.length()));
                    // The event carries its JSON as a string; a null argument is returned as null,
                    // which tests use for failed requests.
                    return text == null ? null : new JSONObject((String) text);
                }
            }
        }
        // Reached only when no matching event arrived within the 20 seconds.
        throw new AssertionError("no " + event);
    }

    private static String names(JSONArray list) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // Every item must have a name, or getString throws.
            names.add(list.getJSONObject(i).getString("name"));
        }
        return String.join(",", names);
    }

    @Test
    public void keywordSearchPagesThroughTheMatchesNearestFirst() throws Exception {
        search("demo-key");
        JSONObject first = search("searchByKeyword", "{\"keyword\": \"公园\", \"page\": 0, \"pageSize\": 2}", "onSearchResult");
        // All 4 matches are counted although the page holds only 2; the nearest is 2140 m from the
        // set position.
        assertEquals(4, first.getInt("totalcount"));
        assertEquals("北海公园,天坛公园", names(first.getJSONArray("poi")));
        assertEquals(2140, first.getJSONArray("poi").getJSONObject(0).getInt("distance"));
        JSONObject second = search("searchByKeyword", "{\"keyword\": \"公园\", \"page\": 1, \"pageSize\": 2}", "onSearchResult");
        // Page 1 continues with the third and fourth matches.
        assertEquals("颐和园,豫园", names(second.getJSONArray("poi")));
        JSONObject none = search("searchByKeyword", "{\"keyword\": \"火星基地\"}", "onSearchResult");
        // A keyword with no match gives count 0 and an empty poi list, not an error.
        assertEquals(0, none.getInt("totalcount"));
        assertEquals(0, none.getJSONArray("poi").length());
    }

    @Test
    public void keywordSearchInBoundsKeepsToTheRectangle() throws Exception {
        search("demo-key");
        // bounds gives the south-west corner first and then the north-east corner, each as
        // latitude, longitude.
        JSONObject found = search("searchByKeyword", "{\"keyword\": \"星巴克\", \"bounds\": [[39.9, 116.4], [39.92, 116.47]]}", "onSearchResult");
        assertEquals("星巴克(国贸店)", names(found.getJSONArray("poi")));
    }

    @Test
    public void aBadKeyIsRefused() throws Exception {
        search("stolen-key");
        JSONObject refusal = search("searchByKeyword", "{\"keyword\": \"公园\"}", "onSearchResult");
        // A key other than demo-key is answered with code 10001 in place of results.
        assertEquals(10001, refusal.getInt("code"));
    }

    @Test
    public void suggestionsNameTheMatchingPlaces() throws Exception {
        search("demo-key");
        JSONObject found = search("searchSuggByKeyword", "{\"keyword\": \"北京\"}", "onSearchSuggestion");
        assertEquals("北京协和医院,北京站,北京西站,北京大学", names(found.getJSONArray("poi")));
    }

    @Test
    public void nearbySearchKeepsWithinTheRadiusOfTheCentre() throws Exception {
        search("demo-key");
        JSONObject found = search("searchNearby",
                "{\"keyword\": \"\", \"centY\": 39.9087, \"centX\": 116.3975, \"radius\": 1500, \"page\": 0, \"pageSize\": 5}", "onSearchNearby");
        assertEquals("天安门广场,故宫博物院,全聚德(前门店),王府井步行街", names(found.getJSONArray("poi")));
    }

    @Test
    public void poiByPguidGivesThatPlace() throws Exception {
        search("demo-key");
        JSONObject found = search("searchPoiByPguid", "{\"pguid\": \"BJ0001\"}", "onSearchPoiByPguid");
        assertEquals("故宫博物院", names(found.getJSONArray("poi")));
    }

    @Test
    public void buslineByIdGivesItsStations() throws Exception {
        search("demo-key");
        // The line is looked up by lineId within cityId, and the answer lists its 6 stations.
        JSONObject found = search("searchBuslineById", "{\"lineId\": \"110100000052\", \"cityId\": 110100}", "onSearchBusline");
        JSONObject line = found.getJSONArray("busline").getJSONObject(0);
        assertEquals("52路(北京西站-光华桥东)", line.getString("name"));
        assertEquals(6, line.getJSONArray("stations").length());
    }

    @Test
    public void poiByMapIdGivesThePlaceOnThatTile() throws Exception {
        search("demo-key");
        // The map id fields pick one entity on one tile, here the same place that searchPoiByPguid
        // returns.
        JSONObject found = search("searchPoiByMapId",
                "{\"specVer\": 1, \"dataVer\": 1, \"dataSrc\": 1, \"tileID\": 221009983, \"entityNO\": 1}", "onSearchPoiByMapId");
        assertEquals("故宫博物院", names(found.getJSONArray("poi")));
    }

    @Test
    public void dtiByMapIdGivesTheTrafficEvent() throws Exception {
        search("demo-key");
        // event_id together with its two type codes names one traffic event.
        JSONObject found = search("searchDtiByMapId", "{\"event_id\": 101, \"type1\": 1, \"type2\": 3}", "onSearchDtiByMapId");
        assertEquals("道路施工", found.getJSONArray("events").getJSONObject(0).getString("title"));
    }

    private void geocoder() throws Exception {
        // The geocoder starts on its own channel with its own init, keyed like the search.
        assertEquals("success true", call("qihu_lbs_geocoder", "init", "{\"apiKey\": \"demo-key\", \"uri\": \"http\"}"));
        call("qihu_lbs_geocoder", "createInstance", "1");
    }

    @Test
    public void geocodeGivesTheAddressesCoordinate() throws Exception {
        geocoder();
        JSONObject found = result("qihu_lbs_geocoder_1", "geocode", "{\"address\": \"北京市东城区景山前街4号\"}", "onGeocodeResult");
        assertEquals("116.397026,39.918058", found.getJSONArray("geocodes").getJSONObject(0).getString("location"));
    }

    @Test
    public void geocodeWithTheServerUnreachableStillAnswers() throws Exception {
        geocoder();
        // Port 1 on the loopback address accepts no connection, so the request fails, and the
        // event still arrives with a null argument.
        GeocodeSearch.setURI_Authority("127.0.0.1:1");
        assertNull(result("qihu_lbs_geocoder_1", "geocode", "{\"address\": \"北京市东城区景山前街4号\"}", "onGeocodeResult"));
    }

    @Test
    public void regeocodeGivesTheNearestAddress() throws Exception {
        geocoder();
        JSONObject found = result("qihu_lbs_geocoder_1", "regeocode", "{\"lat\": 39.9087, \"lon\": 116.3975}", "onRegeocodeResult");
        assertEquals("北京市东城区东长安街", found.getJSONObject("regeocode").getString("formatted_address"));
    }

    @Test
    public void regeocodeOfAPointWithoutAddressReportsTheFailure() throws Exception {
        geocoder();
        // A point with no address still succeeds, with an empty regeocode object.
        JSONObject nothing = result("qihu_lbs_geocoder_1", "regeocode", "{\"lat\": 0.5, \"lon\": 0.5}", "onRegeocodeResult");
        assertEquals(0, nothing.getJSONObject("regeocode").length());
        // Latitude 95 lies outside the ±90 range, and the answer is null rather than an empty
        // result.
        assertNull(result("qihu_lbs_geocoder_1", "regeocode", "{\"lat\": 95.0, \"lon\": 116.4}", "onRegeocodeResult"));
    }
}
