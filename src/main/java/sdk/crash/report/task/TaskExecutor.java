package sdk.crash.report.task;

import android.content.Context;

import sdk.crash.report.ReportLevel;
import sdk.crash.report.StatAgent.EventLevel;
import sdk.crash.report.StatAgent.EventPlan;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.common.SessionStore;
import sdk.crash.report.upload.Uploader;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * The SDK's one worker thread: setup, records and uploads run on it in turn, timed ones when due.
 */
public final class TaskExecutor {
    private static ScheduledExecutorService executor;

    public static synchronized ScheduledExecutorService get(Context context) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "QHStatAgent");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    /**
     * Records an event in the session, unless sampling leaves this device out of its plan (NONE
     * is never sampled); the level decides when it goes out.
     */
    public static void sendEvent(Context context, String key, String label, Map<String, String> params, int acc,
            EventLevel level, EventPlan plan, String pageContext, ReportLevel al) {
        try {
            if (plan != EventPlan.NONE && !SdkEnv.shouldReport(context, plan.name())) {
                Logger.debug("QHStatAgent", "sampled out: " + key);
                return;
            }
            JSONObject event = new JSONObject().put("id", key).putOpt("label", label).put("attrs", new JSONObject(params))
                    .put("acc", acc).put("level", String.valueOf(level)).put("plan", String.valueOf(plan))
                    .put("t", System.currentTimeMillis()).putOpt("page", pageContext).putOpt("al", al == null ? null : al.name());
            Uploader.init(context);
            Uploader.store.add(context, Logger.getAppKey(context), "event", SessionStore.getSessionId(context), event, level);
            Uploader.flush(context);
        } catch (Exception e) {
            Logger.error("QHStatAgent", "onEvent", e);
        }
    }
}
