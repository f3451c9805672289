/*
 * Checks the geocoder's request code against a loopback HTTP server started for each test: the URL
 * RequestSigner signs, the paths and query values sent for reverse and forward lookups, and
 * whether a RegeocodeResult survives a Parcel and its QHAddress survives Java serialization. start
 * clears the signer's static initialized flag and points GeocodeSearch at the server, so each test
 * must call Geocoder.init itself before it sends a request. The server answers every request with
 * "{}" and appends the request URI to requests in arrival order, and the assertions read that list
 * back.
 */
package com.norbelix.mobile.lbs.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeocoderRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server's handling thread adds to this list while the test thread reads it, so it is a
     * copy-on-write list.
     */
    private final List<Uri> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // The flag is static and would carry over from an earlier test, so it is set back to false
        // here and every test starts with the signer uninitialised.
        Field initialized = RequestSigner.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // Records each request and answers an empty object.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(Uri.parse(exchange.getRequestURI().toString()));
            // The declared length 2 must match the two bytes written on the next line.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // From here on, every URL the code under test builds goes to the local server over plain
        // http.
        GeocodeSearch.setURI_Scheme("http");
        GeocodeSearch.setURI_Authority("127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, so the next test can bind a fresh one.
        server.stop(0);
    }

    @Test
    public void initWithKeyAndSecretSignsPathAndArgumentsAndPutsTheSignFirst() throws Exception {
        assertTrue(Geocoder.init(context, "k2", "AA:BB;com.example.other"));
        // The sign depends on active_time, which is taken at signing, so the test reads the time
        // back from the output instead of predicting it.
        String signed = RequestSigner.instance.buildSignedUrl("https://h/rgeo?e=1");
        String time = Uri.parse(signed).getQueryParameter("active_time");
        // pkg carries the test application's package name and comes before the caller's own e=1.
        String args = "pkg=" + context.getPackageName() + "&e=1";
        // sn is the MD5 of "/rgeo?" + args + "#k2#" + time + "#" + the secret given to init,
        // printed as 32 lowercase hex digits; %032x puts back the leading zeros that BigInteger
        // drops.
        String sn = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("/rgeo?" + args + "#k2#" + time + "#AA:BB;com.example.other").getBytes(StandardCharsets.UTF_8))));
        // apikey, active_time and sn come right after the path, then pkg and the original
        // arguments; scheme, host and path are unchanged.
        assertEquals("https://h/rgeo?apikey=k2&active_time=" + time + "&sn=" + sn + "&" + args, signed);
    }

    @Test
    public void requestsSendBase64CoordinatesAndTheAddressToTheirPaths() throws Exception {
        Geocoder.init(context, "k2", "AA:BB;com.example.other");
        Geocoder geocoder = new Geocoder(context);
        // The raw body "{}" that the server sent is returned unchanged.
        assertEquals("{}", geocoder.getResultFromLocationWithRaw(new RegeocodeQuery().location(39.9, 116.4), new int[2]));
        assertEquals("{}", geocoder.getFromLocationNameWithRaw("北京市东城区", 10, 0, 0, 0, 0, new int[2]));
        Uri reverse = requests.get(0);
        assertEquals("/rgeo", reverse.getPath());
        // Coordinates are printed with six decimals and then Base64-encoded without line breaks:
        // 116.4 becomes "116.400000" before encoding.
        assertEquals(Base64.encodeToString("116.400000".getBytes(), Base64.NO_WRAP), reverse.getQueryParameter("e_lng"));
        assertEquals(Base64.encodeToString("39.900000".getBytes(), Base64.NO_WRAP), reverse.getQueryParameter("e_lat"));
        // poi_num arrives as 3 even though the query set only the location.
        assertEquals("3", reverse.getQueryParameter("poi_num"));
        Uri forward = requests.get(1);
        assertEquals("/geo", forward.getPath());
        // The address is sent as a plain query value, and getQueryParameter decodes it back to the
        // same Chinese text.
        assertEquals("北京市东城区", forward.getQueryParameter("address"));
    }

    @Test
    public void aResultKeepsItsAddressAndPoisThroughAParcelAndAnAddressThroughSerialization() throws Exception {
        RegeocodeResult result = new RegeocodeResult();
        // Latitude comes first here: 39.9087 is read back through getLocationLat.
        result.setLocation(39.9087, 116.3975);
        result.getAddressDetail().setDistrict("东城区");
        result.getAddressDetail().setAddressLine(0, "北京市东城区东长安街");
        PoiInfo poi = new PoiInfo();
        poi.name = "天安门";
        result.setPois(Collections.singletonList(poi));
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // The parcel has to be rewound to position 0 before the creator reads back what was
        // written.
        parcel.setDataPosition(0);
        RegeocodeResult copy = RegeocodeResult.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(39.9087, 116.3975, "东城区", "北京市东城区东长安街", "天安门"), Arrays.asList(copy.getLocationLat(),
                copy.getLocationLng(), copy.getAddressDetail().getDistrict(), copy.getAddressDetail().getAddressLine(0),
                copy.getPois().get(0).name));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(result.getAddressDetail());
        // The latitude read here was set only through setLocation on the result, so the address
        // detail holds the result's location as well as its own fields.
        QHAddress read = (QHAddress) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(Arrays.asList(39.9087, "东城区", "北京市东城区东长安街"), Arrays.asList(read.getLatitude(), read.getDistrict(),
                read.getAddressLine(0)));
    }
}
