/*
 * Checks the search request code the same way, against a loopback server that records each request
 * URI and answers "{}". The differences from the geocoder are that Search.init takes the package
 * before the key and the sign, and that the signed URI keeps pkg and the caller's parameters first
 * and appends apikey, active_time and sn after them. The three search calls answer asynchronously,
 * so the second test polls until three requests have arrived and then matches them by their sid
 * and regionType rather than by order.
 */
package com.norbelix.mobile.lbs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Uri> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // The static flag would outlive an earlier test, so it is reset and each test's init
        // starts afresh.
        Field initialized = SearchSigner.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // Records each request and answers an empty object.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(Uri.parse(exchange.getRequestURI().toString()));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        Search.setURI_Scheme("http");
        Search.setURI_Authority("127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits, zero-padded because BigInteger drops
     * leading zeros.
     */
    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Base64 of the UTF-8 bytes with NO_WRAP, the form the requests use for coordinates.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void initTakesPackageKeyAndSignThenTheSignCoversPathAndQueryWithPkgFirst() throws Exception {
        // The secret that goes into the hash is the sign and this package joined by ';', giving
        // "AA:BB;com.example.other".
        assertTrue(Search.init(context, "com.example.other", "k1", "AA:BB"));
        String signed = SearchSigner.instance.buildSignedUri("http://h:1/route?a=1&b=%E5%8C%97");
        String time = Uri.parse(signed).getQueryParameter("active_time");
        // Percent-encoded values stay encoded both in the output and in the hashed string:
        // "%E5%8C%97" is not decoded.
        String params = "pkg=" + context.getPackageName() + "&a=1&b=%E5%8C%97";
        assertEquals("http://h:1/route?" + params + "&apikey=k1&active_time=" + time + "&sn="
                + md5("/route?" + params + "#k1#" + time + "#AA:BB;com.example.other"), signed);
    }

    @Test
    public void searchesSendTheirBatchRegionCentreAndPositionInTheServersForm() throws Exception {
        Search.init(context, "com.example.other", "k1", "AA:BB");
        Search search = new Search(context, null);
        // This setter takes longitude first, so e_mp reads "116.400000,39.900000".
        search.setLocation(116.4, 39.9);
        // The call asks for 25, yet the request is expected to carry batch=20; the extra map entry
        // is expected to pass through as src=test.
        search.search("咖啡", 25, 5, null, Collections.singletonMap("src", "test"));
        search.searchRegin("咖啡", 39.0, 116.0, 40.0, 117.0);
        search.searchNearby("咖啡", 39.9, 116.4, 800);
        // Waits in 20 ms steps, for at most 10 seconds, until three requests have arrived; they
        // may arrive in any order.
        for (long end = System.currentTimeMillis() + 10000; requests.size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Map<String, Uri> bySort = new HashMap<>();
        for (Uri request : requests) {
            assertEquals("/route", request.getPath());
            assertTrue(request.getEncodedQuery().startsWith("pkg=" + context.getPackageName() + "&"));
            assertEquals(base64("116.400000,39.900000"), request.getQueryParameter("e_mp"));
            // A request without regionType gives null, which concatenates as "null", so the keys
            // are "1000null" for the keyword search, "1000rectangle" for the region and "1002null"
            // for nearby.
            bySort.put(request.getQueryParameter("sid") + request.getQueryParameter("regionType"), request);
        }
        Uri keyword = bySort.get("1000null");
        assertEquals("咖啡", keyword.getQueryParameter("keyword"));
        assertEquals("20", keyword.getQueryParameter("batch"));
        assertEquals("5", keyword.getQueryParameter("number"));
        assertEquals("test", keyword.getQueryParameter("src"));
        // The corners are sent as longitude,latitude pairs joined by ';': (39.0, 116.0) and (40.0,
        // 117.0) become "116.000000,39.000000;117.000000,40.000000" before Base64.
        assertEquals(base64("116.000000,39.000000;117.000000,40.000000"), bySort.get("1000rectangle").getQueryParameter("e_region"));
        Uri nearby = bySort.get("1002null");
        // The centre is split into e_cenX for longitude and e_cenY for latitude, both
        // Base64-encoded, while range stays plain.
        assertEquals(base64("116.400000"), nearby.getQueryParameter("e_cenX"));
        assertEquals(base64("39.900000"), nearby.getQueryParameter("e_cenY"));
        assertEquals("800", nearby.getQueryParameter("range"));
    }
}
