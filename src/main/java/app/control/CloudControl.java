/*
 * Fetches remote control settings over HTTP, parses them, and writes them into the SDK's persisted
 * settings. update is the entry point: it checks that an interval has passed and the network is
 * up, records the attempt time, builds a query URL, and passes any non-null response to
 * parseProtocol. parseProtocol fills a fresh CloudControl whose four config fields stay null for
 * any section the response lacks. update then applies only the non-null ones through SdkEnv,
 * Uploader and StatAgent before flushing CacheStore. The cv version and the ep event list are
 * stored during parsing itself rather than in update.
 */
package app.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import sdk.crash.report.SdkConfig;
import sdk.crash.report.StatAgent;
import app.account.util.NetUtil;
import sdk.crash.report.common.ConfigStore;
import sdk.crash.report.common.DateStore;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.common.SharedPrefs;
import sdk.crash.report.stat.util.CacheStore;
import sdk.crash.report.stat.util.HttpClientAdapter;
import sdk.crash.report.stat.util.JsonUtil;
import sdk.crash.report.upload.Uploader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instances only carry one parsed response from parseProtocol to update. A null field means that
 * section was absent or parsing stopped before reaching it.
 */
public final class CloudControl {
    private SamplingConfig samplingConfig;
    private BitFlags flags;
    private NetworkConfig networkConfig;
    private TimeConfig timeConfig;

