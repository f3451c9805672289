package sdk.crash.report.task;

import android.content.Context;

import sdk.crash.report.StatAgent.EventLevel;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SessionStore;
import sdk.crash.report.common.SharedPrefs;
import sdk.crash.report.upload.Uploader;

import org.json.JSONObject;

/**
 * Ad monitoring: the first start after the install records one activation ("active") with the
 * install time, for crediting the ad that brought the user.
 */
public final class AdMonitor {

    public static void init(final Context context) {
        TaskExecutor.get(context).execute(() -> {
            try {
                if (SharedPrefs.getLong(context, "activated", 0) > 0) {
                    return;
                }
                SharedPrefs.putLong(context, "activated", System.currentTimeMillis());
                Uploader.init(context);
                Uploader.store.add(context, Logger.getAppKey(context), "active", SessionStore.getSessionId(context),
                        new JSONObject().put("install", context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).firstInstallTime), EventLevel.L5);
            } catch (Exception e) {
                Logger.error("AdMonitor", "", e);
            }
        });
    }
}
