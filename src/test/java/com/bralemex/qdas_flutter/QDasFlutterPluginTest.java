/*
 * Tests the statistics plugin through method-channel calls on the host. Each test resets the SDK's
 * static state by reflection, calls plugin methods, and polls the host's stats server for an
 * upload holding the expected record. init must run before events, because waiting for its first
 * upload is how a test knows setup has finished. An upload's content maps each record type to
 * sessions, and each session is an array of records; record() searches that shape.
 */
package com.bralemex.qdas_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.report.StatReporter;
import console.Host;
import sdk.crash.report.StatAgent;
import sdk.crash.report.upload.Uploader;

@RunWith(RobolectricTestRunner.class)
public class QDasFlutterPluginTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: the SDK is not set up and has no upload queue or protocols yet.
        Field initialized = StatAgent.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // These are statics, so they outlive each test instance in the same JVM and must be reset
        // before every test.
        initialized.set(null, false);
        Field protocols = StatReporter.class.getDeclaredField("protocols");
        protocols.setAccessible(true);
        ((List<?>) protocols.get(null)).clear();
        Uploader.store = null;
        host = new Host(null);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Sets the SDK up; its first upload reports the cloud's new version ($ccc) at once. */
    private JSONObject init(String appKey) throws Exception {
        // The appKey is spliced into the JSON text unescaped, so it must not contain a quote.
        host.call("qdas_flutter", "init", Host.parse("{\"debug\":false,\"appKey\":\"" + appKey + "\"}"));
        // Returns that upload so callers can check its key fields.
        return awaitUpload("event", "id", "$ccc");
    }

    private void event(String json) throws Exception {
        // Every onEvent call must answer success with a null value.
        assertEquals("success null", host.call("qdas_flutter", "onEvent", Host.parse(json)).toString());
    }

    /** A record of the type whose key has that value in the upload's content, or null. */
    private static JSONObject record(JSONObject upload, String type, String key, String value) throws Exception {
        // optJSONObject gives null for a missing type; the loop condition then stops at once and
        // the method returns null.
        JSONObject sessions = upload.getJSONObject("content").optJSONObject(type);
        for (int i = 0; sessions != null && i < sessions.names().length(); i++) {
            JSONArray records = sessions.getJSONArray(sessions.names().getString(i));
            for (int j = 0; j < records.length(); j++) {
                // optString gives "" for a missing key, so a record without the key never matches
                // a non-empty value.
                if (value.equals(records.getJSONObject(j).optString(key))) {
                    return records.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** The first upload the stats server received with such a record, waited for. */
    private JSONObject awaitUpload(String type, String key, String value) throws Exception {
        // Up to 150 passes 100 ms apart, about 15 seconds in all, each pass rescanning every
        // upload received so far.
        for (int i = 0; i < 150; i++) {
            for (JSONObject upload : host.statsServer.uploads) {
                if (record(upload, type, key, value) != null) {
                    return upload;
                }
            }
            Thread.sleep(100);
        }
        fail("no " + type + " " + key + "=" + value + " in " + host.statsServer.uploads);
        return null;
    }

    @Test
    public void initSetsUpTheSdkWithTheAppKey() throws Exception {
        JSONObject upload = init("k1");
        // The first query the stats server recorded carries the app key as k and the package as p.
        Map<String, String> query = host.statsServer.queries.get(0);
        assertEquals("k1", query.get("k"));
        assertEquals("com.q360.mobile.columbus", query.get("p"));
        assertEquals("k1", upload.getString("k"));
        assertEquals("k1", upload.getJSONObject("content").getJSONObject("header").getString("k"));
    }

    @Test
    public void eventsAndErrorsAreUploadedWithTheAppKeyAndAttributes() throws Exception {
        init("k1");
        // onError takes a plain string instead of a parsed JSON map.
        assertEquals("success null", host.call("qdas_flutter", "onError", "route failed").toString());
        event("{\"eventID\":\"open_map\",\"attrs\":{\"from\":\"home\"},\"level\":\"L9\",\"plan\":\"B\"}");
        JSONObject upload = awaitUpload("event", "id", "open_map");
        assertEquals("k1", upload.getString("k"));
        assertEquals("home", record(upload, "event", "id", "open_map").getJSONObject("attrs").getString("from"));
        // The same upload object holds both the event and the exception record.
        assertEquals(upload, awaitUpload("exception", "msg", "route failed"));
    }

    @Test
    public void initWithoutAppKeySkipsTheSetup() throws Exception {
        String reply = host.call("qdas_flutter", "init", Host.parse("{\"debug\":true}")).toString();
        assertTrue(reply, reply.startsWith("error init "));
        // Waits half a second, then checks that no query at all reached the stats server.
        Thread.sleep(500);
        assertTrue(host.statsServer.queries.isEmpty());
    }

    @Test
    public void aResumeAfterInitStartsASessionWithItsClientInfo() throws Exception {
        init("k1");
        host.home();
        // After host.home(), an upload with a client record keyed k1 must arrive.
        JSONObject upload = awaitUpload("client", "k", "k1");
        assertEquals("com.q360.mobile.columbus", record(upload, "client", "k", "k1").getString("pkg"));
    }

    @Test
    public void idsChannelAndVersionAreAnswered() {
        // M2 is the MD5 of IMEI, Android id and serial number joined; here only the Android id is known.
        assertEquals("success \"" + md5("5e7a1c0f93b2d4a8") + "\"", host.call("qdas_flutter", "getDeviceId", null).toString());
        assertEquals("success \"\"", host.call("qdas_flutter", "getIMEI", null).toString());
        assertEquals("success \"official\"", host.call("qdas_flutter", "getChannel", null).toString());
        assertEquals("success \"Android 15\"", host.call("qdas_flutter", "getPlatformVersion", null).toString());
    }

    @Test
    public void deviceIdComesBackFromTheIdFileWhenPreferencesAndSettingsAreGone() {
        // The id is read while every source is present. Then the Android id is changed, at_m2 is
        // removed and the SDK preferences are cleared, and the same id must still come back.
        String id = host.call("qdas_flutter", "getDeviceId", null).toString();
        Context app = host.top().getApplicationContext();
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "another");
        Settings.Secure.putString(resolver, "at_m2", null);
        app.getSharedPreferences("QH_DeviceSDK", Context.MODE_MULTI_PROCESS).edit().clear().commit();
        assertEquals(id, host.call("qdas_flutter", "getDeviceId", null).toString());
    }

    @Test
    public void levelsAndPlansAreReadFromTheirEndings() throws Exception {
        init("k1");
        // "L2" is no known level: the plain call, L5 and plan A, which waits for the next upload.
        event("{\"eventID\":\"later\",\"attrs\":{},\"level\":\"L2\",\"plan\":\"B\"}");
        // xl9 and planb end in 9 and b and become L9 and B. This event is uploaded at once, and
        // the earlier event travels in the same upload.
        event("{\"eventID\":\"now\",\"attrs\":{},\"level\":\"xl9\",\"plan\":\"planb\"}");
        JSONObject upload = awaitUpload("event", "id", "now");
        assertEquals("L9", record(upload, "event", "id", "now").getString("level"));
        assertEquals("B", record(upload, "event", "id", "now").getString("plan"));
        assertEquals("L5", record(upload, "event", "id", "later").getString("level"));
        assertEquals("A", record(upload, "event", "id", "later").getString("plan"));
    }

    @Test
    public void cloudControlRaisesListedEventsAndSamplesPlans() throws Exception {
        // ep's d is a JSON string that maps event ids to a level l; here slow is listed with 9.
        // With s.eb set to 0, the plan B event "dropped" must never appear in any upload.
        host.statsServer.control.put("ep", new JSONObject().put("d", "{\"slow\":{\"l\":9}}"));
        host.statsServer.control.getJSONObject("s").put("eb", 0);
        init("k1");
        event("{\"eventID\":\"dropped\",\"attrs\":{},\"level\":\"L9\",\"plan\":\"B\"}");
        event("{\"eventID\":\"slow\",\"attrs\":{},\"level\":\"L1\",\"plan\":\"A\"}");
        // Sent at once: the event list raises it to L9.
        assertEquals("L9", record(awaitUpload("event", "id", "slow"), "event", "id", "slow").getString("level"));
        // Checked after slow's upload has arrived; dropped was sent before slow.
        for (JSONObject upload : host.statsServer.uploads) {
            assertNull(record(upload, "event", "id", "dropped"));
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte, so the 16-byte digest gives 32 characters. Any
            // failure becomes an AssertionError.
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
