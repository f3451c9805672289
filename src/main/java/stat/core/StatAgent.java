/*
 * Static entry point for analytics. It initialises the SDK once, measures page and activity
 * durations, and hands events, page views and its own exceptions to ReportManager, uploading them
 * through SdkUtils.sendData. Nearly all work runs as Runnables on the executor shared with
 * EventDispatch, so public calls return before their effect happens. onPageStart sets currentPage
 * and pageStart for onPageEnd, and onResume sets sessionStart for reportPageEnd. Registered
 * activity callbacks drive onResume and reportPageEnd, and the state listener installed during
 * init triggers uploads.
 */
package stat.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import analytics.sdk.core.stat.common.Action;
import analytics.sdk.core.stat.common.AppStateMonitor;
import analytics.sdk.core.stat.common.DateStore;
import analytics.sdk.core.stat.common.EventBuilder;
import analytics.sdk.core.stat.common.HeaderBuilder;
import analytics.sdk.core.stat.common.ReportSender;
import analytics.sdk.core.stat.common.SdkContext;
import analytics.sdk.core.stat.common.SdkUtils;
import analytics.sdk.core.stat.common.SessionManager;
import analytics.sdk.core.stat.common.SessionTracker;
import analytics.sdk.core.stat.dispatch.Dispatcher;
import analytics.sdk.core.stat.event.EventDispatch;
import report.store.ReportManager;
import analytics.sdk.core.stat.setup.Initializer;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class StatAgent
{
  /**
   * Set by onPageStart and read by onPageEnd. Nothing clears them after an end, so a second
   * onPageEnd without a new start reuses the same page and start time.
   */
  private static String currentPage;
  private static long pageStart;
  /**
   * Start of the current resumed activity, set by onResume. reportPageEnd reports nothing while it
   * is not positive.
   */
  private static long sessionStart;
  private static String sessionPage;
  private static SessionTracker sessionTracker;
  /**
   * Shared with EventDispatch, so SDK tasks and dispatched events run on one executor.
   */
  static ExecutorService executor = EventDispatch.executor;

  /**
   * Set after the first attempt even when scheduling threw, so init never runs its setup twice.
   */
  private static boolean initialized = false;

  private static boolean pageReportEnabled = true;

  /**
   * Keeps the instant-report path in scheduleReport from starting an upload while one is running.
   */
  private static boolean uploading = false;

  /**
   * Set by setInstantReport, including from sendSessionData when offline. scheduleReport reads it
   * when the StartDate check passes and LastSendDate is unchanged.
   */
  private static boolean instantReport = false;

  private static String channel = null;

  private static boolean listening = false;
  /**
   * Set by the first onActivityResumed. A pause seen before any resume means callbacks were
   * registered while an activity was already in front.
   */
  private static boolean resumed = false;

  private static boolean callbacksRegistered = false;

  private StatAgent() {
  }

  public static boolean isListening() { return listening; }

  public static void setInstantReport(boolean reportNow)
  {
    instantReport = reportNow;
  }

  /**
   * Only the first call does work, and being synchronized, concurrent first calls cannot both pass
   * the check. Only SdkContext.init runs on the caller's thread. The sender, dispatcher, state
   * listener, configuration and Initializer are set up later on the executor, so that setup may
   * still be pending when init returns, and its failures are swallowed or only logged.
   */
  public static synchronized void init(final Context context)
  {
    if (initialized) {
      return;
    }
    try
    {
      // The application context is kept so that queued tasks hold no reference to an Activity.
      final Context appContext = context.getApplicationContext();
      SdkContext.init(appContext);

      final Runnable initTask = new Runnable() {
        public void run() {
          try {
            ReportSender.init(appContext);
            Dispatcher.init(appContext);
            StatAgent.registerListener(appContext);
            SdkContext.load(appContext);

            try {
              Initializer.init(appContext);
            } catch (Exception e) {
              SdkUtils.log("QHStatAgent", "", e);
            }
          }
          catch (OutOfMemoryError e) {
          } catch (StackOverflowError e2) {
          }
          catch (Exception e) {
          }
        }
      };
      executor.execute(initTask);
    }
    catch (Exception e) {
      // When SdkUtils.hasFlag accepts 2 for the stored report flags, the stack trace is queued as
      // a "dcsdk" report, which reportEvent caps at three.
      if (SdkUtils.hasFlag(SdkContext.getReportFlags(context), 2)) {
        reportAsync(context, SdkUtils.stackTraceOf(e), "dcsdk");
      }
      SdkUtils.log("QHStatAgent", "", e);
    }
    initialized = true;
  }

  /**
   * init is called first, so its setup task, if any, is submitted before this one. The Thread is
   * never started itself: the executor calls its run, which starts the SessionTracker singleton.
   */
  public static void startSession(final Context context)
  {
    init(context);

    final Context appContext = context.getApplicationContext();

    Thread session = new Thread(new Runnable()
    {
      public void run() {
        StatAgent.sessionTracker = SessionTracker.getInstance();
        StatAgent.sessionTracker.start(appContext);
      }
    });
    executor.execute(session);
  }

  /**
   * Any Throwable from reportEvent, Errors included, is caught and logged instead of reaching the
   * executor.
   */
  public static void reportAsync(final Context context, final String text, final String msg) {
    final Context appContext = context.getApplicationContext();
    final Runnable task = new Runnable() {
      public void run() {
        try {
          StatAgent.reportEvent(appContext, text, msg);
        }
        catch (Throwable t) {
          SdkUtils.log("QHStatAgent", "", t);
        }
      }
    };
    executor.execute(task);
  }

  /**
   * Called from init's background task. Connectivity changes and screen-on schedule an upload only
   * when the network is available, and screen-off is ignored.
   */
  private static void registerListener(final Context context)
  {
    SdkUtils.log("QHStatAgent", "startListener");
    AppStateMonitor.register(context.getApplicationContext(), new AppStateMonitor.StateListener() {
      @Override
      public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
        SdkUtils.log("QHStatAgent", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
        if (networkIsAvailable) {
          scheduleReport();
        }
      }

      @Override
      public void onScreenOn(boolean networkIsAvailable, int networkClass)
      {
        SdkUtils.log("QHStatAgent", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
        if (networkIsAvailable)
          scheduleReport();
      }

      @Override
      public void onScreenOff(boolean networkIsAvailable, int networkClass)
      {
      }

      private void scheduleReport() {
        Runnable task = new Runnable() {
          public void run() {
            // Nothing is sent unless DateStore reports a change for the StartDate key.
            if (!DateStore.isDateChanged(context, DateStore.DateKey.StartDate.name())) {
              return;
            }
            // When LastSendDate has changed, stored data is sent after a one-second pause, but
            // only if ReportManager holds some. Otherwise data is sent at once only in
            // instant-report mode. Exceptions on the first path are dropped.
            boolean changeDate = DateStore.isDateChanged(context, DateStore.DateKey.LastSendDate.name());
            if (changeDate)
            {
              try
              {
                Thread.sleep(1000L);
                boolean nodata = ReportManager.isEmpty(context);
                if (!nodata) {
                  SdkUtils.log("QHStatAgent", "has data, starting...");
                  SdkUtils.sendData(context, false);
                }
              }
              catch (Exception localException) {
              }
            } else if (StatAgent.instantReport) {
              SdkUtils.log("QHStatAgent", "立即上报");
              // Skips when an earlier instant upload has not yet returned from sendData.
              if (StatAgent.uploading) {
                return;
              }
              StatAgent.uploading = true;
              SdkUtils.sendData(context, true);
              StatAgent.uploading = false;
            }
          }
        };
        StatAgent.executor.execute(task);
      }
    });
  }

  private static void reportEvent(Context context, String msg, String type) {
    init(context);
    JSONObject json = null;
    // the SDK's own error reports are limited to three
    if ((type != null) && (type.equalsIgnoreCase("dcsdk"))) {
      // E.g. with errorReportCount at 2, a third "dcsdk" report raises it to 3 and is stored, and
      // every later one returns here. Other types are not counted.
      if (SdkContext.errorReportCount >= 3) {
        return;
      }
      SdkContext.errorReportCount += 1;
    }
    json = EventBuilder.buildError(msg, context, type);

    SdkUtils.log("QHStatAgent", json.toString());
    // The record is stored under the current session id. An immediate upload follows only when
    // crash reporting is on and the network is available.
    ReportManager.reportException(context.getApplicationContext(), SessionManager.getSessionId(context.getApplicationContext()), json, true);
    if ((StatConfig.isCrashReport(context.getApplicationContext())) && (SdkUtils.isNetworkAvailable(context.getApplicationContext())))
      SdkUtils.sendData(context, true);
  }

  /**
   * The start is sessionStart from the last onResume, read on the caller's thread, so a later
   * resume cannot change it. If it is not positive, nothing is reported. The task records the end
   * time on the session before reporting the page.
   */
  private static void reportPageEnd(final Context context, final String pageName, final long endTime)
  {
    final long startTime = sessionStart;
    if (startTime <= 0L) {
      isListening();
    }
    else
    {
      Runnable task = new Runnable() {
        public void run() {
          try {
            SessionManager.updateEndTime(context, endTime);
            StatAgent.reportPage(context, pageName, startTime, endTime);
          }
          catch (Exception e) {
            if (SdkUtils.hasFlag(SdkContext.getReportFlags(context), 2))
              reportAsync(context, SdkUtils.stackTraceOf(e), "dcsdk");
          }
        }
      };
      executor.execute(task);
    }
  }

  /**
   * A null app, or any call after the first, is ignored. appStart and eTime are captured at
   * registration for the replay in onActivityPaused. Callbacks are registered only on API 14 and
   * above, and on older versions the flag is still set but nothing is tracked.
   */
  public static void registerActivityCallbacks(Application app) {
    SdkUtils.log("registerActivity", "init");
    if (app == null) {
      return;
    }
    if (callbacksRegistered) {
      return;
    }

    callbacksRegistered = true;
    final long appStart = System.currentTimeMillis();
    final long eTime = SystemClock.elapsedRealtime();
    if (Build.VERSION.SDK_INT >= 14)
      app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        public void onActivityPaused(Activity activity) {
          Context appContext = activity.getApplicationContext();
          String name = activity.getLocalClassName();
          SdkUtils.log("registerActivity", "onActivityPaused:" + name);

          // E.g. registered at 10000 while an activity is in front, then paused at 25000. onResume
          // is replayed with 10000, so the page is reported as 15000 ms running from registration
          // to pause.
          if (!resumed) {
            StatAgent.onResume(appContext, name, appStart);
            long eTime1 = SystemClock.elapsedRealtime();
            SdkUtils.log("registerActivity", "是在onResume之后调用的初始化。需要补上onResume(" + appStart + "),使用时长为:" + (eTime1 - eTime));
          }
          StatAgent.reportPageEnd(appContext, name, System.currentTimeMillis());
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
          resumed = true;
          String name = activity.getLocalClassName();
          SdkUtils.log("registerActivity", "onActivityResumed:" + name);
          StatAgent.onResume(activity.getApplicationContext(), name, System.currentTimeMillis());
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }
      });
  }

  /**
   * Keeps the channel here for getChannel, and also sets it as the "ch" header for the app key.
   */
  public static void setChannel(Context context, String ch)
  {
    channel = ch;
    HeaderBuilder.setHeader(context, SdkUtils.getAppKey(context), "ch", ch);
  }

  public static String getChannel(Context context)
  {
    return channel;
  }

  /**
   * sessionStart and sessionPage are set synchronously, so a pause handled next on the same thread
   * already sees them. The new-session check runs later on the executor.
   */
  private static void onResume(final Context context, String pageName, final long beginTime)
  {
    try {
      sessionStart = beginTime;

      sessionPage = pageName;
      SdkUtils.log("Session", "onResume------->" + sessionPage);
    }
    catch (Exception e) {
      SdkUtils.log("QHStatAgent", "", e);
    }
    Runnable task = new Runnable() {
      public void run() {
        try {
          StatAgent.flushPending(context, beginTime);
        }
        catch (OutOfMemoryError e) {
          SdkUtils.log("QHStatAgent", "", e);
        }
        catch (Exception e) {
          if (SdkUtils.hasFlag(SdkContext.getReportFlags(context), 2))
            reportAsync(context, SdkUtils.stackTraceOf(e), "dcsdk");
        }
      }
    };
    executor.execute(task);
  }

  /**
   * Adds the duration to the session totals. Then, while pageReportEnabled holds (it starts true),
   * it reports the page with null extra text and class name, using mode A.
   */
  private static void reportPage(Context context, String pageName, long startTime, long endTime)
  {
    if (!initialized) {
      init(context);
    }
    SessionManager.addDuration(context, pageName, endTime - startTime, endTime);
    if (pageReportEnabled)
    {
      String className = null;
      String hashId = null;
      reportPageInternal(context, pageName, startTime, endTime, className, hashId, ReportMode.A);
    }
  }

  public static void onEvent(Context context, String eventName, HashMap<String, String> args)
  {
    // Events go out with no label, class or mode, one resend, level L5 and priority A.
    dispatchEvent(context, eventName, null, args, 1, UploadLevel.L5, ReportPriority.A, null, null);
  }

  private static void dispatchEvent(Context context, String eventName, String eventLabel, HashMap<String, String> args, int maxResendNum, UploadLevel uploadLevel, ReportPriority priority, String clazz, ReportMode mode)
  {
    EventDispatch.dispatch(context, eventName, eventLabel, args, maxResendNum, uploadLevel, priority, clazz, mode);
  }

  public static void recordPage(Context context, String pageName)
  {
    onPageEnd(context, pageName, null, null, ReportMode.A);
  }

  /**
   * A null pageName throws. When it differs, ignoring case, from the page given to the last
   * onPageStart, that page is reported as well. Both reports use the same pageStart and end.
   */
  public static void onPageEnd(Context context, String pageName, String extraStr, String className, ReportMode mode)
  {
    long end = System.currentTimeMillis();
    String startedPage = currentPage;
    long start = pageStart;

    SdkUtils.log("Page", "End:" + pageName + "," + end + ",startId=" + startedPage);
    // E.g. onPageStart("Home") at 1000 and onPageEnd("Detail") at 4000 give two 3000 ms reports,
    // one for Home and one for Detail. Ending with "home" instead gives a single report.
    if (startedPage != null && !pageName.equalsIgnoreCase(startedPage)) {
      reportPageInternal(context.getApplicationContext(), startedPage, start, end, extraStr, className, mode);
    }

    reportPageInternal(context.getApplicationContext(), pageName, start, end, extraStr, className, mode);
  }

  /**
   * Session data is sent only when SessionManager says the resume time begins a new session.
   */
  private static void flushPending(Context context, long nextSessionStartTime)
  {
    init(context);
    Boolean ret = SessionManager.isNewSession(context, nextSessionStartTime);
    if (ret.booleanValue())
      sendSessionData(context, ret);
  }

  /**
   * Overwrites unconditionally, so two starts without an end keep only the second page and its
   * time.
   */
  public static void onPageStart(Context context, String pageName)
  {
    if (!initialized) {
      init(context);
    }
    pageStart = System.currentTimeMillis();
    currentPage = pageName;
    SdkUtils.log("Page", "Start:" + pageName + "," + pageStart);
  }

  /**
   * Only flushPending calls this, and only with true, so the header is queued with delay 3 and
   * sendData gets true. When offline, instant-report mode is switched on so that a later
   * connectivity or screen-on event may upload at once.
   */
  private static void sendSessionData(Context context, Boolean flag) {
    JSONObject clientData = HeaderBuilder.build(context, SdkUtils.getAppKey(context), false);
    SdkUtils.log("QHStatAgent", clientData.toString());
    ReportManager.reportWithDelay(context, clientData, flag.booleanValue() ? 3L : 0L, UploadLevel.L5);
    if (SdkUtils.isNetworkAvailable(context))
      SdkUtils.sendData(context, flag.booleanValue());
    else {
      SdkUtils.log("clientData", clientData.toString());
      setInstantReport(true);
    }
  }

  /**
   * Only 0 and 1 are acted on, and other values are ignored. Moving from a stored 0 to 1 sends
   * pending data at once, and moving from 1 to 0 cancels the scheduled upload. The new value is
   * then saved under "local_report_policy" as a Long.
   */
  @SuppressLint({"InlinedApi"})
  public static void setReportPolicy(Context context, int reportType) {
    init(context);
    Context appContext = context.getApplicationContext();

    SdkUtils.log("reportType", reportType + "");
    if ((reportType == 0) || (reportType == 1)) {
      if ((reportType == 1) && (SdkUtils.getReportPolicy(appContext) == 0))
        SdkUtils.sendData(appContext, false);
      else if ((reportType == 0) && (SdkUtils.getReportPolicy(appContext) == 1)) {
        SdkUtils.cancelSchedule(appContext);
      }
      ReportSender.setValue(appContext, "local_report_policy", Long.valueOf(reportType));
    }
  }

  /**
   * The parameters are copied into finals for the task, and the duration is end minus start, so
   * 1000 to 4000 gives 3000. A page is recorded only when configuration flag 11 is set and the
   * "activity" category should be reported. Otherwise the reason is logged.
   */
  private static void reportPageInternal(Context context, String pageName, long startTime, long endTime, String extraStr, String className, ReportMode mode) {
    final Context appContext = context;
    final String event = pageName;
    final long start = startTime;
    final long end = endTime;
    final String extra = extraStr;
    final String clazz = className;
    final ReportMode report = mode;

    Runnable task = new Runnable() {
      public void run() {
        JSONObject clientData = null;
        try {
          if (!initialized) {
            StatAgent.init(appContext);
          }
          long duringTime = end - start;
          if ((SdkContext.getConfig(appContext).hasFlag(11)) && (SdkContext.shouldReport(appContext, "activity"))) {
            // The key is "DataUploadLevelPage", defaulting to "L5". A stored name other than L1,
            // L5 or L9 makes valueOf throw, which the Exception handler below catches.
            String level = Action.getString(appContext, "DataUploadLevel" + DataCategory.Page.name(), "L5");
            clientData = EventBuilder.buildPage(event, start, end, duringTime, extra, null, 0L, clazz, report);
            SdkUtils.log("QHStatAgent", clientData.toString());
            ReportManager.reportActivity(appContext, SessionManager.getSessionId(appContext), clientData, UploadLevel.valueOf(level));
            if ((StatConfig.isCrashReport(appContext)) && (SdkUtils.isNetworkAvailable(appContext))) {
              SdkUtils.log("activityInfo", clientData.toString());
              SdkUtils.sendData(appContext, true);
            }
          } else {
            SdkUtils.log("QHStatAgent", "ActivityFlag:" + SdkContext.getConfig(appContext).hasFlag(11) + ",shouldReport:" + SdkContext.shouldReport(appContext, "activity"));
          }
        }
        catch (OutOfMemoryError e) {
          SdkUtils.log("QHStatAgent", "", e);
        }
        catch (Exception e) {
          if (SdkUtils.hasFlag(SdkContext.getReportFlags(appContext), 2))
            reportAsync(appContext, SdkUtils.stackTraceOf(e), "dcsdk");
          SdkUtils.log("QHStatAgent", "", e);
        }
      }
    };
    executor.execute(task);
  }

  /**
   * Upload levels; L5 is the default for both events and pages.
   */
  public static enum UploadLevel
  {
     L1, 
     L5, 

     L9;
  }
  public static enum DataCategory {
     Page;
  }

  public static enum ReportPriority {
     A, 

     B;
}
}
