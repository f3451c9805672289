/*
 * Wraps the private preference file "QH_SDK" that SdkEnv keeps cloud-control settings in. Each put
 * or remove opens its own editor and applies it, so reads in this process see the value at once
 * while the disk write may still be pending.
 */
package sdk.crash.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preference file "QH_SDK". Writes are applied in the background; commit() waits for them.
 */
public final class SharedPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("QH_SDK", Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Commits an empty edit so the caller waits for earlier applied writes; it takes SdkEnv's
     * context, so SdkEnv.init must run first.
     */
    public static void commit() {
        prefs(SdkEnv.getContext()).edit().commit();
    }
}