    /**
     * Never returns null and lets no error out: any Throwable is logged, and the object comes back
     * with whatever sections were filled before the failure. For example, a malformed s section
     * still keeps the flags read just before it.
     */
    private static CloudControl parseProtocol(Context context, String response) {
        CloudControl ctrl = new CloudControl();

        try {
            // Empty input, the literal "e" and "{}" (case-insensitive) all yield an object with
            // every section null, which update treats as nothing to apply.
            if (TextUtils.isEmpty(response)) {
                return ctrl;
            }

            if (response.equalsIgnoreCase("e")) {
                return ctrl;
            }

            if (response.equalsIgnoreCase("{}")) {
                return ctrl;
            }
            JSONObject json = new JSONObject(response);
            if (!json.has("d")) {
                return ctrl;
            }

            json = json.getJSONObject("d");

            // 优先处理cv，即使任何后续数据解析异常，都不影响说所属版本号的更新
            if (json.has("cv")){
                // local must be read before setVersion overwrites it, or the comparison below
                // would always match. The received version is stored even when unchanged; only a
                // change emits $ccc with both values, e.g. local "3" and received "4" give lv=3
                // and cv=4.
                String local = SdkEnv.getCurrentVersion(context);
                String cur = json.optString("cv", "0");
                SdkEnv.setVersion(context, cur);
                if(!cur.equals(local)){
                    Map<String,String> map = new HashMap<>();
                    map.put("lv",local);
                    map.put("cv",cur);
                    StatAgent.onEvent(context, "$ccc", map, 1, StatAgent.EventLevel.L9, StatAgent.EventPlan.NONE);
                }
            }

            // A response with d but no c still updates the version above and returns an object
            // with no sections.
            if (!json.has("c")) {
                return ctrl;
            }

            json = json.getJSONObject("c");

            JsonUtil.getString(json, "a", "");
            // A missing "l" gives -1, which makes BitFlags mark itself unlimited, and update then
            // applies no flags. Any other value, including 0, is applied.
            long flags = JsonUtil.getLong(json, "l", -1L);
            ctrl.flags = new BitFlags(flags);

            if (json.has("s")) {
                JSONObject sampling = json.getJSONObject("s");
                SamplingConfig samplingConfig = new SamplingConfig();
                // Defaults apply per key: an s object lacking "ea" still yields an event limit of
                // 100.
                samplingConfig.rate = JsonUtil.getLong(sampling, "a", 0L);
                samplingConfig.eventLimitA = JsonUtil.getLong(sampling, "ea", 100L);
                samplingConfig.eventLimitB = JsonUtil.getLong(sampling, "eb", 100L);
                ctrl.samplingConfig = samplingConfig;
            }

            if (json.has("g")) {
                JSONObject generalConfig = json.getJSONObject("g");

                NetworkConfig networkConfig = new NetworkConfig();
                networkConfig.rate = JsonUtil.getLong(generalConfig, "r", 1L);
                JsonUtil.getLong(generalConfig, "G2", 600L).longValue();
                JsonUtil.getLong(generalConfig, "G3", 300L).longValue();
                JsonUtil.getLong(generalConfig, "G4", 180L).longValue();
                // Each missing key falls back to its own default, e.g. BG absent gives 60*60*8 =
                // 28800, p absent gives 5120 and ms absent gives 52428800.
                networkConfig.backgroundInterval = JsonUtil.getLong(generalConfig, "BG", 60 * 60 * 8L);
                JsonUtil.getLong(generalConfig, "W", 60L).longValue();
                networkConfig.retryTimes = JsonUtil.getLong(generalConfig, "t", 1L);
                networkConfig.sendInterval = JsonUtil.getLong(generalConfig, "s", 30 * 1000L);
                networkConfig.maxPackageSize = JsonUtil.getLong(generalConfig, "p", 5 * 1024L);
                networkConfig.bufferSize = JsonUtil.getLong(generalConfig, "b", 2 * 1024 * 1024L);
                networkConfig.maxStorageSize = JsonUtil.getLong(generalConfig, "ms", 50 * 1024 * 1024L);
                networkConfig.realtime = JsonUtil.getLong(generalConfig, "rt", 1L);
                networkConfig.realtimePolicy = JsonUtil.getLong(generalConfig, "rp", 1L);
                networkConfig.failBack = JsonUtil.getLong(generalConfig, "fb", 0L);
                networkConfig.maxEvents = JsonUtil.getLong(generalConfig, "me", 100L);
                networkConfig.timeoutMs = JsonUtil.getLong(generalConfig, "tm", 30L);
                networkConfig.maxNetFileSize = JsonUtil.getLong(generalConfig, "nfs", 2 * 1024 * 1024L);
                networkConfig.maxConcurrentConnections = JsonUtil.getLong(generalConfig, "mncc", 20L);

                ctrl.networkConfig = networkConfig;
            }

            if (json.has("t")) {
                // TimeConfig keeps every numeric entry of t under its own key.
                ctrl.timeConfig = TimeConfig.fromJson(json.getJSONObject("t"));
            }

            // ep is handled last and in its own try, so a malformed event list is logged without
            // discarding the sections already parsed.
            if (!json.has("ep")) {
                return ctrl;
            }
            try {
                JSONObject list = json.getJSONObject("ep");
                // The ep object's d holds JSON as a string, so it is parsed a second time. Each
                // entry's value must itself be an object; otherwise getJSONObject throws and the
                // whole list is skipped before the store is touched.
                JSONObject d = new JSONObject(list.getString("d"));

                HashMap<String, Object> epList = new HashMap<>();
                Iterator<String> keys = d.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    epList.put(key, d.getJSONObject(key).toString());
                }

                // The stored list is replaced, not merged: it is cleared first, and an empty d
                // leaves it empty.
                ConfigStore.clearMap(context, "SP_EVENTLIST_FILE_NAME");
                if (epList.size() > 0) {
                    ConfigStore.putMap(context, "SP_EVENTLIST_FILE_NAME", epList);
                }

            } catch (Throwable e) {
                Logger.error("Control", "ep", e);
            }
        } catch (Throwable e) {
            Logger.error("Control", "", e);
        }

