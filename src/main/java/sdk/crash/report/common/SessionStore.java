package sdk.crash.report.common;

import android.content.Context;

import sdk.crash.report.StatAgent.EventLevel;
import sdk.crash.report.upload.Uploader;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The current session in the "QH_SDK_sessionID" store: its id, start, last pause, last activity
 * and the time spent in its activities. A resume more than 30 s after the last pause starts a new
 * session, and the old one is recorded as ended ("terminate").
 */
public final class SessionStore {
    private static final String FILE = "QH_SDK_sessionID";

    public static String getSessionId(Context context) {
        touchSession(context, 0);
        return ConfigStore.get(context, FILE, "id");
    }

    /** Opens a session for records made before any resume. */
    public static void touchSession(Context context, long sessionStart) {
        if (ConfigStore.get(context, FILE, "id") == null) {
            start(context, sessionStart > 0 ? sessionStart : System.currentTimeMillis());
        }
    }

    public static Boolean checkSessionStart(Context context, long resumeTime) throws Exception {
        String pause = ConfigStore.get(context, FILE, "pause");
        if (pause != null && resumeTime - Long.parseLong(pause) <= 30 * 1000) {
            return false;
        }
        if (ConfigStore.get(context, FILE, "end") != null) {
            JSONObject ended = new JSONObject().put("id", get(context, "id")).put("start", get(context, "start"))
                    .put("end", get(context, "end")).put("dur", get(context, "dur")).put("page", get(context, "page"));
            Uploader.init(context);
            Uploader.store.add(context, Logger.getAppKey(context), "terminate", get(context, "id"), ended, EventLevel.L5);
        }
        start(context, resumeTime);
        return true;
    }

    public static void saveLastPause(Context context, long pauseTime) {
        ConfigStore.put(context, FILE, "pause", pauseTime);
    }

    public static void saveSession(Context context, String activity, long duration, long pauseTime) {
        String spent = ConfigStore.get(context, FILE, "dur");
        ConfigStore.put(context, FILE, "dur", (spent == null ? 0 : Long.parseLong(spent)) + duration);
        ConfigStore.put(context, FILE, "end", pauseTime);
        ConfigStore.put(context, FILE, "page", activity);
    }

    private static String get(Context context, String key) {
        return ConfigStore.get(context, FILE, key);
    }

    private static void start(Context context, long time) {
        ConfigStore.clearMap(context, FILE);
        ConfigStore.put(context, FILE, "id", UUID.randomUUID().toString());
        ConfigStore.put(context, FILE, "start", time);
    }
}
