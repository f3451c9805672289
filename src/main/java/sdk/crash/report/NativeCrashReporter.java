/*
 * Sets up native crash capture and uploads any dump file it finds. init stops early unless crash
 * reporting was switched on through SdkConfig.openAutoCollectNativeCrash, then loads the native
 * library and starts collection through a loader class found by reflection. If either step fails,
 * no upload is ever scheduled. Otherwise an upload attempt is queued at once and again on each
 * foreground and background change that LifecycleMonitor reports. Each attempt runs on
 * TaskExecutor under a named ReportLock, checks modes and a daily limit, gzips and Base64-encodes
 * the dump into a JSON report, and deletes the file only after a successful send.
 */
package sdk.crash.report;

import android.content.Context;
import android.util.Base64;

import sdk.crash.report.task.TaskExecutor;
import app.report.StatReporter;
import sdk.crash.report.common.ClientInfo;
import sdk.crash.report.common.DateStore;
import sdk.crash.report.util.LifecycleMonitor;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.ReportBuilder;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.common.SessionStore;
import sdk.crash.report.common.SharedPrefs;
import sdk.crash.report.stat.util.ReportLock;
import sdk.crash.report.util.SizeLimitedStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeCrashReporter {

    public static void init(final Context context) {
        // Native capture is opt-in: crashReportingEnabled starts false, and only
        // openAutoCollectNativeCrash sets it.
        if (!SdkConfig.isCrashReportingEnabled()) {
            Logger.debug("NativeModule", "isAutoCollectNativeCrash is false ");
            return;
        }
        try {
            // The library must load before the reflective call below; on failure the method
            // returns, so no upload task is queued.
            System.loadLibrary("qhsdk-crash");
        } catch (Throwable e) {
            Logger.error("NativeModule", "load library error.", e);
            return;//load err
        }

        try {
            // The method is invoked as a static method (null receiver) with the package name
            // followed by "/files"; any failure, including a missing class, logs and returns
            // before uploads are scheduled.
            Class<?> cls = Class.forName("com.qh.sdk.report.crash.NativeLoader");
            Method method = cls.getMethod("initNativeCrashCollect", String.class);
            method.invoke(null, context.getPackageName() + "/files");

        } catch (Throwable e) {
            Logger.error("NativeModule", "Native 崩溃捕获需要集成相关的jar包,如有问题请联系数据平台部", e);
            return;
        }
        try {
            // One attempt runs immediately for a dump already on disk; the listener queues another
            // on every foreground and background event.
            scheduleUpload(context);
            LifecycleMonitor.register(context, new LifecycleMonitor.Listener() {
                @Override
                public void onForeground(boolean isFirst, int activityCount) {
                    scheduleUpload(context);

                }

                @Override
                public void onBackground(boolean isLast, int activityCount) {
                    scheduleUpload(context);
                }

                @Override
                public void onIdle() {

                }
            });
        } catch (Throwable th) {
            Logger.error("NativeModule", "load library error.", th);
        }
    }

    /**
     * Takes the application context for the queued task; DelayedTask(false) skips the device-key
     * wait, so execute runs as soon as the executor picks it up.
     */
    private static void scheduleUpload(Context context) {
        final Context appContext = context.getApplicationContext();
        TaskExecutor.get(appContext).execute(new DelayedTask(false) {
            @Override
            public void execute() {


                ReportLock lock = null;
                try {
                    // Lifecycle callbacks can queue several tasks; a task that fails tryLock skips
                    // this round rather than waiting, so only the lock holder reads and sends the
                    // dump.
                    lock = ReportLock.open(appContext, "native_log_upload");
                    if (!lock.tryLock()) {
                        Logger.debug("NativeModule", "locked");
                    } else {
                        boolean uploadNativeCrash = false;
                        // The dump's presence in the app files directory is what makes an upload
                        // possible.
                        File file = new File(appContext.getFilesDir().getPath(), "_ccrash.dmp");
                        // Manual mode, safe mode and a missing file each block the upload; they
                        // are checked in this order and only the first match is logged.
                        if (SdkConfig.isManualMode(appContext)) {
                            Logger.debug("NativeModule", "now is manual mode");
                        } else if (SdkConfig.isSafeMode(appContext)) {
                            Logger.debug("NativeModule", "now is safe mode ");
                        } else if (!file.exists()) {
                            Logger.debug("NativeModule", "native crash file is not exits ");
                        } else {
                            long todayExceptionCount = 0;
                            // The counter resets to 0 when the date stored under the key is not
                            // today, and today's date is saved.
                            if (DateStore.isToday(appContext, DateStore.DateKey.TodayNativeExceptionDate.name())) {
                                todayExceptionCount = SharedPrefs.getLong(appContext, "TodayNativeException", 0L);

                            } else {
                                SharedPrefs.putLong(appContext, "TodayNativeException", 0L);
                                DateStore.markDate(appContext, DateStore.DateKey.TodayNativeExceptionDate.name());
                            }

                            // The counter is raised before sending, so a failed send still uses
                            // one of today's slots; e.g. with a limit of 3 and a stored count of
                            // 3, nothing is sent until the date changes and the count resets.
                            if (todayExceptionCount < SdkEnv.getDailyLimit(appContext)) {
                                SharedPrefs.putLong(appContext, "TodayNativeException", (todayExceptionCount + 1));
                                uploadNativeCrash = true;
                            }

                        }
                        if (uploadNativeCrash) {
                            FileInputStream in = null;

                            ByteArrayOutputStream bos = null;
                            GZIPOutputStream gos = null;
                            SizeLimitedStream sls = null;
                            // Becomes false only if the size cap stops the copy early; it is
                            // passed to ReportBuilder as the completeness flag.
                            boolean dataComplete = true;
                            byte[] dataBytes;
                            try {
                                bos = new ByteArrayOutputStream();
                                gos = new GZIPOutputStream(bos);
                                // The wrapper carries the byte limit from SdkEnv.getBufferSize;
                                // the loop below compares its size with maxSize before writing
                                // each chunk.
                                sls = new SizeLimitedStream(gos, SdkEnv.getBufferSize(appContext));
                                in = new FileInputStream(file);
                                byte[] data = new byte[2048];
                                int c;
                                // Copies the dump in chunks of up to 2048 bytes into the gzip
                                // stream; it ends at end of file, or when size exceeds maxSize, in
                                // which case the remaining bytes are dropped and dataComplete is
                                // cleared.
                                while ((c = in.read(data)) > 0) {
                                    boolean writeSucc;
                                    if (sls.size > sls.maxSize) {
                                        writeSucc = false;
                                    } else {
                                        sls.out.write(data, 0, c);
                                        writeSucc = true;
                                    }
                                    if (!writeSucc) {
                                        dataComplete = false;
                                        break;//  超出maxlimit 直接break
                                    }
                                }
                                // finish writes the gzip trailer into bos; without it, toByteArray
                                // would return an incomplete gzip stream.
                                gos.finish();
                                bos.flush();

                                dataBytes = bos.toByteArray();
                            } catch (IOException exception) {
                                Logger.error("NativeModule", "uploadToServer", exception);
                                // A read or compress failure is rethrown wrapped and ends the task
                                // in the outer catch; the dump file is kept, but today's count has
                                // already been raised.
                                throw new Exception(exception);
                            } finally {
                                Logger.closeQuietly(bos);
                                Logger.closeQuietly(in);
                                Logger.closeQuietly(sls);
                                Logger.closeQuietly(gos);
                            }
                            if (dataBytes == null) {
                                Logger.debug("NativeModule", "native file data is null", (Throwable) null);
                            } else {

                                // NO_WRAP keeps the Base64 text free of line breaks, so it sits in
                                // one JSON string.
                                byte[] encoded = Base64.encode(dataBytes, Base64.NO_WRAP);
                                String data64 = Logger.bytesToString(encoded);
                                String currentProcess = Logger.getProcessName(android.os.Process.myPid());
                                long current = System.currentTimeMillis();
                                String sessionId = SessionStore.getSessionId(appContext);
                                // The payload has the form {"header": client info, "exception":
                                // {sessionId: [report]}}, where the report carries level "fatal",
                                // the process name, the current time, the SDK version and the
                                // completeness flag.
                                JSONObject dataObject0 = new JSONObject();
                                JSONArray exception = new JSONArray();
                                JSONObject exceptionGroup = new JSONObject();
                                JSONObject header = ClientInfo.build(appContext, Logger.getAppKey(appContext));
                                JSONObject report = ReportBuilder.build(data64,
                                        "fatal", currentProcess,
                                        current, SdkEnv.getSdkVersion(), dataComplete);
                                exception.put(report);
                                exceptionGroup.put(sessionId, exception);
                                dataObject0.put("header", header);
                                dataObject0.put("exception", exceptionGroup);
                                // The dump is deleted only when sendNow returns true; otherwise it
                                // stays for the next lifecycle-triggered attempt, subject to the
                                // daily limit.
                                if (StatReporter
                                        .sendNow(appContext, dataObject0)) {
                                    Logger.debug("NativeModule", "upload native log success ,delete native crash file");
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    Logger.error("NativeModule", "init error.", th);
                } finally {
                    // Runs in finally so the lock is released after success, an early skip or an
                    // exception; errors while releasing are ignored.
                    try {
                        if (lock != null) {
                            lock.unlock();
                            lock.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


}
