/*
 * Wraps the StatAgent analytics library for page timing and event reports, and writes request and
 * error traces to local files through LogFileHelper. init must run first, because it stores the
 * Application that every other method uses. It also configures StatAgent with the app key and
 * channel and starts LogFileHelper. Traces are written only while the "log_enable" flag in the
 * "loginfo" preferences is true.
 */
package app.qos;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import app.account.util.NetUtil;
import sdk.crash.report.SdkConfig;
import sdk.crash.report.StatAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TraceReporter {

    private static TraceReporter instance;
    /**
     * Only init sets this; while it is null, isLogEnabled returns false and no trace is written.
     */
    private static Application application;

    private TraceReporter() {
    }

    /**
     * initializes tracer
     */
    public static void init(Application app, String appid, String debugKey, String target) {
        application = app;
        SdkConfig.setAppKey(app.getApplicationContext(), appid);
        StatAgent.openActivityDurationTrack(app, true);
        StatAgent.init(app.getApplicationContext());
        // target becomes the StatAgent channel, which the report methods add as "src".
        StatAgent.setChannel(app.getApplicationContext(), target);
        StatAgent.registerActivityLifecycle(app);

        LogFileHelper.init(app);
    }

    public static TraceReporter getInstance() {
        // Lazily creates one shared instance; every member reads only static fields, so instances
        // hold no state of their own.
        if (instance == null) {
            instance = new TraceReporter();
        }
        return instance;
    }

    public void onPageStart(String pageName) {
        StatAgent.onPageStart(application, pageName);
    }

    /**
     * Logs the request under a new trace id; returns the id, or null when logging is off.
     */
    public String traceRequest(String params) {
        if (!isLogEnabled()) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = sdf.format(new Date());

        JSONObject jobj = new JSONObject();
        String traceId = null;
        try {
            // Math.random lies in [0, 1), so x falls between 1000 and 2000; for example, 0.5 gives
            // 1500, and the traceId becomes src_and_1500 followed by an underscore and the current
            // milliseconds.
            long x = Math.round((Math.random() + 1) * 1000);
            long currentTimeStamp = System.currentTimeMillis();
            traceId = "src_and_" + x + "_" + currentTimeStamp;
            jobj.put("traceid", traceId);
            jobj.put("time", dateStr);
            jobj.put("req", params);

            // The entry goes to the background log thread, and the returned id lets reportError
            // link a later failure to this request.
            LogFileHelper.log(jobj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return traceId;
    }

    public void onPageEnd(String pageName) {
        StatAgent.onPageEnd(application, pageName);
    }

    // ******************** reporting events ****************************

    public void reportWithContext(Context context, String cat, Map<String, String> doc) {
        StatAgent.onEvent(context, cat, doc);
    }

    /**
     * Reports the event with "src" added to the given map.
     */
    public void reportWithExtras(String event, Map<String, String> doc) {
        // Writes into the caller's map, so doc must be mutable and non-null; any existing "src"
        // entry is replaced.
        doc.put("src", StatAgent.getChannel(application));
        reportWithContext(application, event, doc);
    }

    public void report(String event) {
        HashMap<String, String> m = new HashMap<>();
        m.put("src", StatAgent.getChannel(application));
        reportWithContext(application, event, m);
    }

    /**
     * @param resultData 返回的json
     * @param traceId    整个请求的traceId
     */
    public void reportError(String resultData, String traceId) {
        if (!isLogEnabled()) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = sdf.format(new Date());
        try {
            // Unparsable resultData throws JSONException, which is caught below, so nothing is
            // logged.
            JSONObject json = new JSONObject(resultData);
            String errno = json.optString("errno");
            // A missing errno reads as "", not "0", so such a response is still logged as an
            // error.
            if ("0".equals(errno)) {
                return; // 0的情况不需要出现在错误日志里
            }

            String errmsg = json.optString("errmsg");

            JSONObject jobj = new JSONObject();
            jobj.put("traceid", traceId);
            jobj.put("time", dateStr);

            JSONObject error = new JSONObject();
            error.put("mobile", Build.BOARD + "  " + Build.MODEL);
            error.put("os", Build.VERSION.RELEASE);
            error.put("sdkversion", Build.VERSION.SDK_INT);
            if (application != null) {
                error.put("net", NetUtil.getNetworkType(application));
            }
            error.put("err", errmsg);
            jobj.putOpt("error", error);

            LogFileHelper.log(jobj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLogEnabled() {
        if (application == null) {
            return false;
        }
        // The preference is read on every call, so toggling it takes effect on the next trace
        // without calling init again.
        return application.getSharedPreferences("loginfo", Context.MODE_PRIVATE)
                .getBoolean("log_enable", false);
    }
}
