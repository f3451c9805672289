package sdk.crash.report.upload;

import android.content.Context;

import app.control.BitFlags;
import sdk.crash.report.StatAgent.EventLevel;
import sdk.crash.report.common.ConfigStore;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.common.SessionStore;
import sdk.crash.report.task.TaskExecutor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The upload queue: records go into package files under files/qhstat, oldest first, which
 * StatReporter sends and removes. A package is {type: {sessionId: [records]}}. An L9 record asks for
 * an upload at once; the rest wait for the timer (BackgroundTasks) or the next upload.
 */
public final class Uploader {
    public static Store store;
    private static volatile boolean urgent;

    public static synchronized void init(Context context) {
        if (store == null) {
            store = new Store(new File(context.getFilesDir(), "qhstat"));
        }
    }

    /** Uploads at once after an L9 record, when cloud control allows real-time uploads. */
    public static void flush(Context context) {
        if (urgent && SdkEnv.getRealtime(context) == 1) {
            urgent = false;
            Logger.upload(context, true);
        }
    }

    public static boolean hasPendingData(Context context) {
        init(context);
        return store.packages().length > 0;
    }

    public static boolean removeFirst(Context context) {
        init(context);
        File[] packages = store.packages();
        return packages.length > 0 && packages[0].delete();
    }

    /** Records an error of the session. */
    public static void recordError(Context context, String sessionId, JSONObject error) throws Exception {
        init(context);
        store.add(context, Logger.getAppKey(context), "exception", sessionId, error, EventLevel.L5);
        flush(context);
    }

    /** Records a new session's client info after delay seconds, so that what the app sets at its start is in it. */
    public static void recordClient(final Context context, final JSONObject client, long delay, final EventLevel level) {
        TaskExecutor.get(context).schedule(() -> {
            init(context);
            try {
                store.add(context, Logger.getAppKey(context), "client", SessionStore.getSessionId(context), client, level);
            } catch (Exception e) {
                Logger.error("Uploader", "Could not store the client info", e);
            }
            flush(context);
            return null;
        }, delay, TimeUnit.SECONDS);
    }

    /** New flags from cloud control: the types turned off before are on again, until addEntry turns them off. */
    public static void addFlags(Context context, String appKey, BitFlags flags) {
        ConfigStore.clearMap(context, "QH_SDK_off_" + appKey);
    }

    /** Turns off a type of record for the app key: add() drops it. */
    public static void addEntry(Context context, String appKey, String type) {
        ConfigStore.put(context, "QH_SDK_off_" + appKey, type, true);
    }

    public static final class Store {
        private final File dir;

        Store(File dir) {
            this.dir = dir;
            dir.mkdirs();
        }

        synchronized File[] packages() {
            File[] files = dir.listFiles();
            if (files == null) {
                return new File[0];
            }
            Arrays.sort(files);
            return files;
        }

        /** Adds the record to the newest package, or to a new one once that one has reached the package size. */
        public synchronized void add(Context context, String appKey, String type, String sessionId, JSONObject record,
                EventLevel level) throws Exception {
            if (ConfigStore.get(context, "QH_SDK_off_" + appKey, type) != null) {
                return;
            }
            File[] files = packages();
            File last = files.length == 0 ? null : files[files.length - 1];
            File file = last != null && last.length() < SdkEnv.getMaxPackageSize(context) ? last : new File(dir,
                    String.format(Locale.ROOT, "%019d", last == null ? 0 : Long.parseLong(last.getName()) + 1));
            JSONObject pkg = file.exists() ? new JSONObject(Logger.bytesToString(read(file))) : new JSONObject();
            JSONObject sessions = pkg.optJSONObject(type);
            if (sessions == null) {
                pkg.put(type, sessions = new JSONObject());
            }
            JSONArray records = sessions.optJSONArray(sessionId);
            if (records == null) {
                sessions.put(sessionId, records = new JSONArray());
            }
            records.put(record);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pkg.toString().getBytes("UTF-8"));
            }
            if (level == EventLevel.L9) {
                urgent = true;
            }
        }

        /** The oldest package, or no bytes. */
        public synchronized byte[] readPackage(Context context) {
            File[] files = packages();
            try {
                return files.length == 0 ? new byte[0] : read(files[0]);
            } catch (IOException e) {
                return new byte[0];
            }
        }

        public synchronized void clear() {
            for (File file : packages()) {
                file.delete();
            }
        }

        private static byte[] read(File file) throws IOException {
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            return bytes;
        }
    }
}
