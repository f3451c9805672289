/*
 * Static entry point of the statistics SDK. Apps call it for page timing, activity sessions,
 * custom events, errors and upload policy, and it turns most calls into tasks queued on
 * TaskExecutor. Many methods lazily run init first. init does its light setup on the caller's
 * thread and queues the rest. A resume records the session start and may send client info and
 * upload it. A pause saves the session and can post the activity as a page. Shared static fields
 * such as the session start, resume time and page start link these calls, so a resume must come
 * before the matching pause for durations to make sense.
 */
package sdk.crash.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import sdk.crash.report.common.ClientInfo;
import sdk.crash.report.common.ConfigStore;
import sdk.crash.report.common.CrashHandler;
import sdk.crash.report.common.DateStore;
import sdk.crash.report.common.DateStore.DateKey;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.NetworkMonitor;
import sdk.crash.report.common.ReportBuilder;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.common.SessionStore;
import sdk.crash.report.common.SharedPrefs;
import app.account.util.NetUtil;
import app.control.CloudControl;
import sdk.crash.report.event.EventInfo;
import sdk.crash.report.event.EventSender;
import sdk.crash.report.event.EventSettings;
import app.report.StatReporter;
import sdk.crash.report.feedback.SurvivalReporter;
import sdk.crash.report.task.AdMonitor;
import sdk.crash.report.task.BackgroundTasks;
import sdk.crash.report.task.EventTracker;
import sdk.crash.report.task.TaskExecutor;
import sdk.crash.report.upload.Uploader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 移动数据统计SDK API	<br>
 */
public class StatAgent {
    /**
     * Page id from the last onPageStart. onPageEnd only compares against it and warns on a
     * mismatch; the page is still posted.
     */
    private static String pageId;
    /**
     * Wall-clock start, reported as the page's enter time.
     */
    private static long pageStartTime;
    /**
     * Elapsed-realtime start, used for the page duration so wall-clock changes don't distort it.
     */
    private static long pageStartRealtime;
    /**
     * Wall-clock time of the latest resume, also read by SessionListener and postEvent. It is zero
     * until the first resume, and onPause drops a pause while it is zero or less.
     */
    static long sessionStartMillis; // 应用前后台切换时记录
    /**
     * Elapsed realtime of the latest resume. Pause durations are the pause's realtime minus this
     * value.
     */
    private static long resumeTime;
    private static String channel;
    private static String currentActivity;
    /**
     * Set at the end of init even when setup threw, so a failed init is not run again.
     */
    private static boolean initialized = false;
    /**
     * Package-visible so SessionListener can test and set it around an immediate upload.
     */
    static boolean uploading = false;
    /**
     * Set by the resume task when there is no network and through setUploadFailed. SessionListener
     * reads it to retry the day's first send.
     */
    static boolean uploadFailed = false;
    private static boolean testMode = false;
    /**
     * Makes registerActivityLifecycle install its callbacks at most once per process.
     */
    private static boolean lifecycleRegistered = false;
    private static CrashHandler crashHandler;

    private StatAgent() {
    }

    public enum PageType {Page}

    public enum EventPlan {A, B, NONE}

    /**
     * Becomes true on the first resume the registered callbacks see. A pause that arrives while it
     * is still false means registration happened after the activity had already resumed.
     */
    private static boolean activityResumed = false;
    public enum EventLevel {
        L1, L5, L9
    }

    static {
        new StatAgent();
    }

    public static DeviceIdProvider tracker;
    /**
     * Defaults to true, so pauses post page records until openActivityDurationTrack turns this
     * off.
     */
    private static boolean reportOnPause = true;

