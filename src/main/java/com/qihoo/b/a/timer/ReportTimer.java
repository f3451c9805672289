/*
 * Keeps one process-wide timer that fires report ticks at a configured interval in seconds, and
 * runs uploads on a separate executor. start() creates the scheduler and calls scheduleReport().
 * scheduleReport() aligns the first tick with the last upload time, which is persisted in a "tick"
 * file. Each ReportTask tick may reschedule and then calls upload(). upload() submits at most one
 * job at a time; that job takes a file lock named report, stamps the tick time, and flushes and
 * uploads pending data with bounded retries. stop() cancels the tick and shuts both executors
 * down.
 */
package com.qihoo.b.a.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.crash.core.ConfigKeys;
import com.qihoo.crash.SdkConfig;
import com.qihoo.crash.core.concurrent.ThreadPools;
import com.qihoo.crash.core.store.TextureMapHost;
import com.qihoo.crash.core.upload.UploadClient;
import com.qihoo.crash.core.util.FileLock;
import com.qihoo.crash.core.util.Logger;
import com.qihoo.crash.core.util.Preferences;
import com.qihoo.crash.core.util.SdkInitializer;
import com.qihoo.crash.core.util.ServerConfig;
import com.qihoo.crash.core.util.StringStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that runs the periodic report tick and the upload job. The stopped flag
 * is what lets start() run only once until stop() is called.
 */
public final class ReportTimer {

	private static ReportTimer instance;
	final Context context;
	private ScheduledExecutorService scheduler;
	private ExecutorService executor;
	/**
	 * Upper bound, in seconds, on the first tick's delay; scheduleReport() stops the timer rather
	 * than wait longer. The constructor replaces the default with the server value.
	 */
	private long maxDelay = 30L;


	private long uploadCount = 0;
	private Future<?> uploadFuture;
	private ScheduledFuture tickFuture;
	/**
	 * Wall-clock millis of the last upload attempt that won the lock; written to the tick file and
	 * reloaded by loadLastTickTime().
	 */
	long lastTickTime;
	/**
	 * Current tick period in seconds; zero or negative turns reporting off.
	 */
	long reportInterval;

	/**
	 * Lets the first locked upload run its rounds even when Logger.isConnected() is false; reset
	 * after every attempt that took the lock.
	 */
	boolean needsUpload = true;

	int retryCount = 0;

