package sdk.crash.report.common;

import android.content.Context;

import app.control.BitFlags;
import sdk.crash.report.upload.Uploader;

/**
 * The SDK's environment: its context, server and version, and the settings that cloud control
 * sends (kept in SharedPrefs, read back where the SDK acts on them).
 */
public final class SdkEnv {
    /** The stats server: events go to <serverUrl>/pstat/plog.php, the cloud-control query to /su/index.php. */
    public static String serverUrl = "https://p.stats.example";
    /** How many of the SDK's own errors ("dcsdk") this process has posted. */
    public static int dcsdkErrorCount;
    static String versionName;
    private static Context context;

    public static void init(Context c) {
        context = toAppContext(c);
    }

    public static Context getContext() {
        return context;
    }

    /** The application context, or the given one if asking for it fails. */
    public static Context toAppContext(Context c) {
        try {
            return c.getApplicationContext();
        } catch (Throwable e) {
            return c;
        }
    }

    /** The background part of init: the upload store. */
    public static void setup(Context c) {
        Uploader.init(c);
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    public static void setVersionName(String version) {
        versionName = version;
    }

    /** The cloud's feature bits; all set (-1) until cloud control sends them. */
    public static BitFlags getFlags(Context c) {
        return new BitFlags(SharedPrefs.getLong(c, "flags", -1));
    }

    public static void setFlags(Context c, long flags) {
        SharedPrefs.putLong(c, "flags", flags);
    }

    /**
     * Sampling: the percent of devices that report "activity" or plan "A"/"B" events, all of them
     * until cloud control sets one. A device keeps its place (from its device key) across runs.
     */
    public static boolean shouldReport(Context c, String key) {
        long percent = hasKey(c, key) ? getLong(c, key) : 100;
        return (Logger.getDeviceKey(c).hashCode() & 0x7fffffff) % 100 < percent;
    }

    public static long getLong(Context c, String key) {
        return SharedPrefs.getLong(c, "env_" + key, 0);
    }

    public static void setLong(Context c, String key, long value) {
        SharedPrefs.putLong(c, "env_" + key, value);
    }

    public static boolean hasKey(Context c, String key) {
        return SharedPrefs.contains(c, "env_" + key);
    }

    /** One digit per protocol to try, in order; 1 is the plain form POST. */
    public static int getProtocolCode(Context c) {
        return 1;
    }

    /** Hours between cloud-control queries. */
    public static long getUpdateInterval() {
        return 24;
    }

    public static String getCurrentVersion(Context c) {
        return SharedPrefs.getString(c, "cv", "0");
    }

    public static void setVersion(Context c, String version) {
        SharedPrefs.putString(c, "cv", version);
    }

    /** Native crash uploads allowed a day. */
    public static long getDailyLimit(Context c) {
        return 3;
    }

    public static long getBufferSize(Context c) {
        return SharedPrefs.getLong(c, "bufferSize", 2 * 1024 * 1024L);
    }

    public static void setBufferSize(Context c, long value) {
        SharedPrefs.putLong(c, "bufferSize", value);
    }

    /** Milliseconds between timed uploads. */
    public static long getSendInterval(Context c) {
        return SharedPrefs.getLong(c, "sendInterval", 30 * 1000L);
    }

    public static void setSendInterval(Context c, long value) {
        SharedPrefs.putLong(c, "sendInterval", value);
    }

    /** Bytes a package grows to before the next record starts a new one. */
    public static long getMaxPackageSize(Context c) {
        return SharedPrefs.getLong(c, "maxPackageSize", 5 * 1024L);
    }

    public static void setMaxPackageSize(Context c, long value) {
        SharedPrefs.putLong(c, "maxPackageSize", value);
    }

    /** 1 when L9 records go out at once. */
    public static long getRealtime(Context c) {
        return SharedPrefs.getLong(c, "realtime", 1);
    }

    public static void setRealtime(Context c, long value) {
        SharedPrefs.putLong(c, "realtime", value);
    }

    public static void setBackgroundInterval(Context c, long value) {
        SharedPrefs.putLong(c, "backgroundInterval", value);
    }

    public static void setRetryTimes(Context c, long value) {
        SharedPrefs.putLong(c, "retryTimes", value);
    }

    public static void setMaxStorageSize(Context c, long value) {
        SharedPrefs.putLong(c, "maxStorageSize", value);
    }

    public static void setRealtimePolicy(Context c, long value) {
        SharedPrefs.putLong(c, "realtimePolicy", value);
    }

    public static void setFailBack(Context c, long value) {
        SharedPrefs.putLong(c, "failBack", value);
    }

    public static void setMaxEvents(Context c, long value) {
        SharedPrefs.putLong(c, "maxEvents", value);
    }

    public static void setTimeoutMs(Context c, long value) {
        SharedPrefs.putLong(c, "timeoutMs", value);
    }

    public static void setMaxNetFileSize(Context c, long value) {
        SharedPrefs.putLong(c, "maxNetFileSize", value);
    }

    public static void setMaxConcurrentConnections(Context c, long value) {
        SharedPrefs.putLong(c, "maxConcurrentConnections", value);
    }

    public static void setCustomLong(Context c, String key, Long value) {
        SharedPrefs.putLong(c, "custom_" + key, value);
    }
}
