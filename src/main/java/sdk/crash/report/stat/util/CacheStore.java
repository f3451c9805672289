package sdk.crash.report.stat.util;

import android.content.Context;

import sdk.crash.report.common.ClientInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The headers of the app keys' packages, kept in memory: built from the client info on first use,
 * or the one a package brought along. flush() drops them, so the next load builds them anew.
 */
public final class CacheStore {
    private static final Map<String, JSONObject> headers = new HashMap<>();

    public static synchronized JSONObject loadHeader(Context context, String appKey) throws JSONException {
        JSONObject header = headers.get(appKey);
        if (header == null) {
            headers.put(appKey, header = ClientInfo.build(context, appKey));
        }
        return header;
    }

    public static synchronized void saveHeader(Context context, String appKey, JSONObject header) {
        headers.put(appKey, header);
    }

    public static synchronized void flush(Context context) {
        headers.clear();
    }
}