	private boolean stopped = true;
	
	
	private ReportTimer(Context context) {
		this.context = context.getApplicationContext();
		// When SDK initialization finishes and background upload is off, the timer is stopped one
		// second later from a fresh thread.
		SdkInitializer.addCallback(this.context, new SdkInitializer.InitCallback() {
			@Override
			public void onCompleted(boolean unused, int status) {
			}
			@Override
			public void onFailed(boolean unused, int status) {
			}
			@Override
			public void onInitialized() {
				if(!SdkConfig.isBackgroundUpload()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000L);
								stop();
							} catch (Exception e) {
							}
						}
					}).start();
				}
			}
		});
		this.maxDelay = ServerConfig.getMaxDelay(context);

	}



	/**
	 * The first caller's context fixes the instance; contexts passed later are ignored.
	 */
	public static synchronized ReportTimer getInstance(Context context) {
		if(instance == null) {
			instance = new ReportTimer(context);
		}
		return instance;
	}
	
	/**
	 * Worked example: interval 60 with a last tick 45 s ago gives span 45 and firstTime 15, while
	 * a last tick 90 s ago gives firstTime 0, so the tick fires at once. abs() makes a timestamp
	 * in the future count as elapsed too.
	 */
	final void scheduleReport(long interval) {
		Logger.d("Timer", "上报间隔已由" + reportInterval + "变更为：" + interval + "秒");
		this.reportInterval = interval;
		// cancel(false) lets a running tick finish, since ReportTask itself calls this method from
		// inside a tick.
		if(tickFuture != null && !tickFuture.isCancelled()) {
			tickFuture.cancel(false);
		}
		// A non-positive interval shuts both executors and marks the timer stopped, so the next
		// start() rebuilds the scheduler.
		if(interval <=0) {
			if(scheduler != null) {
				scheduler.shutdown();
			}
			if(executor != null) {
				executor.shutdown();
			}
			stopped = true;
			return;
		}
		long nowTime = System.currentTimeMillis();
		long lastTick = loadLastTickTime(interval);
		long span = Math.abs(nowTime - lastTick) / 1000L;
		long firstTime = interval > span ? interval - span : 0;
		Logger.d("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + firstTime + ",span:" + span + ",last:" + lastTick);
		// With maxDelay 30, interval 3600 and a last tick 600 s ago, firstTime is 3000, so the
		// timer is stopped instead of scheduled.
		if(firstTime > this.maxDelay) {
			stop();
			return;
		}

		// Relies on the scheduler that start() creates before its first call here.
		tickFuture = scheduler.scheduleAtFixedRate(new ReportTask(this), firstTime, interval, TimeUnit.SECONDS);
		
	}
	
	
	/**
	 * The scheduler is recreated only when missing or shut down; stop() and a non-positive
	 * interval both shut it.
	 */
	public synchronized void start(long interval) {
		Logger.d("Timer", "start 定时器 " + "times: " + interval);

		if(!stopped) {
			return;
		}
		stopped = false;

		uploadCount = 0;
		if(!SdkConfig.isEnabled()) {
		}
		if(scheduler == null || scheduler.isShutdown()) {
			ThreadPools.init(context);
			scheduler = ThreadPools.register(Executors.newSingleThreadScheduledExecutor());
			}
		scheduleReport(Logger.getLong(context, ConfigKeys.Intervals.REPORT_INTERVAL));
	}
	
	
	/**
	 * When the SDK is disabled, returns the in-memory time. Otherwise the tick file is reread only
	 * if the in-memory time already puts the first tick within maxDelay. At startup lastTickTime
	 * is 0, so span is huge, firstTime is 0, and the file is read.
	 */
	private long loadLastTickTime(long interval) {
		if(!SdkConfig.isEnabled()) {
			return lastTickTime;
		}
		long nowtime = System.currentTimeMillis();
		long span = Math.abs(nowtime - lastTickTime) / 1000L;
		long firstTime = interval > span ? interval - span : 0;
		if(firstTime <= maxDelay) {
			try {
				String time = StringStore.read(ServerConfig.getFileName(context, "tick"));
				Logger.d("Timer", "get lastTickTime:" + time);
				if(!TextUtils.isEmpty(time)) {
					// An empty file keeps the in-memory value, and a parse failure is only logged.
					lastTickTime = Long.parseLong(time);
				}
			}catch(Exception e) {
				Logger.e("Timer", "", e);
			}
		}
		return lastTickTime;
	}
	
	
	/**
	 * Counts every call but returns while the previous job is unfinished, so overlapping ticks
	 * never run two uploads at once.
	 */
	public synchronized void upload() {
		Logger.d("Timer","call method upload()");
		uploadCount++;
		if(uploadFuture != null && !uploadFuture.isDone()) {
			Logger.d("Timer", "now is uploading data");
			return;
		}
		if(executor == null || executor.isShutdown()) {
			ThreadPools.init(context);
			executor = ThreadPools.register(Logger.getExecutor());
		}
		uploadFuture = executor.submit(new Runnable() {
			@Override
			public void run() {
				// A disabled store stops the whole timer, not just this upload.
				if(TextureMapHost.isDisabled(context)) {
					stop();
					return;
				}
				FileLock lock = null;
				try {
					Logger.d("Timer", "try upload data");
					lock = FileLock.open(context, "report");
					// tryLock() does not wait; when the lock is held elsewhere, this attempt only
					// logs.
					if(lock.tryLock()) {
						Logger.d("Timer", "upload");
						// The time is stamped and persisted before uploading, so a failed upload
						// still counts as a tick for the next schedule.
						lastTickTime = System.currentTimeMillis();
						Logger.d("Timer", "update lastTickTime:" + lastTickTime);
						StringStore.write(ServerConfig.getFileName(context, "tick"), String.valueOf(lastTickTime));
						try {
							if (Logger.isConnected(context) || needsUpload) {
								// keep uploading while data is pending, at most three extra rounds
								retryCount = 0;
								// Rounds run with retryCount 0, 1, 2 and 3, giving four uploads at
								// most; the loop ends early once nothing is pending or the
								// connection is gone.
								do {
                                    Preferences.prepare(context);
                                    if (TextureMapHost.instance == null) {
                                        TextureMapHost.init(context);
                                    }
                                    TextureMapHost.instance.flush();
                                    UploadClient.upload();
									if (retryCount >= 3) {
										break;
									}
									if (!Preferences.hasPending(context) || !Logger.isConnected(context)) {
										break;
									}
									retryCount++;
								} while (true);
								}
						}catch (Throwable e1) {
							Logger.e("Timer", "", e1);
						}finally {
							needsUpload = false;
						}
						}else {
							Logger.d("Timer", "locked");
						}
				}catch (Throwable e) {
					Logger.e("Timer", "", e);
				}finally {
					// Release and close run even when the upload threw; errors raised here are
					// swallowed.
					if(lock != null) {
						try {
							lock.release();
							lock.close();
						}catch (Exception e) {
						}
					}
				}	
			}
		});
	}

	
	/**
	 * cancel(true) may interrupt a running tick. Marking stopped lets a later start() rebuild the
	 * scheduler.
	 */
	public synchronized void stop() {
		if(tickFuture != null && !tickFuture.isCancelled()) {
			tickFuture.cancel(true);
		}
		if(scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
		if(executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
		stopped = true;

		Logger.d("Timer", "stoped 定时器");
	}

	

	
}
