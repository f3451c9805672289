// Stand-in for the SDK's native engine root (libqhappfactory), which cannot run here: it hands out
// instance handles, keeps each instance's debug flag, logger, view state and OAID, and fetches URLs
// for the engine's callers. It runs no other native engines and posts no tasks to the main thread.
package com.norbelix.mobile.lbs.appfactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AppFactoryEngine {
    private static final Map<Long, AppFactoryEngine> instances = new ConcurrentHashMap<>();
    private static long lastHandle;

    boolean debug;
    String logger;
    int viewState = QHAppFactory.kViewState_Foreground;
    String oaid;

    private AppFactoryEngine(String oaid) {
        this.oaid = oaid;
    }

    static synchronized long create(String oaid) {
        instances.put(++lastHandle, new AppFactoryEngine(oaid));
        return lastHandle;
    }

    /** The instance of a handle; a released or unknown handle gets a detached one. */
    static AppFactoryEngine of(long handle) {
        return instances.getOrDefault(handle, new AppFactoryEngine(""));
    }

    static void release(long handle) {
        instances.remove(handle);
    }

    /** Peer data and posted tasks: no other engine runs here, so there is nothing to do. */
    static void idle(long handle) {
    }

    /** GETs url; status[0] gets the HTTP status. Null when nothing could be read. */
    static byte[] readEntireBinary(int[] status, String url, boolean cache) {
        QHSDKHelper.HTTPStream stream = null;
        try {
            stream = QHSDKHelper.openHttpStream(url, cache, null, "", 10000, status, new StringBuffer(), 3, "GET");
            stream.connect();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer, buffer.length)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                stream.release();
            }
        }
    }
}
