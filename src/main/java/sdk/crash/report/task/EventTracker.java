package sdk.crash.report.task;

import android.content.Context;

import sdk.crash.report.common.ConfigStore;

/**
 * Counts the events cloud control marks for tracking ("t" in its event list).
 */
public final class EventTracker {

    public static void track(Context context, String eventName) {
        String count = ConfigStore.get(context, "SP_EVENT_TRACK", eventName);
        ConfigStore.put(context, "SP_EVENT_TRACK", eventName, count == null ? 1 : Long.parseLong(count) + 1);
    }
}
