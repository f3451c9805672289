// Stand-in for the SDK's native map data engine (inside libqhappfactory), which cannot run here. On
// init it asks the initializing callback whether to use the normal data service or the test one,
// and its getters answer from its own small settings for that service until done().
package com.norbelix.mobile.lbs.datafactory;

import java.util.HashMap;
import java.util.Map;

public class QHDataFactory {
    public interface OnDataEngineInitializingCallback {
        /** True for the normal data service, false for the test service. */
        boolean onInitializing();
    }

    private static final QHDataFactory instance = new QHDataFactory();
    private final Map<String, String> settings = new HashMap<>();
    private OnDataEngineInitializingCallback callback;

    public static QHDataFactory getSingletonInstance() {
        return instance;
    }

    public void setOnDataEngineInitializingCallback(OnDataEngineInitializingCallback callback) {
        this.callback = callback;
    }

    public synchronized void init() {
        boolean normal = callback == null || callback.onInitializing();
        settings.put("onlineVer", normal ? "20240601" : "20240615-test");
        settings.put("styleVer", "3.3.0");
        settings.put("censorCode", "GS(2024)0001");
        settings.put("dataProvider", "Columbus map data");
        settings.put("trafficProvider", "Columbus traffic");
        settings.put("imageProvider", "Columbus imagery");
    }

    public synchronized void done() {
        settings.clear();
    }

    public synchronized String getOnlineVer() {
        return settings.get("onlineVer");
    }

    public synchronized String getStyleVer() {
        return settings.get("styleVer");
    }

    public synchronized String getCensorCode() {
        return settings.get("censorCode");
    }

    public synchronized String getDataProvider() {
        return settings.get("dataProvider");
    }

    public synchronized String getTrafficProvider() {
        return settings.get("trafficProvider");
    }

    public synchronized String getImageProvider() {
        return settings.get("imageProvider");
    }
}
