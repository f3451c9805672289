package sdk.crash.report.event;

import android.content.Context;

/**
 * Starts the native event module (SdkConfig's native switch) with the app key and its settings.
 */
public final class EventSender {

    public static void send(Context context, String appKey, EventInfo info) {
        EventSettings.appKey = appKey;
        EventSettings.info = info;
    }
}