    /**
     * Whether each pause also posts the activity as a page with its duration; the session is kept
     * either way.
     */
    public static void openActivityDurationTrack(Context context, boolean track) {
        reportOnPause = track;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setUploadFailed(boolean uploadFailed) {
        Logger.debug("QHStatAgent", "setUploadFailed isUploadFailed: " + uploadFailed);
        StatAgent.uploadFailed = uploadFailed;
    }

    /**
     * 当一个页面或者Activity出现/开始后使用，与onPageEnd必须成对使用
     *
     * @param context Android Context.
     * @param pageId  页面或者Activity名称
     */
    public static void onPageStart(Context context, final String pageId) {
        Logger.debug("QHStatAgent", String.format("onPageStart conetext: " + context + "pageId: %s ", new Object[]{pageId}));
        try {
            // 初始化sdk
            if (!initialized) {
                // Lazy initialization on first use. init itself also returns early once it is
                // done.
                init(context);
            }

            // Both clocks are captured here. Calling onPageStart again before onPageEnd overwrites
            // them, so only the latest start counts.
            pageStartTime = System.currentTimeMillis();
            pageStartRealtime = SystemClock.elapsedRealtime();
            StatAgent.pageId = pageId;
            Logger.debug("Page", "Start:" + pageId + "," + pageStartTime);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "onPageStart", e);
        }
    }

    /**
     * 初始化方法，请勿随意调用
     */
    public static synchronized void init(Context context) {
        // Synchronized, so concurrent callers from the main and executor threads run setup at most
        // once. Only the lightweight steps run on the calling thread. The rest is queued, so init
        // may return before StatReporter, the network listener, the upload store and background
        // tasks are ready.
        Logger.debug("QHStatAgent", "init");
        if (initialized) {
            return;
        }
        Context applicationContext;
        try {
            // Falls back to the given context if getApplicationContext fails, so setup still gets
            // a usable context.
            applicationContext = context.getApplicationContext();
        } catch (Throwable th) {
            applicationContext = context;
        }
        try {
            SdkEnv.init(applicationContext);
            // 初始化事件统计模块

            if (SdkConfig.isNativeEnabled()) {
                // The event module gets the channel, debug flag, stored uid and configured
                // reporter. Empty or null values leave the EventInfo defaults in place.
                EventInfo info = new EventInfo();
                if (!TextUtils.isEmpty(getChannel(context))) {
                    info.channel = getChannel(context);
                }
                if (isTestMode()) {
                    // Test mode is written to the global EventSettings flag, not into this info
                    // object.
                    EventSettings.testMode = true;
                }
                if (SdkConfig.isDebugMode(context)) {
                    info.debug = true;
                }
                String uid = SharedPrefs.getString(context, "uid", "");
                if (!TextUtils.isEmpty(uid)) {
                    info.uid = uid;
                }
                if (SdkConfig.getReporter() != null) {
                    info.reporter = SdkConfig.getReporter();
                }

                EventSender.send(context, Logger.getAppKey(context), info);
            }
            if (SdkConfig.isUploadEnabled()) {
                Logger.debug("QHStatAgent", "初始化广告监测");
                AdMonitor.init(applicationContext);
            }

            // The survival report is sent synchronously on the calling thread, before the queued
            // work starts.
            survivalFeedback(applicationContext);
            // 其他工作放线程里
            final Context appContext = applicationContext;
            DelayedTask task = new DelayedTask(false) {
                @Override
                public void execute() {
                    try {
                        StatReporter.init(appContext);
                        try {
                            Logger.debug("QHStatAgent", "startListener");
                            // A registration failure is caught on its own, so the rest of the
                            // setup still runs, only without connectivity-triggered uploads.
                            NetworkMonitor.register(appContext, new SessionListener(appContext));
                        } catch (Throwable t) {
                            Logger.error("QHStatAgent", "startListener", t);
                        }
                        SdkEnv.setup(appContext);

                        NativeCrashReporter.init(appContext);
                        // Cloud control is refreshed only outside manual and safe modes, the same
                        // modes in which SessionListener skips uploads.
                        if (!SdkConfig.isManualMode(context) && !SdkConfig.isSafeMode(context))
                            CloudControl.update(appContext);

                        // A missing app key or channel is only logged; setup goes on.
                        if (TextUtils.isEmpty(Logger.getAppKey(appContext))) {
                            Logger.warn("QHStatAgent", "Qdas SDK error appkey=null  please set appkey");
                        }
                        if (TextUtils.isEmpty(getChannel(appContext))) {
                            Logger.info("QHStatAgent", "Qdas SDK error channel=null  please set channel", null);
                        }
                        BackgroundTasks.start(appContext);

                    } catch (Throwable e) {
                        Logger.error("QHStatAgent", "init task", e);
                    }
                }
            };

            TaskExecutor.get(applicationContext).execute(task);
        } catch (Throwable e) {
            // The SDK reports its own failure through the error channel only when bit 2 of the log
            // level is set.
            if (Logger.hasBit(SdkConfig.getLogLevel(), 2)) {
                String stacktrace = Logger.stackTraceOf(e);
                // Reports through postError with level dcsdk, which lets at most three such
                // reports through.
                postError(context, stacktrace, "dcsdk");
            }
            Logger.error("QHStatAgent", "", e);
        }
        // Reached even after a caught failure. Because init is synchronized, later callers block
        // until this is set and then return at the early check.
        initialized = true;
    }

