/*
 * Runs the periodic upload of stored reports through one shared instance. start() reads the L5
 * interval and schedules tick() on a single-thread scheduler, or stops at once if the last
 * recorded tick is too recent. Each tick re-reads the interval and submits at most one upload job
 * to a second single-thread executor. It stops the timer after maxTicks ticks. The job takes a
 * named ReportLock, stamps the tick time in memory and in the tick store, then sends, flushes and
 * dispatches. Leaving the app stops the timer outside debug mode.
 */
package report.timer;

import android.content.Context;
import android.text.TextUtils;

import report.store.ReportManager;
import stat.core.StatAgent;
import stat.core.StatConfig;
import stat.core.util.AppStateMonitor;
import stat.core.util.KeyValueStore;
import stat.core.util.ReportLock;
import stat.core.util.ReportSender;
import stat.core.util.SdkContext;
import stat.core.util.SdkUtils;
import stat.core.dispatch.Dispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 上报的定时任务
 */
public class UploadTimer {
    public interface StopListener {
        void onStop();
    }
    
    private static UploadTimer instance;
    private final Context appContext;
    /**
     * Milliseconds of the last upload attempt; 0 until it is read from the tick store or set by an
     * upload job.
     */
    private long lastTickTime;
    private ScheduledExecutorService tickExecutor;
    private ExecutorService uploadExecutor;
    private Future<?> uploadTask;
    private long intervalSeconds;
    /**
     * Seconds of slack: a first tick due within this many seconds is scheduled, and a later one
     * stops the timer. The constructor replaces it with SdkContext.getTickTolerance.
     */
    private long tickTolerance = 30;
    private ScheduledFuture tickTask;
    private StopListener stopListener;
    /**
     * Tick count after which tick() stops the timer; tickCount counts upload() calls, including
     * the ones that send nothing.
     */
    private long maxTicks = 0;
    private long tickCount = 0;
    /**
     * Starts true so that the first start() call proceeds.
     */
    private boolean stopped = true;
    /**
     * Lets the first upload job send even when SdkUtils.canUpload is false; it is cleared after
     * that job's send attempt, whatever the result.
     */
    private boolean initialUpload = true;
    // extra upload rounds done while more data remains, at most 3
    private int retryCount = 0;

    private UploadTimer(Context c) {
        appContext = c.getApplicationContext();
        AppStateMonitor.register(appContext,
                new AppStateMonitor.StateListener() {
                    @Override
                    public void onExit(boolean fore, int elapsedSec) {
                        if (!StatConfig.isDebugMode()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The stop runs on its own thread after a one-second
                                        // sleep, so the exit callback returns at once.
                                        Thread.sleep(1000);
                                        stop();
                                    } catch (Exception ex) {
                                        //
                                    }

                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onForeground(boolean fore, int elapsedSec) {

                    }

                    @Override
                    public void onBackground(boolean fore, int elapsedSec) {

                    }
                });

        tickTolerance = SdkContext.getTickTolerance(c);
    }

    private long loadLastTickTime(long span) {
        // When StatConfig.isEnabled is false, the persisted tick is never read, and the in-memory
        // value is used (0 at first).
        if (!StatConfig.isEnabled()) {
            return lastTickTime;
        }
        long now = System.currentTimeMillis();
        long past = Math.abs(now - lastTickTime) / 1000;
        long left = span > past ? span - past : 0;

        if (left > tickTolerance) {

        } else {
            try {
                // The store is read only when the in-memory time puts the next tick within the
                // tolerance, as at first use when lastTickTime is 0 and the gap is huge. A stored
                // time can then replace the in-memory one before scheduling.
                String s = KeyValueStore.readString(SdkContext.getStore(appContext, "tick"), 20L);
                SdkUtils.log("Timer", "get lastTickTime:" + s);
                if (!TextUtils.isEmpty(s)) {
                    lastTickTime = Long.parseLong(s);
                }
            } catch (Exception se) {
                SdkUtils.log("Timer", "", se);
            }
        }
        return lastTickTime;
    }

    private void scheduleTicks(long period) {
        long now = System.currentTimeMillis();
        long lastTime = loadLastTickTime(period);
        // 计算上一次到这次时间过了多少秒
        long past = Math.abs(now - lastTime) / 1000;
        // 剩余间隔
        long left = period > past ? period - past : 0;
        SdkUtils.log("Timer", "ConnectionTimer interval:" + period + ",FirstTime:" + left + ",span:" + past
                + ",last:" + lastTime);

        // Example: period 60 and a last tick 50 s ago give past 50 and left 10. With tolerance 30,
        // the first tick runs in 10 s and then every 60 s. A last tick 10 s ago gives left 50, and
        // the timer stops.
        if (left > tickTolerance) {
            stop();
        } else {
            tickTask = tickExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, left, period, TimeUnit.SECONDS);
        }

    }

