package sdk.crash.report.task;

import android.content.Context;

import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.upload.Uploader;

import java.util.concurrent.TimeUnit;

/**
 * The timed upload: after each send interval (cloud control's "s", in ms), queued packages go out
 * while the report policy is 1.
 */
public final class BackgroundTasks {

    public static void start(final Context context) {
        TaskExecutor.get(context).schedule(() -> {
            try {
                if (Logger.getReportPolicy(context) == 1 && Uploader.hasPendingData(context)) {
                    Logger.upload(context, true);
                }
            } finally {
                start(context);
            }
        }, SdkEnv.getSendInterval(context), TimeUnit.MILLISECONDS);
    }
}
