package sdk.crash.report.stat.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON reads and writes: a missing or mistyped value gives the default, a null object or
 * value is not written.
 */
public final class JsonUtil {

    public static String getString(JSONObject json, String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    public static Long getLong(JSONObject json, String key, Long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public static void putValue(JSONObject json, String key, Object value) {
        try {
            if (json != null) {
                json.putOpt(key, value);
            }
        } catch (JSONException ignored) {
        }
    }

    /** Puts the value into the object under parent, which is created when missing. */
    public static void putNested(JSONObject json, String parent, String key, Object value) throws JSONException {
        JSONObject inner = json.optJSONObject(parent);
        if (inner == null) {
            json.put(parent, inner = new JSONObject());
        }
        inner.putOpt(key, value);
    }
}
