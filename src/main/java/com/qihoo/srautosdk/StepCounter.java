/*
 * Tracks the day's step count through a process-wide singleton. The singleton registers a receiver
 * for step broadcasts and loads the last saved count from StepPreferences. Queries are answered
 * from that saved count or from the day's stored records. The receiver only updates currentSteps
 * and lastStepsTime in memory, while StepsHandler periodically pushes changed counts to
 * stepsListener. getInstance must be called first, because it sets stepStore and stepRecords,
 * which getStepsAt needs.
 */
package com.qihoo.srautosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/** 当天步数的统计器。
 */
final class StepCounter {

	private static StepCounter instance;
	
	Context context;
	
	/** 存储当前步数的对象。*/
	StepPreferences stepStore;
	
	/** 一些步数统计的记录。*/
	StepHistory stepHistory;

	/** 当前步数。*/
	long currentSteps = 0;
	/**
	 * Time in milliseconds of the last received step broadcast; getStepsAt compares its date key
	 * with that of the requested time.
	 */
	long lastStepsTime = 0;

	StepsReceiver stepsReceiver = new StepsReceiver();
	
	/** 记录每次统计的过程记录。*/
	private ResultCallback2 stepRecords;
	
	/** 估算上报的时间间隔。毫秒*/
	long reportIntervalMs = 2000;
	
	/** 步数接口监听器。*/
	StepsListener stepsListener = null;

	public static StepCounter getInstance(Context context) {
		// Setup runs only on the first call; later calls ignore their context and return the same
		// instance.
		if (instance == null) {
			instance = new StepCounter(context);
			instance.stepStore = StepPreferences.getInstance(instance.context);
			instance.currentSteps = instance.stepStore.getLong("CurrentSteps", 0);
			IntentFilter intentFilter = new IntentFilter("com.qihoo.srautosdk.broadcast.sendStepsnum");
			// The receiver stays registered on this first context until finalize unregisters it.
			instance.context.registerReceiver(instance.stepsReceiver, intentFilter);
			instance.stepRecords = ResultCallback2.getInstance(instance.context);
		}
		return instance;
	}

	private StepCounter(Context context) {
		new SimpleDateFormat("yy_MM_dd ");
		handler = new StepsHandler(this);
		this.context = context;
	}
	
	/** 获取指定时刻的总步数。
	 * @return 步数值。
	 */
	public final long getStepsAt(long time) {
		// CurrentSteps is reread from the store with a default of 0, replacing any count the
		// receiver set in memory; lastStepsTime falls back to its in-memory value.
		currentSteps = stepStore.getLong("CurrentSteps", 0);
		lastStepsTime = stepStore.getLong("lastStepsTime", lastStepsTime);
		String dateString = stepRecords.getDateKey(time);
		String lastDateString = stepRecords.getDateKey(lastStepsTime);
		// The saved count is used only if it is positive and its date key matches the requested
		// time's. Otherwise the highest step value among that date's records is returned, for
		// example 3400 from records of 1200 and 3400, or 0 when there are none.
		if (dateString.equals(lastDateString) && (currentSteps > 0)) {
			return currentSteps;
		}
		long steps = 0;
		List<EncryptConfig> records;
		records = stepRecords.getRecords(stepRecords.getDateKey(time));
		if ((records != null) && (records.size() > 0)) {
			for (EncryptConfig config : records) {
				if (config.getSteps() > steps) {
					steps = config.getSteps();
				}
			}
		}
		return steps;
	}
	
	/** 计步服务上报数据间隔。毫秒*/
	public final void setReportInterval(long interval) {
		reportIntervalMs = interval;
	}
	
    @Override
    protected final void finalize() throws Throwable {
    	// This runs only when the object is collected, which cannot happen while the static
    	// instance field still refers to it.
    	if (stepsReceiver != null) {
    		context.unregisterReceiver(stepsReceiver);
    	}
        super.finalize();
    }

    /** 计步模块的广播消息接收器。*/
    final class StepsReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts not addressed to this package are ignored, including implicit ones that
            // set no package.
            if (!TextUtils.equals(context.getPackageName(), intent.getPackage())) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("com.qihoo.srautosdk.broadcast.sendStepsnum")) {
            	try {
            		// A missing extra keeps the current count, and any exception while reading it
            		// is swallowed.
            		long steps = intent.getLongExtra("com.qihoo.srautosdk.intent.getStepsnum", currentSteps);
            		String message = "onReceive:" + steps;
            		currentSteps = steps;
            		lastStepsTime = System.currentTimeMillis();
            	} catch (Exception e) {}
            }
        }
    }

    /** 步数统计更新状态的监听器。*/
    public interface StepsListener {
    	/** 当步数有变化时触发。
    	 * @param steps 当前步数。
    	 */
    	void onStepsChanged(long steps);
    }
    
	/** 估算上报数据的任务。*/
	Handler handler;
	
	/** 上次报告步数。*/
	long lastReportedSteps = 0;
	
}
