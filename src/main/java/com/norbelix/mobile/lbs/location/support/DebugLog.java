package com.norbelix.mobile.lbs.location.support;

import android.os.SystemClock;
import android.util.Log;

/**
 * The location SDK's debug log: while enabled, lines go to the system log under the tag
 * "QHLocation".
 */
public final class DebugLog {
    public static final long nanosPerMs = 1000000L;
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.i("QHLocation", msg);
        }
    }

    public static long elapsedRealtimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
