/*
 * Keeps text values in private SharedPreferences files chosen by name. Every write goes through
 * putMap, which turns each value into text with String.valueOf and saves it with apply.
 */
package sdk.crash.report.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;

/**
 * Named preference files of text values: the session, the cloud's event list, the types turned off.
 */
public final class ConfigStore {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String file, String key) {
        // null when the key is absent.
        return prefs(context, file).getString(key, null);
    }

    public static void put(Context context, String file, String key, Object value) {
        putMap(context, file, Collections.singletonMap(key, value));
    }

    public static void putMap(Context context, String file, Map<String, Object> values) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            // A null value is stored as the text null, not removed.
            editor.putString(value.getKey(), String.valueOf(value.getValue()));
        }
        // apply saves in the background, but get sees the new values at once.
        editor.apply();
    }

    public static void clearMap(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }
}
