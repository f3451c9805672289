/*
 * Queues one L5 "survival" record with the current time per day. The first call of a day marks the
 * day in DateStore and adds the record under the current session; later calls that day return at
 * once.
 */
package sdk.crash.report.feedback;

import android.content.Context;

import sdk.crash.report.StatAgent.EventLevel;
import sdk.crash.report.common.DateStore;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SessionStore;
import sdk.crash.report.upload.Uploader;

import org.json.JSONObject;

/**
 * Survival feedback: the first start of each day records that the app is alive ("survival").
 */
public final class SurvivalReporter {

    public static void report(Context context) throws Exception {
        if (DateStore.isToday(context, DateStore.DateKey.SurvivalDate.name())) {
            return;
        }
        // The day is marked before the add, so a failing add is not retried until the next day.
        DateStore.markDate(context, DateStore.DateKey.SurvivalDate.name());
        Uploader.init(context);
        Uploader.store.add(context, Logger.getAppKey(context), "survival", SessionStore.getSessionId(context),
                new JSONObject().put("t", System.currentTimeMillis()), EventLevel.L5);
    }
}
