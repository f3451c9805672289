/*
 * Wraps a statistics SDK behind one shared instance and adds an opt-in trace log of network
 * requests and failed responses. init must run first: it configures and starts the SDK, stores the
 * Application that the context-free overloads and the log switch rely on, and calls
 * LogFileHelper.prepare. When the log_enable preference is set, onReqEvent and onResEvent build
 * JSON records linked by a trace id and queue them with LogFileHelper.write2File.
 * uploadRequestTraceLog later reads them back through LogFileHelper.read2File and sends the
 * combined text as one trace_req_log event.
 */
package com.qihoo360.accounts;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.account.util.NetUtil;

import stats.report.sdk.permission.ResultCallback2;
import sdk.crash.report.SdkConfig;
import sdk.crash.report.StatAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class QHStatManager {

    private static QHStatManager mQhStatManager;
    private static Application mApplication;

    /**
     * Created lazily on first call; the instance holds no state of its own, since the Application
     * is static.
     */
    public static QHStatManager getInstance() {
        if (mQhStatManager == null) {
            mQhStatManager = new QHStatManager();
        }
        return mQhStatManager;
    }

    /**
     * App key, version name and file-naming option are set before StatAgent.init. The phone-state
     * permission switch is then turned off in both SDK classes, and channel, activity lifecycle
     * and crash capture are set up. The log writer thread starts last.
     */
    public static void init(Application application, String appkey, String versionName, String src) {
        mApplication = application;
        SdkConfig.setAppKey(mApplication.getApplicationContext(), appkey);
        SdkConfig.setVersionName(versionName);
        SdkConfig.setFileNameUseAppkey(true);
        StatAgent.init(mApplication.getApplicationContext());
        SdkConfig.putSwitch("android.permission.READ_PHONE_STATE", false);
        ResultCallback2.putSwitch("android.permission.READ_PHONE_STATE", false);
        StatAgent.setChannel(mApplication.getApplicationContext(), src);
        StatAgent.registerActivityLifecycle(mApplication);
        StatAgent.enableCrashCapture(application);
        LogFileHelper.prepare(application);
    }

    public String getM2(Context context) {
        return StatAgent.getM2(context);
    }

    /**
     * Off by default, and always off before init has run.
     */
    public boolean isLogEnable() {
        if (mApplication == null) return false;
        SharedPreferences sp = mApplication.getSharedPreferences("loginfo", Context.MODE_PRIVATE);
        return sp.getBoolean("log_enable", false);
    }

    public void onError(Context context, String error) {
        StatAgent.onError(context, error);
    }

    public void onEvent(Context context, String eventName, HashMap<String, String> map) {
        StatAgent.onEvent(context, eventName, map);
    }

    public void onError(String error) {
        StatAgent.onError(mApplication, error);
    }

    public void onEvent(Context context, String eventName, String src) {
        HashMap<String, String> map = new HashMap<>();
        map.put("src", src);
        onEvent(context, eventName, map);
    }

    /**
     * Puts src into the caller's map, so the map passed in is changed.
     */
    public void onEvent(Context context, String eventName, String src, HashMap<String, String> map) {
        map.put("src", src);
        onEvent(context, eventName, map);
    }

    /**
     * Takes src from the channel last set in the SDK and uses the Application from init as
     * context.
     */
    public void onEvent(String eventName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("src", StatAgent.getChannel(mApplication));
        onEvent(mApplication, eventName, map);
    }

    public void onEvent(String eventName, HashMap<String, String> map) {
        map.put("src", StatAgent.getChannel(mApplication));
        onEvent(mApplication, eventName, map);
    }

    public void onPageEnd(Context context, String pageName) {
        StatAgent.onPageEnd(context, pageName);
    }

    public void onPageEnd(String pageName) {
        StatAgent.onPageEnd(mApplication, pageName);
    }

    public void onPageStart(Context context, String pageName) {
        StatAgent.onPageStart(context, pageName);
    }

    public void onPageStart(String pageName) {
        StatAgent.onPageStart(mApplication, pageName);
    }

    /**
     * Returns null when logging is off, so a caller may pass a null trace id on to onResEvent.
     */
    public String onReqEvent(String req) {
        if (!isLogEnable()) return null;
        String traceId = null;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        JSONObject object = new JSONObject();
        try {
            // The middle number lies between 1000 and 2000: with Math.random() = 0.25, (0.25 + 1)
            // * 1000 rounds to 1250, giving src_and_1250_ followed by the current time in
            // milliseconds.
            traceId = "src_and_" + Math.round((Math.random() + 1) * 1000) + "_" + System.currentTimeMillis();
            object.put("traceid", traceId);
            object.put("time", time);
            object.put("req", req);
            LogFileHelper.write2File(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return traceId;
    }

    /**
     * Writes nothing when logging is off, when res is not valid JSON (the exception is caught), or
     * when errno is "0".
     */
    public void onResEvent(String res, String traceId) {
        if (!isLogEnable()) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        try {
            JSONObject resObject = new JSONObject(res);
            // optString turns a numeric errno 0 into "0" as well, so both forms count as success.
            if ("0".equals(resObject.optString("errno"))) return;
            String err = resObject.optString("errmsg");
            JSONObject object = new JSONObject();
            object.put("traceid", traceId);
            object.put("time", time);
            JSONObject errObject = new JSONObject();
            errObject.put("mobile", Build.BOARD + "  " + Build.MODEL);
            errObject.put("os", Build.VERSION.RELEASE);
            errObject.put("sdkversion", Build.VERSION.SDK_INT);
            // Network type needs the Application, so it is added only after init.
            if (mApplication != null) {
                errObject.put("net", NetUtil.getNetworkType(mApplication));
            }
            errObject.put("err", err);
            object.putOpt("error", errObject);
            LogFileHelper.write2File(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same shape as the onReqEvent record but ignores the log switch and writes
     * nothing; LogFileHelper uses it for the status messages it passes to its read callback.
     */
    public static String formatEvent(String event) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        JSONObject object = new JSONObject();
        try {
            String traceId = "src_and_" + Math.round((Math.random() + 1) * 1000) + "_" + System.currentTimeMillis();
            object.put("traceid", traceId);
            object.put("time", time);
            object.put("req", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public QHStatManager setChannel(Context context, String channel) {
        StatAgent.setChannel(context, channel);
        return this;
    }

    /**
     * commit writes synchronously; before init this does nothing.
     */
    public void setLogEnable(boolean flag) {
        if (mApplication == null) return;
        SharedPreferences sp = mApplication.getSharedPreferences("loginfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("log_enable", flag);
        edit.commit();
    }

    public QHStatManager setVersionName(String version) {
        SdkConfig.setVersionName(version);
        return this;
    }

    /**
     * The callback runs on the log thread for a normal read, or on the calling thread when the log
     * directory is missing or empty; the files read are deleted after the event is sent.
     */
    public void uploadRequestTraceLog() {
        LogFileHelper.read2File(new LogFileHelper.ReadFileCallback() {
            @Override
            public void fileContent(String content) {
                HashMap<String, String> map = new HashMap<>();
                map.put("src", StatAgent.getChannel(mApplication));
                map.put("content", content);
                StatAgent.onEvent(mApplication, "trace_req_log", map);
            }
        });
    }

}
