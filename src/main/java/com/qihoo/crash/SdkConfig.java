/*
 * Process-wide static configuration for the SDK, read by other SDK classes; for example,
 * NativeCrashModule consults isAutoCollectNative, isManualMode and isSafeMode. This class has
 * setters only for safe mode, manual mode, the performance level, the file-name flag, the app key,
 * the version name and the server URLs. Every other field keeps its initializer value and is
 * exposed through a getter. Most Context parameters are accepted but not read. setAppKey,
 * setVersionName and setServerUrls pass values on to ServerConfig and Logger, and they log
 * failures instead of throwing.
 */
package com.qihoo.crash;

import android.content.Context;
import android.net.Uri;

import com.qihoo.mysdk.report.abtest.AbTestSdk;
import com.qihoo.stat.sdk.util.Flusher;
import com.qihoo.stat.sdk.util.HttpClientImpl;
import com.qihoo.stat.sdk.util.Logger;
import com.qihoo.stat.sdk.util.ServerConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SdkConfig {

    private static boolean initialized = false;

    private static boolean secureMode = false;

    private static boolean backgroundUpload = false;

    /**
     * safeMode and manualMode hold only 0 or 1, written by their setters; isSafeMode and
     * isManualMode test for == 1.
     */
    private static long safeMode = 0;
    private static long manualMode = 0;
    private static boolean debugMode = false;
    private static boolean legacyFlag = false;

    private static int logLevel = 0;

    private static String appKey = null;
    private static String deviceId = null;
    private static String channel = null;
    private static String legacyUserId = "";
    private static boolean fileNameUseAppkey = false;
    private static boolean enabled = true;

    static {
        new HashMap<>();
    }

    /**
     * getBlockedPackages returns this same set object, so every caller shares and sees the same
     * contents.
     */
    private static final Set<String> blockedPackages = new HashSet<String>();

    /**
     * Default client, returned by getHttpClient.
     */
    private static HttpClient httpClient = new HttpClientImpl();

    private static boolean sendDataEnabled = true;


    /**
     * Defaults to false, which makes NativeCrashModule.init return at its first check.
     */
    private static boolean autoCollectNative = false;

    private static boolean anrEnabled = false;

    private static boolean abTestEnabled = false;
    private static AbTestSdk abTestSdk = null;
    private static String abTestPrefix = "com.qihoo.mysdk.report.abtest.";

    /**
     * Bitmask tested by hasPerformanceFlag; the default 4 sets only bit 2.
     */
    private static int performanceLevel = 4; // binary 00000100

    private static int retryCount = 1;

    private static synchronized void registerReceiver(Context context) {
        try {
            Context ctx = context.getApplicationContext();

            Logger.info("QHConfig", "has register broadcastReceiver");

        } catch (Exception e) {
        }
    }

    /**
     * The Context is not read; true stores 1 and false stores 0.
     */
    public static void setSafeMode(Context context, boolean b) {
        safeMode = b ? 1 : 0;
    }

    /**
     * Logs on every call before returning the flag.
     */
    public static boolean isDebugMode(Context context) {
        Logger.info("QHConfig", "isDebugMode");
        return debugMode;
    }

    public static boolean isManualMode(Context context) {
        return manualMode == 1;
    }

    public static boolean isSafeMode(Context context) {
        return safeMode == 1;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static HttpClient getHttpClient() {
        return httpClient;
    }

    public static Set<String> getBlockedPackages() {
        return blockedPackages;
    }

    public static boolean isSendDataEnabled() {
        return sendDataEnabled;
    }

    public static boolean isAutoCollectNative() {
        return autoCollectNative;
    }

    public static boolean isAnrEnabled() {
        return anrEnabled;
    }

    public static boolean isAbTestEnabled() {
        return abTestEnabled;
    }

    public static boolean isBackgroundUpload() {
        Logger.info("QHConfig", "isEnabledBackgroundUpload");
        return backgroundUpload;
    }

    public static boolean isFileNameUseAppkey() {
        return fileNameUseAppkey;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @Deprecated
    public static boolean isLegacyFlag() {
        return legacyFlag;
    }

    public static boolean isSecureMode() {
        return secureMode;
    }


    public static void setPerformanceLevel(int performanceLevel) {
        Logger.info("QHConfig", "setPerformanceLevel: " + performanceLevel);
        SdkConfig.performanceLevel = performanceLevel;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    @Deprecated
    public static String getLegacyUserId() {
        return legacyUserId;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /**
     * Stores the flag, then calls registerReceiver with the same context.
     */
    public static void setManualMode(Context context, boolean b) {
        manualMode = b ? 1 : 0;
        registerReceiver(context);
    }

    public static String getAbTestPrefix() {
        return abTestPrefix;
    }

    /**
     * 设置appkey
     */
    public static void setAppKey(Context context, String appKey) {
        Logger.info("QHConfig", "setAppkey: context: " + context + " appkey: " + appKey);
        try {
            ServerConfig.init(context);

            Logger.saveAppKey(appKey);
            SdkConfig.appKey = appKey;
            Flusher.flush();

        } catch (Throwable e) {
            Logger.error("QHConfig", "setAppkey", e);
        }
    }

    /**
     * Every bit of flag must be set. With level 4: flag 4 gives true, flag 1 gives false, and flag
     * 5 gives false because 4 & 5 = 4, which is not 5.
     */
    public static boolean hasPerformanceFlag(int flag) {
        return (performanceLevel & flag) == flag;
    }

    public static void setFileNameUseAppkey(boolean fileNameUseAppkey) {
        Logger.info("QHConfig", "setFileNameUseAppkey: fileNameUseAppkey: " + fileNameUseAppkey);
        SdkConfig.fileNameUseAppkey = fileNameUseAppkey;
    }

    /**
     * Only forwards the name to ServerConfig, where NativeCrashModule reads it for crash records;
     * errors are logged, not thrown.
     */
    public static void setVersionName(String versionName) {
        Logger.info("QHConfig", "setVersionName: versionName: " + versionName);
        try {
            ServerConfig.setVersionName(versionName);
        } catch (Throwable e) {
            Logger.error("QHConfig", "setVersionName", e);
        }
    }

    /**
     * 设置监控地址
     */
    public static boolean setServerUrls(ServerUrls address) {
        Logger.info("QHConfig", (address != null) ? address.toString() : "address is null ");

        Logger.warn("QHConfig", "在Android P（即Android 9.0）开始，如果您的应用TargetSDK版本>=28，将默认禁止明文HTTP协议网络传输", null);
        try {
            Uri uri = Uri.parse(address.baseUrl);
            String scheme = uri.getScheme();
            // Uri.getScheme returns null for a URL without a scheme; the resulting
            // NullPointerException is caught below and the URLs are left unchanged.
            if (scheme.startsWith("http")) {
                ServerConfig.plogUrl = address.baseUrl + "/pstat/plog.php";
                ServerConfig.updateUrl = address.baseUrl + "/update/update.php";
                Logger.info("QHConfig", "set serverUrl: " + address.baseUrl);
            } else {
                Logger.warn("QHConfig", "修改Qdas SDK打点地址失败，格式应为：https(s)://p.stats.example", null);
            }
        } catch (Throwable e) {
            Logger.warn("QHConfig", "serverUrl", e);
        }

        try {
            Uri uri = Uri.parse(address.configUrl);
            String scheme = uri.getScheme();
            if (scheme.startsWith("http")) {
                // configUrl is stored exactly as given, with no path appended, unlike the other
                // endpoints.
                ServerConfig.configUrl = address.configUrl;
                Logger.info("QHConfig", "set configServerUrl: " + address.configUrl);
            } else {
                Logger.warn("QHConfig", "修改Qdas SDK云控地址失败，格式应为：https(s)://sdk.stats.example", null);
            }
        } catch (Throwable e) {
            Logger.warn("QHConfig", "controlUrl", e);
        }

        try {
            Uri uri = Uri.parse(address.abtestUrl);
            String scheme = uri.getScheme();
            if (scheme.startsWith("http")) {
                ServerConfig.abtestUrl = address.abtestUrl + "/abtest/cloud.so";
                Logger.info("QHConfig", "set abtestServerUrl: " + address.abtestUrl);
            } else {
                Logger.warn("QHConfig", "修改Qdas SDK ABTest实验更新地址失败，格式应为：http(s)://abtest.stats.example", null);
            }
        } catch (Throwable e) {
            Logger.warn("QHConfig", "abtestUrl", e);
        }

        try {
            Uri uri = Uri.parse(address.activeUrl);
            String scheme = uri.getScheme();
            if (scheme.startsWith("http")) {
                // A single activeUrl sets three endpoints, each with its own path suffix.
                ServerConfig.activeUrl = address.activeUrl + "/app/ac.do";
                ServerConfig.activeUrl2 = address.activeUrl + "/app/ac1.do";
                ServerConfig.sdkUrl = address.activeUrl + "/app/sdk.do";
                Logger.info("QHConfig", "set appActiveUrl: " + address.activeUrl);
            } else {
                Logger.warn("QHConfig", "修改Qdas SDK appActiveUrl地址失败，格式应为：http(s)://xxx.xxx.xx", null);
            }
        } catch (Throwable e) {
            Logger.warn("QHConfig", "activeUrl", e);
        }
        return true;
    }

    /**
     * Package-private access to the A/B test instance, which is null unless assigned.
     */
    static AbTestSdk getAbTestSdk() {
        return abTestSdk;
    }
}