        return ctrl;
    }

    /**
     * The result comes from DateStore, compared against the ControlUpdateTime key that
     * markUpdateTime writes. For example, an interval of 8 becomes 28800, while 7200 is used
     * unchanged.
     */
    private static boolean shouldUpdate(Context context) {
        long updateInterval = SdkEnv.getUpdateInterval();

        // 如果更新间隔是小时数的话，把它变成秒数
        if (updateInterval < 3600) {
            updateInterval = updateInterval * 3600;
        }

        return DateStore.isIntervalElapsed(context, DateStore.DateKey.ControlUpdateTime.name(), updateInterval);
    }

    private static void markUpdateTime(Context context) {
        DateStore.markDate(context, DateStore.DateKey.ControlUpdateTime.name());
    }

    /**
     * Errors of any kind are logged here and never reach the caller, so a failed refresh cannot
     * interrupt StatReporter.sendData, which calls this before every send.
     */
    public static void update(Context context) {
        Logger.info("Control", "云控更新：context: " + context);
        try {
            if (!shouldUpdate(context)) {
                Logger.info("Control", "云控更新不满足间隔");
                return;
            }

            // Both checks run before the attempt time is recorded, so an offline device tries
            // again on the next call. Once the time is recorded, a failed or empty fetch waits for
            // the full interval.
            if (!NetUtil.isNetworkAvailable(context)) {
                Logger.info("Control", "云控更新，网络不可用 ");
                return;
            }

            // 记录当前尝试拉取云控的时间
            markUpdateTime(context);

            // EC_Flag and EC_SendFlag are removed on every attempt, before the response is known.
            SharedPrefs.remove(context, "EC_Flag");
            SharedPrefs.remove(context, "EC_SendFlag");

            String av = Logger.getAppVersion(context);
            // dnp is 1 only when the configured HTTP client is an HttpClientAdapter.
            int isDNP = (SdkConfig.getHttpClient() instanceof HttpClientAdapter) ? 1 : 0;
            // d is whole hours since the epoch, e.g. 7,200,000 ms gives 2, so it changes once an
            // hour. slv and sv are always sent as 0.0, and be is _beta only in offline mode.
            String url = String.format(Locale.getDefault(),
                    SdkEnv.serverUrl + "/su/index.php?k=%s&av=%s&slv=%s&sv=%s&be=%s&cv=%s&p=%s&os=%d&d=%d&dnp=%d",
                    Logger.getAppKey(context),
                    av,
                    "0.0",
                    "0.0",
                    SdkConfig.isOfflineMode(context) ? "_beta" : "",
                    SdkEnv.getCurrentVersion(context),
                    context.getPackageName(),
                    Build.VERSION.SDK_INT,
                    (System.currentTimeMillis() / 3600000L), isDNP);

            String response = fetchUrl(url);
            Logger.info("Control", "request url :" + url + " data: " + response);
            // A null response comes from a non-2xx status or a connection error inside fetchUrl,
            // and nothing is applied then.
            if (response != null) {
                Logger.info("Control", "response: " + response);
                CloudControl controlProtocol = parseProtocol(context, response);

                if (controlProtocol.networkConfig != null) {
                    // Each network value is persisted on its own, and rate is narrowed to int for
                    // the report policy.
                    StatAgent.setDefaultReportPolicy(context, (int)controlProtocol.networkConfig.rate);
                    SdkEnv.setBackgroundInterval(context, controlProtocol.networkConfig.backgroundInterval);
                    SdkEnv.setRetryTimes(context, controlProtocol.networkConfig.retryTimes);
                    SdkEnv.setRealtime(context, controlProtocol.networkConfig.realtime);
                    SdkEnv.setSendInterval(context, controlProtocol.networkConfig.sendInterval);
                    SdkEnv.setMaxPackageSize(context, controlProtocol.networkConfig.maxPackageSize);
                    SdkEnv.setBufferSize(context, controlProtocol.networkConfig.bufferSize);
                    SdkEnv.setMaxStorageSize(context, controlProtocol.networkConfig.maxStorageSize);
                    SdkEnv.setRealtimePolicy(context, controlProtocol.networkConfig.realtimePolicy);
                    SdkEnv.setFailBack(context, controlProtocol.networkConfig.failBack);
                    SdkEnv.setMaxEvents(context, controlProtocol.networkConfig.maxEvents);
                    SdkEnv.setTimeoutMs(context, controlProtocol.networkConfig.timeoutMs);
                    SdkEnv.setMaxNetFileSize(context, controlProtocol.networkConfig.maxNetFileSize);
                    SdkEnv.setMaxConcurrentConnections(context, controlProtocol.networkConfig.maxConcurrentConnections);
                }

                if (controlProtocol.samplingConfig != null) {
                    // Sampling values are stored under "activity" and under the names of EventPlan
                    // A and B.
                    SdkEnv.setLong(context, "activity", controlProtocol.samplingConfig.rate);
                    SdkEnv.setLong(context, StatAgent.EventPlan.A.name(), controlProtocol.samplingConfig.eventLimitA);
                    SdkEnv.setLong(context, StatAgent.EventPlan.B.name(), controlProtocol.samplingConfig.eventLimitB);
                    if (!SdkEnv.hasKey(context, "activity")) {
                        Uploader.addEntry(context, Logger.getAppKey(context), "activity");
                    }
                }

                // Unlimited flags, the -1 default, skip this whole block, so neither the stored
                // flags nor the Uploader entries change. For each of the four masks checked below
                // that is not set, Uploader gets the matching entry name; a set mask adds nothing.
                if (controlProtocol.flags != null && !controlProtocol.flags.unlimited) {
                    SdkEnv.setFlags(context, controlProtocol.flags.value);
                    Uploader.addFlags(context, Logger.getAppKey(context), controlProtocol.flags);
                    if (!controlProtocol.flags.isFlagSet(12)) {
                        Uploader.addEntry(context, Logger.getAppKey(context), "terminate");
                    }
                    if (!controlProtocol.flags.isFlagSet(11)) {
                        Uploader.addEntry(context, Logger.getAppKey(context), "activity");
                    }
                    if (!controlProtocol.flags.isFlagSet(16)) {
                        Uploader.addEntry(context, Logger.getAppKey(context), "event");
                    }
                    if (!controlProtocol.flags.isFlagSet(17)) {
                        Uploader.addEntry(context, Logger.getAppKey(context), "social");
                    }
                }

                if (controlProtocol.timeConfig != null) {
                    // Every key under t is stored as a custom long with the same name.
                    HashMap<String, Long> times = controlProtocol.timeConfig.times;
                    for (String key : times.keySet()) {
                        Long time = times.get(key);
                        SdkEnv.setCustomLong(context, key, time);
                    }
                }
                // The flush runs only after a non-null response, once all present sections are
                // applied.
                CacheStore.flush(context);
                Logger.info("Control", "over");
            }
        } catch (Throwable e) {
            Logger.error("Control", "", e);
        }
    }

    /**
     * Returns the body only for a status from 200 to 299. Any other status, a null stream or a
     * Throwable gives null; errors are logged here rather than propagated. The stream is closed
     * before the connection is disconnected, and close errors are ignored.
     */
    private static String fetchUrl(String url) throws Exception {
        String result = null;

        InputStream stream = null;
        HttpURLConnection connection = null;
        try {
            connection = Logger.openConnection(url, "GET", null, "UTF-8");
            int code = connection.getResponseCode();

            if (code >= 200 && code < 300) {
                stream = connection.getInputStream();
                if (stream != null) {
                    result = Logger.readStream(stream, "UTF-8");
                }
            }
        } catch (Throwable e) {
            Logger.error("Control", "readFromPath", e);
        }finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e) {
                    // ignore file close error
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Holds the g section values, each set by parseProtocol with a default when its key is
     * missing, and passed by update to the matching SdkEnv setter.
     */
    public static final class NetworkConfig {
        long rate;
        long backgroundInterval;
        long maxPackageSize;
        long bufferSize;
        long maxStorageSize;
        long realtime;
        long realtimePolicy;
        long sendInterval;
        long retryTimes;
        long failBack;
        long maxEvents;
        long timeoutMs;
        long maxNetFileSize;  //上报最大容量
        long maxConcurrentConnections;
    }

    /**
     * Holds the s section: a, ea and eb, with defaults 0, 100 and 100.
     */
    public static final class SamplingConfig {
        long rate;
        long eventLimitA;
        long eventLimitB;
    }

    public static final class TimeConfig {
        HashMap<String, Long> times;

        /**
         * Reads every key of t as a long. A key whose value can't be read as a long is logged and
         * left out, while the other keys are kept.
         */
        public static TimeConfig fromJson(JSONObject json) {
            TimeConfig config = new TimeConfig();
            config.times = new HashMap<>();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    config.times.put(key, json.getLong(key));
                } catch (Throwable e) {
                    Logger.error("Control", "", e);
                }
            }

            return config;
        }
    }
}
