package sdk.crash.report.common;

import android.content.Context;

import sdk.crash.report.upload.Uploader;

/**
 * Records an uncaught exception as an error of the session before the process ends, then hands it
 * to the handler that was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            Uploader.recordError(context, SessionStore.getSessionId(context), ReportBuilder.buildError(Logger.stackTraceOf(e),
                    thread.getName(), "crash", SharedPrefs.getString(context, "uid", ""), System.currentTimeMillis(),
                    SdkEnv.getSdkVersion()));
        } catch (Throwable ignored) {
        }
        // A second capture finds this handler installed already; it is not its own previous one.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
