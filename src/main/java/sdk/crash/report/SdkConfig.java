/*
 * Holds process-wide SDK settings in static fields that other classes read through static getters;
 * for example, NativeCrashReporter checks the crash-reporting flag, manual mode and safe mode.
 * setAppKey and setVersionName pass values on to SdkEnv, Logger and SharedPrefs and log any
 * Throwable instead of throwing it. Manual and safe mode are stored as longs, where 1 means on.
 * Named switches count as on until set otherwise, and hasFeature tests bits against a fixed mask.
 */
package sdk.crash.report;

import android.content.Context;

import sdk.crash.report.core.Reporter;
import sdk.crash.report.util.DefaultHttpClient;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.common.SharedPrefs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SdkConfig {
    private static boolean recordEnabled = true;
    /**
     * Mask checked by hasFeature; the default 4 has only bit 2 set, so hasFeature(4) is true while
     * hasFeature(1) and hasFeature(6) are false.
     */
    private static int featureMask = 4;

    /**
     * Set to 1 or 0 by setManualMode; isManualMode is true only for 1.
     */
    private static long manualMode;
    private static boolean backgroundUpload;
    private static boolean debugMode;
    private static String appKey;
    private static String versionName;
    private static boolean offlineMode;
    private static String productName;
    private static String sessionId = "";
    private static boolean fileNameUseAppkey;
    private static boolean anrEnabled;
    private static boolean legacyFlag;
    private static int retryCount;
    /**
     * Set to 1 or 0 by setSafeMode; isSafeMode is true only for 1, and the Context arguments of
     * both are not read.
     */
    private static long safeMode;
    private static boolean logEnabled;
    private static boolean nativeEnabled;

    /**
     * Per-key overrides read by isSwitchOn; a key with no entry counts as on.
     */
    private static Map<String, Boolean> switches = new HashMap<>();
    /**
     * getCustomKeys returns this same set, so every caller shares it and sees changes made by the
     * others.
     */
    private static final Set<String> customKeys = new HashSet<>();

    /**
     * getHttpClient returns this instance; no setter in this class replaces it.
     */
    private static HttpClient httpClient = new DefaultHttpClient();
    /**
     * Gates NativeCrashReporter.init; it starts false and is set only by
     * openAutoCollectNativeCrash.
     */
    private static boolean crashReportingEnabled = false;
    private static boolean initialized = false;
    private static Reporter reporter = null;
    private static String qosServiceClass = "com.qihoo360.qos.QosService";
    private static String abTestPrefix = "com.qh360.fdc.report.abtest.";
    private static boolean uploadEnabled = true;

    /**
     * Only fetches the application context and logs; any exception is ignored. It is called from
     * setManualMode.
     */
    private static synchronized void registerReceiver(Context context) {
        try {
            context.getApplicationContext();
            Logger.debug("QHConfig", "has register broadcastReceiver");
        } catch (Exception ignored) {
        }

    }

    public static void setSafeMode(Context context, boolean bool) {
        safeMode = bool ? 1 : 0;
    }

    public static boolean isDebugMode(Context context) {
        Logger.debug("QHConfig", "isDebugMode");
        return debugMode;
    }

    public static boolean isManualMode(Context context) {
        return manualMode == 1;
    }

    public static boolean isSafeMode(Context context) {
        return safeMode == 1;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static HttpClient getHttpClient() {
        return httpClient;
    }

    public static String getQosServiceClass() {
        return qosServiceClass;
    }

    public static Set<String> getCustomKeys() {
        return customKeys;
    }

    public static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public static boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    public static void openAutoCollectNativeCrash() {
        crashReportingEnabled = true;
    }

    public static boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isEnabledBackgroundUpload() {
        Logger.debug("QHConfig", "isEnabledBackgroundUpload");
        return backgroundUpload;
    }

    public static boolean isFileNameUseAppkey() {
        return fileNameUseAppkey;
    }

    public static boolean isRecordEnabled() {
        return recordEnabled;
    }

    @Deprecated
    public static boolean isLegacyFlag() {
        return legacyFlag;
    }

    public static boolean isAnrEnabled() {
        return anrEnabled;
    }

    public static boolean isOfflineMode(Context context) {
        return offlineMode;
    }

    public static String getProductName() {
        return productName;
    }

    @Deprecated
    public static String getSessionId() {
        return sessionId;
    }

    private static int logLevel = 1;

    /**
     * Forwards the version to SdkEnv; any Throwable from it is logged and dropped.
     */
    public static void setVersionName(String version) {
        Logger.debug("QHConfig", "setVersionName: versionName: " + version);
        try {
            SdkEnv.setVersionName(version);
        } catch (Throwable e) {
            Logger.error("QHConfig", "setVersionName", e);
        }

    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Stores the mode as 1 or 0, then passes the context to registerReceiver.
     */
    public static void setManualMode(Context context, boolean mode) {
        manualMode = mode ? 1 : 0;
        registerReceiver(context);
    }

    public static String getAbTestPrefix() {
        return abTestPrefix;
    }

    public static void putSwitch(String key, Boolean state) {
        switches.put(key, state);
    }

    /**
     * Keys without an entry or mapped to null return true; e.g. after putSwitch("x", false), only
     * "x" reports off.
     */
    public static boolean isSwitchOn(String key) {
        Boolean state = switches.get(key);
        if (state == null) {
            return true;
        }
        return state;
    }

    /**
     * SdkEnv.init runs first, so if it throws, neither the appKey field nor the Logger key is set;
     * SharedPrefs.commit runs last.
     */
    public static void setAppKey(Context context, String appkey) {
        Logger.debug("QHConfig", "setAppkey: context: " + context + " appkey: " + appkey);
        try {
            SdkEnv.init(context);
            appKey = appkey;
            Logger.setAppKey(appkey);
            SharedPrefs.commit();
        } catch (Throwable e) {
            Logger.error("QHConfig", "setAppkey", e);
        }

    }

    /**
     * True only when every bit of the argument is set in the stored mask; an argument of 0 always
     * passes because 0 & mask is 0.
     */
    public static boolean hasFeature(int featureMask) {
        return (SdkConfig.featureMask & featureMask) == featureMask;
    }

    public static void setFileNameUseAppkey(boolean useAppKey) {
        Logger.debug("QHConfig", "setFileNameUseAppkey: fileNameUseAppkey: " + useAppKey);
        fileNameUseAppkey = useAppKey;
    }

    /**
     * Package-private accessor; reporter starts null, and no method in this class assigns it.
     */
    static Reporter getReporter() {
        return reporter;
    }
}
