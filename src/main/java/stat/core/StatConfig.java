/*
 * Static configuration holder whose getters return private fields, some ignoring their Context
 * argument; only autoTrack and appKey have setters here. init hands the app key to both this class
 * and SdkUtils, then calls Action.load. setChannel forwards to SdkContext instead of updating
 * channelId.
 */
package stat.core;

import android.content.Context;

import analytics.sdk.core.stat.common.Action;
import analytics.sdk.core.stat.common.SdkContext;
import analytics.sdk.core.stat.common.SdkUtils;

public class StatConfig {
  private static String version = "";

  private static String channelId = null;

  private static boolean debugMode = false;

  private static boolean strictMode = false;

  private static boolean autoTrack = false;

  private static boolean crashReport = false;
  private static boolean enabled = true;
  private static boolean sessionReport = false;

  private static boolean activityTracking = false;

  private static long userId = 0L;

  private static String sessionId = null;

  private static int maxRetry = 0;
  private static int flags = 4;
  private static boolean cacheEnabled = false;
  private static String appKey = null;

  public static boolean isActivityTracking(Context context)
  {
     return activityTracking;
  }

  public static String getChannelId() {
     return channelId;
  }

  /**
   * Every bit of type must be set in flags. With flags 4, hasFlag(4) and hasFlag(0) are true,
   * while hasFlag(6) is false because 6 & 4 is 4.
   */
  public static boolean hasFlag(int type) {
     return (type & flags) == type;
  }

  public static boolean isSessionReport() {
     return sessionReport;
  }

  public static boolean isDebugMode()
  {
     return debugMode;
  }

  public static boolean isStrictMode()
  {
     return strictMode;
  }

  public static boolean isAutoTrack()
  {
     return autoTrack;
  }
  public static boolean isCrashReport(Context context) {
     return crashReport;
  }

  public static boolean isCacheEnabled() {
     return cacheEnabled;
  }

  public static boolean isEnabled() {
     return enabled;
  }

  public static int getMaxRetry() {
     return maxRetry;
  }

  /**
   * True only when userId is exactly 1. It starts at 0, and no method here changes it.
   */
  public static boolean isStarted(Context context)
  {
     return userId == 1L;
  }

  /**
   * Returns the sessionId field, not userId.
   */
  public static String getUserId()
  {
     return sessionId;
  }

  /**
   * The appKey argument goes to SdkUtils and to the field that getAppKey returns.
   */
  public static void init(Context context, String appKey)
  {
     SdkContext.init(context);
     StatConfig.appKey = appKey;
     SdkUtils.setAppKey(appKey);
     Action.load();
  }

  public static void setAutoTrack(boolean flag)
  {
     autoTrack = flag;
  }

  /**
   * Only SdkContext is updated, so channelId, and with it getChannelId, keeps its value.
   */
  public static void setChannel(String id)
  {
     SdkContext.setChannel(id);
  }

  @Deprecated
  public static String getVersion()
  {
     return version;
  }

  public static String getAppKey()
  {
     return appKey;
  }
}
