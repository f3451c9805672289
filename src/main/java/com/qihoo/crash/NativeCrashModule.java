/*
 * Captures native crashes and uploads the dump they leave behind. init loads the native library,
 * starts native collection through a reflective loader call, and then schedules an upload right
 * away and again when SdkInitializer reports back. Each scheduled task runs on TaskExecutor, holds
 * the "native_log_upload" file lock and calls uploadNativeCrash. uploadNativeCrash checks the SDK
 * modes, the dump file and a per-day counter. It then compresses and encodes the dump, wraps it in
 * a JSON envelope, posts it through UploadClient and deletes the file once the post succeeds.
 */
package com.qihoo.crash;

import android.content.Context;
import android.util.Base64;

import com.qihoo.stat.sdk.task.TaskExecutor;
import com.qihoo.stat.sdk.upload.UploadClient;
import com.qihoo.stat.sdk.util.CrashRecord;
import com.qihoo.stat.sdk.util.CryptoWriter;
import com.qihoo.stat.sdk.util.DailyRecord;
import com.qihoo.stat.sdk.util.DeviceInfo;
import com.qihoo.stat.sdk.util.FileLock;
import com.qihoo.stat.sdk.util.HeaderBuilder;
import com.qihoo.stat.sdk.util.Logger;
import com.qihoo.stat.sdk.util.Preferences;
import com.qihoo.stat.sdk.util.SdkInitializer;
import com.qihoo.stat.sdk.util.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeCrashModule {

    private static final String TAG = "NativeModule";
    /**
     * Preferences key holding how many uploads were started today; it is compared against
     * ServerConfig's daily limit.
     */
    private static final String UPLOADED_COUNT_KEY = "TodayNativeException";
    /**
     * Dump file name, resolved under context.getFilesDir(); uploadNativeCrash reads it and deletes
     * it after a successful upload.
     */
    private static final String NATIVE_CRASH_FILE = "_ccrash.dmp";

    /**
     * Each stage returns early on failure, in order: disabled collection, library load error,
     * reflective loader error. Later stages therefore run only when the native side is in place.
     */
    public static void init(final Context context) {
        if (!SdkConfig.isAutoCollectNative()) {
            Logger.info(TAG, "isAutoCollectNativeCrash is false ");
            return;
        }
        try {
            System.loadLibrary("qhsdk-crash");
        } catch (Throwable th) {
            Logger.error(TAG, "load library error.", th);
            return;
        }
        try {
            Class<?> loader = Class.forName("com.qh.sdk.report.crash.NativeLoader");
            Method m = loader.getMethod("initNativeCrashCollect", String.class);
            // The native side receives the package name followed by "/files" as its directory
            // argument.
            m.invoke(null, context.getPackageName() + "/files");
        } catch (Throwable th) {
            Logger.error(TAG, "Native 崩溃捕获需要集成相关的jar包,如有问题请联系数据平台部", th);
            return;
        }
        try {
            // One upload is scheduled now, and one more from whichever SdkInitializer callback
            // fires, success or failure. onCompleted schedules nothing.
            scheduleUpload(context);
            SdkInitializer.initialize(context, new SdkInitializer.InitCallback() {
                @Override
                public final void onSuccess(boolean result, int code) {
                    scheduleUpload(context);
                }

                @Override
                public final void onFailure(boolean result, int code) {
                    scheduleUpload(context);
                }

                @Override
                public final void onCompleted() {
                }
            });
        } catch (Throwable th) {
            Logger.error(TAG, "load library error.", th);
            return;
        }
    }

    /**
     * Proceeds only when neither manual nor safe mode is on, the dump exists, and today's count is
     * below the daily limit. The count is incremented before any I/O, so a failed upload still
     * uses up a slot.
     */
    static void uploadNativeCrash(Context context) throws Exception {
        long upload;
        File crashFile = new File(context.getFilesDir().getPath(), NATIVE_CRASH_FILE);
        boolean shouldUpload = false;
        if (SdkConfig.isManualMode(context)) {
            Logger.info(TAG, "now is manual mode");
        } else if (SdkConfig.isSafeMode(context)) {
            Logger.info(TAG, "now is safe mode ");
        } else if (!crashFile.exists()) {
            Logger.info(TAG, "native crash file is not exits ");
        } else {
            // the upload counter is reset on the first upload attempt of each day
            if (DailyRecord.isRecordedToday(context, DailyRecord.DailyRecordKey.TodayNativeExceptionDate.name())) {
                upload = Preferences.getLong(context, UPLOADED_COUNT_KEY, 0L);
            } else {
                Preferences.putLong(context, UPLOADED_COUNT_KEY, 0L);
                DailyRecord.markToday(context, DailyRecord.DailyRecordKey.TodayNativeExceptionDate.name());
                upload = 0L;
            }
            // Example: with a limit of 3 and a stored count of 2, the count becomes 3 and the
            // upload runs. The next call on the same day finds 3 < 3 false and skips.
            if (upload < ServerConfig.getDailyLimit(context)) {
                Preferences.putLong(context, UPLOADED_COUNT_KEY, upload + 1);
                shouldUpload = true;
            }
        }
        if (shouldUpload) {
            byte[] encodedData;
            boolean complete;
            InputStream in = null;
            ByteArrayOutputStream byteOut = null;
            GZIPOutputStream zipOut = null;
            CryptoWriter crypto = null;
            try {
                byteOut = new ByteArrayOutputStream();
                zipOut = new GZIPOutputStream(byteOut);
                // Chain: bytes written to crypto.out flow into the gzip stream, and from there
                // into byteOut in memory.
                crypto = new CryptoWriter(zipOut, ServerConfig.getEncryptKey(context));
                in = new FileInputStream(crashFile);
                byte[] buf = new byte[2048];
                // The file is read in 2048-byte chunks. complete is true when read returns <= 0,
                // and false when the size check stops early. CrashRecord receives it to mark a
                // truncated dump.
                while (true) {
                    int read = in.read(buf);
                    if (read <= 0) {
                        complete = true;
                        break;
                    }
                    // stop reading once the writer is over its size limit
                    if (crypto.size > crypto.maxSize) {
                        complete = false;
                        break;
                    }
                    crypto.out.write(buf, 0, read);
                }
                // Closing crypto and then zipOut before toByteArray makes the gzip stream write
                // its trailer. Reading byteOut earlier would give an incomplete gzip payload.
                crypto.close();
                zipOut.close();
                encodedData = byteOut.toByteArray();
            } catch (IOException e) {
                Logger.error(TAG, "uploadToServer", e);
                throw new Exception(e);
            } finally {
                Logger.closeQuietly(byteOut);
                Logger.closeQuietly(in);
                Logger.closeQuietly(crypto);
                Logger.closeQuietly(zipOut);
            }
            if (encodedData == null) {
                Logger.warn(TAG, "native file data is null", null);
                return;
            }
            // Flag 2 is Base64.NO_WRAP, so the payload is a single line with no newlines.
            String body = Logger.toText(Base64.encode(encodedData, 2));
            String processName = Logger.getProcessName(context);
            long now = System.currentTimeMillis();
            String deviceKey = DeviceInfo.getDeviceId(context);
            // Envelope shape: {"header": HeaderBuilder output, "exception": {deviceId: [crash
            // record]}}.
            JSONObject root = new JSONObject();
            JSONArray records = new JSONArray();
            JSONObject grouped = new JSONObject();
            JSONObject header = HeaderBuilder.build(context, Logger.getAppKey(context));
            records.put(CrashRecord.create(body, "fatal", processName, now, ServerConfig.getVersionName(), complete));
            grouped.put(deviceKey, records);
            root.put("header", header);
            root.put("exception", grouped);
            // The dump is removed only when UploadClient.upload returns true. Otherwise it stays
            // for a later attempt, which is still bounded by the daily counter.
            if (UploadClient.upload(context, root)) {
                Logger.info(TAG, "upload native log success ,delete native crash file");
                crashFile.delete();
            }
            return;
        }
    }

    /**
     * Captures the application context, so the queued task holds no reference to the caller's
     * context.
     */
    private static void scheduleUpload(Context context) {
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance(appContext).execute(new UploadTask(false) {
            @Override
            public final void doUpload() {
                FileLock fileLock = null;
                try {
                    // If tryLock fails, this run skips the upload. Every branch unlocks and closes
                    // the lock, and it ignores errors from the release.
                    fileLock = FileLock.acquire(appContext, "native_log_upload");
                    if (!fileLock.tryLock()) {
                        Logger.info(NativeCrashModule.TAG, "locked");
                        if (fileLock != null) {
                            try {
                                fileLock.unlock();
                                fileLock.close();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        uploadNativeCrash(appContext);
                        if (fileLock != null) {
                            try {
                                fileLock.unlock();
                                fileLock.close();
                            } catch (Exception e2) {
                            }
                        }
                    }
                } catch (Throwable th) {
                    Logger.error(NativeCrashModule.TAG, "init error.", th);
                    if (fileLock != null) {
                        try {
                            fileLock.unlock();
                            fileLock.close();
                        } catch (Exception e3) {
                        }
                    }
                }
            }
        });
    }
}