    public static void enableCrashCapture(final Context c) {
        Logger.debug("QHStatAgent", "onError: context: " + c);
        try {
            // 初始化sdk
            init(c);
            // 其他工作放线程里
            final Context appContext = SdkEnv.toAppContext(c);

            Thread thread = new Thread(new DelayedTask(false) {
                @Override
                public void execute() {
                    // CrashHandler becomes the process-wide default handler, and the handler that
                    // was installed before is kept in its defaultHandler field.
                    crashHandler = CrashHandler.getInstance();
                    crashHandler.context = appContext;
                    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
                    // The identity check keeps a repeated call from storing the handler as its own
                    // predecessor, which would drop the app's original handler.
                    if (current != crashHandler) {
                        crashHandler.defaultHandler = current;
                        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                    }
                }
            });
            // The Thread is only a Runnable wrapper handed to the executor; it is never started
            // itself.
            TaskExecutor.get(appContext).execute(thread);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "onError", e);
        }
    }

    /**
     * 存活反馈统计。
     *
     * @param context
     *            Android ontext.
     */
    @Deprecated
    public static void survivalFeedback(Context context) {
        Logger.debug("QHStatAgent", "survivalFeedback context: " + context);
        // Runs on every first initialization. Failures are logged and never reach the caller.
        try {
            SurvivalReporter.report(SdkEnv.toAppContext(context));
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "survivalFeedback", e);
        }

    }

    /**
     * 错误通道
     *
     * @param context Android Context.
     * @param error   错误信息
     * @param level   分级
     */
    public static void postError(final Context context, final String error, final String level) {
        Logger.debug("QHStatAgent", "onError: context: " + context + " error: " + error + " level: " + level);
        try {
            // 其他工作放线程里
            final Context appContext = SdkEnv.toAppContext(context);

            // Everything after resolving the app context runs in the queued task, including init.
            // This keeps the call cheap and lets it work before the SDK is initialized. When
            // init's own catch calls this method, the queued init finds initialized already true
            // and returns.
            DelayedTask task = new DelayedTask(true) {
                @Override
                public void execute() {
                    try {
                        init(appContext);

                        try {
                            // dcsdk marks the SDK's own failures, and the shared counter caps
                            // them. Counts 0, 1 and 2 pass, and the fourth report sees 3 and
                            // returns. Errors with any other level or a null level are never
                            // capped.
                            if (level != null && level.equalsIgnoreCase("dcsdk")) {
                                if (SdkEnv.dcsdkErrorCount >= 3) {
                                    return;
                                }
                                SdkEnv.dcsdkErrorCount++;
                            }
                            // The record carries the stored uid (an empty string when none is
                            // stored), the current wall time and the SDK version, and is filed
                            // under the current session id.
                            JSONObject jo = ReportBuilder.buildError(error, null, level, SharedPrefs.getString(appContext, "uid", ""),
                                    System.currentTimeMillis(), SdkEnv.getSdkVersion());
                            Logger.debug("QHStatAgent", jo.toString());
                            Context context1 = SdkEnv.toAppContext(appContext);
                            Uploader.recordError(context1, SessionStore.getSessionId(context1), jo);
                            // Only in debug mode with a network does an error trigger an immediate
                            // upload; otherwise it stays in the store.
                            if (SdkConfig.isDebugMode(context1) && NetUtil.isNetworkAvailable(context1)) {
                                Logger.upload(appContext, true); // 立即上报
                            }
                        } catch (Throwable e) {
                            Logger.error("QHStatAgent", "postErrorInfo", e);
                        }
                    } catch (Throwable th) {
                        Logger.error("QHStatAgent", "", th);
                    }

                }
            };
            TaskExecutor.get(appContext).execute(task);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "onError", e);
        }
    }

    /**
     * 注册全局的activity生命周期监听。 <br>
     * 
     * @param application
     */
    @SuppressLint("InlinedApi")
    public static void registerActivityLifecycle(final Application application) {
        Logger.debug("QHStatAgent", "registerActivity: application " + application);
        try {
            Logger.debug("registerActivity", "init");
            // Null applications and repeat calls return. The flag is set before registering, so
            // below API 14, where nothing is registered, the method still counts as done.
            if (application == null) {
                return;
            }
            if (lifecycleRegistered) { // 避免用户多次注册生命周期
                return;
            }

            lifecycleRegistered = true;
            if (Build.VERSION.SDK_INT >= 14) {
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    // Captured when the callbacks are installed. It stands in for the resume time
                    // when the first event seen is a pause.
                    final long startRealtime = SystemClock.elapsedRealtime();

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        try {
                            // Set before onResume so the pause handler knows a real resume was
                            // observed.
                            activityResumed = true;
                            String activityName = activity.getLocalClassName();
                            Logger.debug("registerActivity", "onActivityResumed:" + activityName);
                            onResume(SdkEnv.toAppContext(activity), activityName, SystemClock.elapsedRealtime());
                        } catch (Throwable e) {
                            Logger.error("QHStatAgent", "onActivityResumed", e);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        try {
                            Context context = SdkEnv.toAppContext(activity);
                            String activityName = activity.getLocalClassName();
                            long pauseTime = SystemClock.elapsedRealtime();
                            Logger.debug("registerActivity", "onActivityPaused:" + activityName);
                            // Example: callbacks are registered at realtime 10000 while an
                            // activity is already showing, and it pauses at 15000. onResume is
                            // replayed with 10000, so resumeTime becomes 10000 and the pause
                            // reports 5000 ms.
                            if (!activityResumed) {
                                onResume(context, activityName, startRealtime);
                                Logger.debug("registerActivity", "是在onResume之后调用的初始化。需要补上onResume(" + startRealtime + "),使用时长为:"
                                        + (pauseTime - startRealtime));
                            }
                            // resumeTime is one shared field, so the duration runs from the most
                            // recent resume of any activity.
                            onPause(context, activityName, System.currentTimeMillis(), pauseTime - resumeTime);
                        } catch (Throwable e) {
                            Logger.error("QHStatAgent", "onActivityPaused", e);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }
                });
            }
        } catch (Throwable t) {
            Logger.error("QHStatAgent", "registerActivity", t);
        }

    }

    /**
     * Looks up the event in the stored control list, and events missing from it keep the caller's
     * level. A stored JSON with key t also triggers tracking. An l of 5 or 9 overrides the level
     * to L5 or L9, so {"l":9} gives L9, and any other l keeps the original. Storage or parse
     * errors also fall back to the caller's level.
     */
    private static EventLevel resolveEventLevel(Context context, String eventName, EventLevel eventLevel) {
        try {
            EventLevel result = eventLevel;
            String s = ConfigStore.get(context, "SP_EVENTLIST_FILE_NAME", eventName);
            if (TextUtils.isEmpty(s)) {
                Logger.debug("QHStatAgent", "onEvent eventName is not in control eventList eventName: " + eventName);
                return result;
            }

            JSONObject jo = new JSONObject(s);
            if (jo.has("t")) {
                EventTracker.track(context, eventName);
            }

            if (jo.has("l")) {
                int l = jo.getInt("l");
                if (l == 5) {
                    result = EventLevel.L5;
                } else if (l == 9) {
                    result = EventLevel.L9;
                }
            }
            return result;
        } catch (Throwable th) {
            return eventLevel;
        }
    }

    /**
     * 获取m2值. <br>
     * 
     * @param context
     * @return
     */
    public static String getM2(Context context) {
        try {
            // Returns null instead of throwing when the key can't be read.
            return Logger.getDeviceKey(context);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "getM2", e);
            return null;
        }
    }

    /**
     * 功能描述：记录运行时未截获的错误信息
     *
     * @param context 应用的 Context 对象
     * @param error 错误信息
     */
    public static void onError(Context context, String error) {
        Logger.debug("QHStatAgent", "onError: context: " + context + " error: " + error);
        // Passes a null level, so these app errors are never held back by the cap on dcsdk errors.
        postError(context, error, null);
    }

    /**
     * 自定义事件统计，可以是一个事件，也可以是一个事件的多次触发。<br>
     * 
     * @param context
     * @param key
     * @param label
     * @param acc
     */
    public static void onEvent(final Context context, final String key, final String label, int acc, EventLevel level,
            EventPlan plan) {
        Logger.debug("QHStatAgent", "onEvent: context: " + context + " event_id: " + key + " label: " + label
                + " acc: " + acc + " level: " + level + " plan: " + plan);
        // Label variant: no attribute map, and the caller's count, level and plan are passed
        // through unchanged.
        postEvent(context, key, label, null, acc, level, plan, null, null);
    }

    /**
     * 自定义事件统计，同时记录事件属性map
     * 
     * @param context
     * @param key
     * @param map
     */
    public static void onEvent(final Context context, final String key, Map<String, String> map) {
        Logger.debug("QHStatAgent", "onEvent: context: " + context + " event_id: " + key + " map: " + map);
        // The map-only variant fixes the count at 1, the level at L5 and the plan at A. The
        // control list may still override the level.
        postEvent(context, key, null, map, 1, EventLevel.L5, EventPlan.A, null, null);
    }

    /**
     * For apps that forward their own activity callbacks: the same as the ones registerActivityLifecycle
     * installs, without the missing-resume backfill.
     */
    public static void onResume(Activity activity) {
        onResume(SdkEnv.toAppContext(activity), activity.getLocalClassName(), SystemClock.elapsedRealtime());
    }

    public static void onPause(Activity activity) {
        // If no resume was ever recorded, resumeTime is 0, but the private onPause then drops the
        // call because sessionStartMillis is still 0.
        onPause(SdkEnv.toAppContext(activity), activity.getLocalClassName(), System.currentTimeMillis(),
                SystemClock.elapsedRealtime() - resumeTime);
    }

    private static void onPause(final Context context, final String activityName, final long pauseTime, final long duration) {
        try {
            // A pause with no earlier resume in this process has no session to close and is
            // dropped before anything is queued.
            if (sessionStartMillis <= 0) {
                isTestMode();
                return;
            }

            // The session start is copied now, so a resume that happens before the task runs can't
            // change this page's enter time.
            final long sessionStart = sessionStartMillis;
            DelayedTask task = new DelayedTask(true) {
                @Override
                public void execute() {
                    try {
                        // The last pause time is written both through SessionStore and into the
                        // session config entry. The resume task resets that config entry to 0.
                        SessionStore.saveLastPause(context, pauseTime);
                        ConfigStore.put(context, "QH_SDK_sessionID", "session_last_onpause_time",
                                Long.valueOf(pauseTime));

                        try {
                            if (!initialized) {
                                init(context);
                            }
                            // The session is saved whatever reportOnPause says; only the page post
                            // depends on it.
                            SessionStore.saveSession(context, activityName, duration, pauseTime);
                            if (reportOnPause) {

                                // The page record spans from the wall time of the last resume to
                                // this pause.
                                postPageInfo(context, activityName, sessionStart, pauseTime, duration, null, null,
                                        ReportLevel.A);
                            }
                        } catch (Throwable e) {
                            Logger.error("QHStatAgent", "postOnPauseInfo", e);
                        }
                    } catch (Throwable th) {
                        // Failures of the outer writes are reported through the capped dcsdk error
                        // channel only when bit 2 of the log level is set. Inner failures are only
                        // logged.
                        if (Logger.hasBit(SdkConfig.getLogLevel(), 2)) {
                            String stacktrace = Logger.stackTraceOf(th);
                            postError(context, stacktrace, "dcsdk");
                        }
                    }

                }
            };
            TaskExecutor.get(context).execute(task);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "onPause", e);
        }
    }

    /**
     * 自定义事件统计，可以是一个事件，也可以是一个事件的多次触发，同时上报一些属性值 <br>
     * 
     * <pre>
     *  map 事件属性key-value集合
     *  acc 事件发生次数
     * </pre>
     * 
     * @param context
     * @param key
     * @param map
     * @param acc
     */
    public static void onEvent(final Context context, final String key, Map<String, String> map, int acc,
            EventLevel level, EventPlan plan) {
        Logger.debug("QHStatAgent", "onEvent: context: " + context + " event_id: " + key + " map: " + map + " acc: "
                + acc + " level: " + level + " plan: " + plan);
        postEvent(context, key, null, map, acc, level, plan, null, null);
    }

    private static void postEvent(final Context context, final String key, final String label,
            Map<String, String> map, int acc, EventLevel level, EventPlan plan, final String pageContext,
            final ReportLevel al) {
        try {
            Context appContext = SdkEnv.toAppContext(context);
            // The session is refreshed on the caller's thread. The level lookup and the send run
            // on the executor.
            SessionStore.touchSession(appContext, sessionStartMillis);
            // The caller's entries are copied into a new map before queuing, so later changes to
            // the caller's map can't reach the sent event. A null or empty map gives an empty
            // params map.
            final Map<String, String> params = new HashMap<String, String>();
            if (map != null && map.size() > 0) {
                params.putAll(map);
            }

            final Context appContext2 = appContext;
            final EventLevel originLevel = level;
            DelayedTask task = new DelayedTask(false) {
                @Override
                public void execute() {
                    // Resolution reads the stored control list, which is why it runs inside the
                    // task rather than on the caller's thread.
                    EventLevel nl = resolveEventLevel(appContext2, key, originLevel);
                    TaskExecutor.sendEvent(appContext2, key, label, params, acc, nl, plan, pageContext, al);
                }
            };
            TaskExecutor.get(appContext).execute(task);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "onEvent", e);
        }
    }

    private static void onResume(final Context context, final String activityName, final long resumeTime) {
        try {
            // Set synchronously, so a pause that follows at once, postEvent and SessionListener
            // all see the new start before the queued task runs.
            sessionStartMillis = System.currentTimeMillis();
            StatAgent.resumeTime = resumeTime;
            currentActivity = activityName;
            Logger.debug("Session", "onResume------->" + currentActivity);
            DelayedTask task = new DelayedTask(true) {
                @Override
                public void execute() {
                    try {
                        // Resets the value that the pause task writes.
                        ConfigStore.put(context, "QH_SDK_sessionID",
                                "session_last_onpause_time", Long.valueOf(0L));

                        // 初始化SDK
                        init(context);

                        // Only when SessionStore decides this resume begins a new session does the
                        // task mark the start date, record client info and try an upload.
                        Boolean isStart = SessionStore.checkSessionStart(context, sessionStartMillis);
                        if (isStart) {
                            DateStore.markDate(context, DateKey.StartDate.name());
                            String appKey = Logger.getAppKey(context);
                            JSONObject clientJo = ClientInfo.build(context, appKey);

                            Logger.debug("QHStatAgent", clientJo.toString());
                            Uploader.recordClient(context, clientJo,
                                    isStart.booleanValue() ? 3L : 0L, EventLevel.L5);
                            // Without a network the client record stays stored and uploadFailed is
                            // set. SessionListener then retries once connectivity returns, if
                            // nothing has been sent today.
                            if (NetUtil.isNetworkAvailable(context)) {

                                Logger.upload(context, isStart.booleanValue()); // 立刻上报

                            } else {
                                Logger.debug("clientData", clientJo.toString());
                                setUploadFailed(true);
                            }

                        }
                    } catch (Throwable th) {
                        if (Logger.hasBit(SdkConfig.getLogLevel(), 2)) {
                            String stacktrace = Logger.stackTraceOf(th);
                            postError(context, stacktrace, "dcsdk");
                        }
                    }
                }
            };

            TaskExecutor.get(context).execute(task);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "", e);
        }

    }

    /**
     * 当前页面或者Activity跳转出去或者不在用户手机最前端显示时调用，与onPageStart必须成对使用
     *
     * @param pageId
     *            页面或者Activity名称
     * @param label
     *            页面相关标签
     * @param aBTest
     *            AB测试参数
     * @param AbTestTag
     *            AB测试tag
     */
    public static void onPageEnd(final Context context, final String pageId, final String label, final String aBTest,
            final ReportLevel AbTestTag) {
        Logger.debug("QHStatAgent", String.format("onPageEnd conetext: " + context
                + "pageId: %s label: %s testCase: %s AbTestTag: %s", new Object[] { pageId, label, aBTest, AbTestTag }));
        try {
            long endTime = System.currentTimeMillis();

            // The duration uses elapsed realtime since onPageStart. Without an earlier
            // onPageStart, pageStartRealtime is 0 and the duration equals the whole uptime.
            long duration = SystemClock.elapsedRealtime() - pageStartRealtime;
            Logger.debug("Page", "End:" + pageId + "," + endTime + ",startId=" + StatAgent.pageId + ",durRealTime="
                    + duration);
            // A null pageId throws here and is caught below, so nothing is posted. A mismatch only
            // warns, and the record is still posted using the other page's start time.
            if (!pageId.equalsIgnoreCase(StatAgent.pageId)) {
                Logger.warn("Page", "onPageEnd时的页面名与onPageStart时的页面名不一样，抛弃前一个页面的数据");
            }

            Context appContext = SdkEnv.toAppContext(context);
            postPageInfo(appContext, pageId, pageStartTime, endTime, duration, label, aBTest, AbTestTag);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "onPageEnd", e);
        }

    }

    /**
     * 此方法不带其他的参数
     *
     * @param pageId
     *            当前的页面名称或者Activity全名
     */
    public static void onPageEnd(Context context, String pageId) {
        Logger.debug("QHStatAgent", String.format("onPageEnd conetext: " + context + "pageId: %s ", new Object[] { pageId }));
        // Defaults to no label, no test case and report level A.
        onPageEnd(context, pageId, null, null, ReportLevel.A);
    }

    /**
     * 获取渠道名<br>
     * 
     * @param context
     * @return 渠道名
     */
    public static String getChannel(final Context context) {
        // Returns the value last passed to setChannel in this process, or null before that; the
        // context is not used.
        return channel;
    }

    /**
     * 设置渠道名称<br>
     * 
     * @param context
     * @param channel
     *            渠道名称
     */
    public static void setChannel(final Context context, final String channel) {
        Logger.debug("QHStatAgent", "setChannel: context: " + context + " channel: " + channel);
        try {
            StatAgent.channel = channel;

            String appKey = Logger.getAppKey(context);
            // Besides the static field, the channel is stored in client info under ch for the app
            // key.
            ClientInfo.put(context, appKey, "ch", channel);
        } catch (Throwable e) {
            Logger.error("QHStatAgent", "setChannel", e);
        }
    }

    private static void postPageInfo(final Context context, final String pageId, final long enterTime,
            final long endTime, final long duration, final String label, final String testCase,
            final ReportLevel AbTestTag) {

        DelayedTask task = new DelayedTask(true) {

            @Override
            public void execute() {
                try {
                    // 初始化SDK
                    if (!initialized) {
                        init(context);
                    }
                    // Pages are stored only when flag 11 is set and sampling allows the activity
                    // category. Otherwise the record is dropped with a log.
                    if (!SdkEnv.getFlags(context).isFlagSet(11)
                            || !SdkEnv.shouldReport(context, "activity")) {
                        Logger.info("QHStatAgent", "Qdas SDK 没有开通'页面访问路径'权限或者设置了'采样'，如有问题请联系数据中心", null);
                        Logger.debug("QHStatAgent",
                                "ActivityFlag:" + SdkEnv.getFlags(context).isFlagSet(11)
                                        + ",shouldReport:" + SdkEnv.shouldReport(context, "activity"));
                        return;
                    }

                    // The upload level comes from the stored DataUploadLevelPage preference,
                    // defaulting to L5. A stored name other than L1, L5 or L9 makes valueOf throw,
                    // which the catch below handles.
                    String levelName = SharedPrefs.getString(context, "DataUploadLevel"
                            + PageType.Page.name(), EventLevel.L5.name());
                    JSONObject pageJo = ReportBuilder.buildPage(pageId, enterTime, endTime, duration, label, testCase,
                            AbTestTag);
                    Logger.debug("QHStatAgent", pageJo.toString());
                    String sessionId = SessionStore.getSessionId(context);
                    EventLevel level = EventLevel.valueOf(levelName);
                    // Creates the upload store lazily if init's background task hasn't created it
                    // yet.
                    if (Uploader.store == null) {
                        Uploader.init(context);
                    }
                    String appKey = Logger.getAppKey(context);
                    Uploader.store.add(context, appKey, "activity", sessionId, pageJo, level);
                    // Flushed right after adding. An immediate network upload follows only in
                    // debug mode when a network is available.
                    Uploader.flush(context);
                    if (SdkConfig.isDebugMode(context)) {
                        if (NetUtil.isNetworkAvailable(context)) {
                            Logger.debug("activityInfo", pageJo.toString());
                            Logger.upload(context, true); // 立即上报
                        }
                    }
                } catch (Exception e) {
                    if (Logger.hasBit(SdkConfig.getLogLevel(), 2)) {
                        String stacktrace = Logger.stackTraceOf(e);
                        postError(context, stacktrace, "dcsdk");
                    }
                    Logger.error("QHStatAgent", "", e);
                }
            }
        };

        TaskExecutor.get(context).execute(task);
    }

    /**
     * 设置上报策略<br>
     * 
     * @param context
     * @param reportModel
     *            上报策略，0 或 1
     */
    @SuppressLint("InlinedApi")
    public static void setDefaultReportPolicy(final Context context, int reportModel) {
        Logger.debug("QHStatAgent", "setDefaultReportPolicy: context: " + context + " reportModel: " + reportModel);
        try {
            // 初始化SDK
            init(context);
            Context appContext = SdkEnv.toAppContext(context);
            Logger.debug("reportType", String.valueOf(reportModel));
            // Values other than 0 or 1 are ignored. Switching the stored policy from 0 to 1 first
            // uploads the cache, and switching from 1 to 0 resets the policy. The new value is
            // then saved as a long.
            if (reportModel == 0 || reportModel == 1) {
                if (reportModel == 1 && Logger.getReportPolicy(appContext) == 0) {
                    Logger.upload(appContext, false); // 立即上报缓存
                } else if (reportModel == 0 && Logger.getReportPolicy(appContext) == 1) {
                    Logger.resetReportPolicy(appContext);
                }

                SharedPrefs.putLong(appContext, "local_report_policy", reportModel);
            }

        } catch (Throwable th) {
            Logger.error("QHStatAgent", "setDefaultReportPolicy", th);
        }
    }
}