    private void setInterval(long interval) {
        SdkUtils.log("Timer", "上报间隔已由" + intervalSeconds + "变更为：" + interval + "秒");
        intervalSeconds = interval;
        // cancel(false) lets a tick that is already running finish; this path is also reached from
        // inside tick() when the interval changes.
        if (tickTask != null && !tickTask.isCancelled()) {
            tickTask.cancel(false);
        }

        // A zero or negative interval shuts the executors down and marks the timer stopped, so a
        // later start() starts it again.
        if (intervalSeconds > 0) {
            scheduleTicks(intervalSeconds);
        } else {
            if (tickExecutor != null) {
                tickExecutor.shutdown();
            }
            if (uploadExecutor != null) {
                uploadExecutor.shutdown();
            }
            stopped = true;
        }
    }

    public static synchronized UploadTimer getInstance(Context ctx) {
        if (instance == null) {
            instance = new UploadTimer(ctx);
        }
        return instance;
    }


    public synchronized void start(long maxTick) {
        if (!stopped) {
            return;
        }
        stopped = false;
        tickCount = 0;

        // With StatConfig enabled, the timer stops after one tick and maxTick is ignored. A
        // maxTick of 0 also stops after the first tick, since tickCount is then 1.
        maxTicks = StatConfig.isEnabled() ? 1 : maxTick;
        // stop() and setInterval shut the scheduler down, so a restart needs a new one.
        if (tickExecutor == null || tickExecutor.isShutdown()) {
            tickExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        long s = SdkUtils.getUploadInterval(appContext, StatAgent.UploadLevel.L5);
        setInterval(s);
    }

    void tick() {
        try {
            long s = SdkUtils.getUploadInterval(appContext, StatAgent.UploadLevel.L5);
            SdkUtils.log("Timer", "当前网络上报间隔为:" + intervalSeconds + ",应为:" + s);
            // Rescheduling cancels the current periodic task without interrupting this run, then
            // schedules again from the last tick time.
            if (s != intervalSeconds) {
                setInterval(s);
            }
        } catch (Exception ex) {
            SdkUtils.log("Timer", "", ex);
        }
        SdkUtils.log("Timer", "tick");
        upload();
        if (tickCount >= maxTicks) {
            stop();
        }
    }

    void ensureUploadExecutor() {
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public void upload() {
        // Counted before any check, so ticks with nothing to upload still move toward maxTicks.
        tickCount++;
        if (!ReportManager.isUploadNeeded(appContext)) {
            return;
        }

        // If a job from an earlier tick is still running, this tick submits nothing.
        if (uploadTask != null && !uploadTask.isDone()) {

        } else {

            ensureUploadExecutor();
            uploadTask = uploadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ReportLock lock = null;
                    try {
                        lock = ReportLock.obtain(appContext, "report");
                        // If the lock is held, this round is skipped without touching lastTickTime
                        // or initialUpload.
                        if (!lock.tryLock()) {
                            SdkUtils.log("Timer", "locked");
                            return;
                        }
                        SdkUtils.log("Timer", "upload");
                        // Stamped before sending, so the next scheduleTicks measures from this
                        // attempt even if the send fails.
                        lastTickTime = System.currentTimeMillis();
                        SdkUtils.log("Timer", "update lastTickTime:" + lastTickTime);
                        KeyValueStore.writeString(
                                SdkContext.getStore(appContext, "tick"),
                                String.valueOf(lastTickTime));
                        try {
                            if (SdkUtils.canUpload(appContext) || initialUpload) {
                                ReportSender.send(appContext);
                                ReportManager.flush(appContext);
                                Dispatcher.dispatch();
                                retryCount = 0;
                                // retryCount is reset at the start of each job, so the cap applies
                                // to each upload job on its own.
                                while (retryCount < 3
                                        && ReportSender.hasMore(appContext)
                                        && SdkUtils.canUpload(appContext)) {
                                    retryCount++;
                                    ReportSender.send(appContext);
                                    ReportManager.flush(appContext);
                                    Dispatcher.dispatch();
                                }
                            }
                        } catch (Throwable ex2) {
                            SdkUtils.log("Timer", "", ex2);
                        } finally {
                            initialUpload = false;
                        }

                    } catch (Throwable ex) {
                        SdkUtils.log("Timer", "", ex);
                    } finally {
                        // The lock is released and closed even when the send throws; errors from
                        // either call are ignored.
                        if (lock != null) {
                            try {
                                lock.unlock();
                                lock.close();
                            } catch (Exception ex) {

                            }
                        }
                    }
                }
            });
        }
    }

    public synchronized void stop() {
        if (tickTask != null && !tickTask.isCancelled()) {
            // Unlike setInterval, this interrupts a tick that is running.
            tickTask.cancel(true);
        }
        if (tickExecutor != null) {
            tickExecutor.shutdown();
        }
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
        }
        // Checking stopped first makes the listener fire only when the timer goes from running to
        // stopped, not on repeated stop() calls.
        if (stopListener != null && !stopped) {
            stopListener.onStop();
        }
        stopped = true;
        SdkUtils.log("Timer", "stoped");

    }
}
