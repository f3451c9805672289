/*
 * Static logging switch: every method does nothing unless enabled is true; log and logError write
 * at error level under one tag, while trace and logFormat produce no output.
 */
package com.qihoo360.ld.sdk.log;

import android.util.Log;

import java.util.Locale;

public final class Logger {
    private static final String TAG = "LDSDK";
    /**
     * Defaults to false, so logging is off until a caller sets it.
     */
    public static boolean enabled;

    public static void log(String content) {
        if (enabled) {
            Log.e(TAG, content);
        }
    }

    public static void trace(String content) {
        if (enabled) {
        }
    }

    public static void logError(String content, Throwable e) {
        if (enabled) {
            Log.e(TAG, content, e);
        }
    }

    public static void logFormat(String format, Object... args) {
        if (enabled && enabled) {
            if (args.length > 0) {
                String msg = String.format(Locale.getDefault(), format, args);
            }
        }
    }
}
