/*
 * Exercises the plugin's manager and data channels through a Host. The SDK and the controllers
 * keep their state in static fields, so start undoes that state by reflection before each test and
 * every test sees a fresh process. The tests then check several things: that init starts the SDK,
 * that the ids it answers match what it stored in shared preferences, and that the data channel
 * echoes the QHDataFactory singleton.
 */
package com.norbelix.mobile.lbs.flutter.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import console.Host;

@RunWith(RobolectricTestRunner.class)
public class QihuLbsManagerPluginTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: the SDK is not started, the controllers start empty, no id is cached.
        QHAppFactory.done();
        // The controllers are singletons held in sInstance; clearing it means the next call builds
        // new ones.
        reset(QSdkController.class, "sInstance", null);
        reset(QDataController.class, "sInstance", null);
        // Empty ids and a cleared fetched flag make init derive and store the ids anew instead of
        // answering values cached by an earlier test.
        reset(DeviceUtils.class, "verifyId", "");
        reset(DeviceUtils.class, "oaid", "");
        reset(DeviceUtils.class, "oaidFetched", false);
        host = new Host(null);
    }

    /**
     * Sets a static field by reflection, private or not; the null receiver works only for static
     * fields.
     */
    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void stop() {
        host.close();
    }

    private String call(String channel, String method, String json) throws Exception {
        return host.call(channel, method, Host.parse(json)).toString();
    }

    @Test
    public void initStartsTheSdkWhichAnswersItsIdsAndRunState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("success true", call("qihu_lbs_manager", "init", "{\"apiKey\": \"key\"}"));
        // init stores a 32-character id under verify_Id in the default preferences, and getM2
        // answers exactly that string.
        String m2 = PreferenceManager.getDefaultSharedPreferences(app).getString("verify_Id", "");
        assertEquals(32, m2.length());
        assertEquals("success " + Host.json(m2), call("qihu_lbs_manager", "getM2", null));
        // The oaid is read from the "qos" preferences file; the channel must answer the same
        // value, whatever it is.
        String oaid = app.getSharedPreferences("qos", 0).getString("oaid", "");
        assertEquals("success " + Host.json(oaid), call("qihu_lbs_manager", "getOaid", null));
        assertEquals("success true", call("qihu_lbs_manager", "setRunState", "{\"state\": 1}"));
        // The run state set to 1 is read back, and done brings it back to 0.
        assertEquals("success 1", call("qihu_lbs_manager", "getRunState", null));
        assertEquals("success true", call("qihu_lbs_manager", "done", null));
        assertEquals("success 0", call("qihu_lbs_manager", "getRunState", null));
    }

    @Test
    public void initWithoutAKeyFailsUnlessTheManifestHasOne() throws Exception {
        // With no apiKey, init answers false; setRunState without a state answers false as well.
        assertEquals("success false", call("qihu_lbs_manager", "init", "{}"));
        assertEquals("success false", call("qihu_lbs_manager", "setRunState", "{}"));
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.qihoo.lbs.KEY", "manifest key");
        // Writes the key into the application's manifest meta-data through Robolectric's package
        // manager. init then finds it there in place of the missing argument.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("success true", call("qihu_lbs_manager", "init", "{}"));
    }

    @Test
    public void testServiceIsToldAndUsedForTheMapData() throws Exception {
        assertEquals("success true", call("qihu_lbs_manager", "init", "{\"apiKey\": \"key\", \"test\": true}"));
        // With test set, init shows this toast, and the data channel then reports the test online
        // version.
        assertEquals("地图数据使用测试地址", ShadowToast.getTextOfLatestToast());
        assertEquals("success \"20240615-test\"", call("qihu_lbs_data", "getOnlineVer", null));
    }

    @Test
    public void dataChannelAnswersTheDataEngineSettings() throws Exception {
        // The data channel starts through its own init, without the manager's.
        assertEquals("success true", call("qihu_lbs_data", "init", null));
        QHDataFactory data = QHDataFactory.getSingletonInstance();
        assertEquals("success " + Host.json(data.getOnlineVer()), call("qihu_lbs_data", "getOnlineVer", null));
        assertEquals("success " + Host.json(data.getCensorCode()), call("qihu_lbs_data", "getCensorCode", null));
        assertEquals("success " + Host.json(data.getImageProvider()), call("qihu_lbs_data", "getImageProvider", null));
        assertEquals("success true", call("qihu_lbs_data", "done", null));
        // After done, getStyleVer answers null, and a method the channel does not handle answers
        // notImplemented.
        assertEquals("success null", call("qihu_lbs_data", "getStyleVer", null));
        assertEquals("notImplemented", call("qihu_lbs_data", "getVersion", null));
    }
}
