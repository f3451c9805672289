/*
 * Sends JSON report packages through the upload protocols that init registers, either one package
 * right away with sendNow or by draining the Uploader store with sendAllCached. Both paths go
 * through sendData, which refreshes cloud control, completes the header with fillHeaderInfo, and
 * tries the protocols in list order until one succeeds. A failed attempt leaves the protocol id
 * and error text in the Network_PP and Network_ER preferences, and the next send reports them in
 * its header. A success clears them and raises a per-app-key counter that later headers carry as
 * tt. init must run first, since sendData refuses to send while no protocol is registered.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import app.control.CloudControl;
import sdk.crash.report.common.DateStore;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;
import sdk.crash.report.common.SharedPrefs;
import sdk.crash.report.device.DeviceInfo;
import sdk.crash.report.SdkConfig;
import sdk.crash.report.StatAgent;
import sdk.crash.report.stat.util.CacheStore;
import sdk.crash.report.stat.util.DeviceIds;
import sdk.crash.report.stat.util.HttpClientAdapter;
import sdk.crash.report.stat.util.JsonUtil;
import sdk.crash.report.stat.util.ReportLock;
import sdk.crash.report.upload.Uploader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class StatReporter
{
    public static boolean enabled = true;

    /**
     * Filled only by init, one slot per matching digit of the protocol code. Each init call
     * appends, so a second call doubles the list.
     */
    private static List<UploadProtocol> protocols = new ArrayList<UploadProtocol>();

    /**
     * Set by init or lazily by fillHeaderInfo; sendNow and sendAllCached rely on it having been
     * set.
     */
    private static Context appContext;

    /**
     * Returns the stored count for the key, or 1 when reading it throws.
     */
    private static long getSendCount(Context context, String key) {
        try {
            long lv = SdkEnv.getLong(context, key);
            return lv;
        } catch (Throwable e) {
            Logger.error("Network", "", e);
        }
        return 1;
    }

    /**
     * The read and the write are one step under the class lock, so two successful sends cannot
     * both read the same count and lose an increment. The key is the app key taken from the sent
     * header.
     */
    private synchronized static void incrementSendCount(Context context, String key) {
        long lv = SdkEnv.getLong(context, key) + 1;
        Logger.info("Network", lv + "--------------ttimes加了1");
        SdkEnv.setLong(context, key, lv);
    }

    /**
     * Synchronized, so only one send runs at a time in the process. Returns true at the first
     * protocol whose send succeeds and stops there. Returns false when not initialized, when every
     * protocol fails, or when an error escapes the outer try.
     */
    private synchronized static boolean sendData(Context context, JSONObject json) {
        if (!isInitialized()) {
            Logger.error("Network", "网络接口尚未初始化！");
            return false;
        }
        try {
            // The cloud control refresh is attempted before every send, but it only fetches once
            // its own interval has passed, and its failures never block the send.
            CloudControl.update(appContext);
        } catch (Throwable e) {
            Logger.error("Network", "", e);
        }
        try {
            fillHeaderInfo(context, json);

            boolean isSuccess = false;
            for (UploadProtocol protocol : protocols) {
                if (null != protocol) {
                    Logger.info("Network", "NetworkId:" + protocol.getId());
                    try {
                        // A positive Network_PP means an earlier attempt failed; its protocol id
                        // and error text are reported in this header as pp and er.
                        long pp = SharedPrefs.getLong(context, "Network_PP", 0);
                        if (pp > 0) {
                            JsonUtil.putNested(json, "header", "pp", pp);
                            String er = SharedPrefs.getString(context, "Network_ER", null);
                            // Colons, quotes, commas and square brackets in the error text are
                            // swapped for full-width characters, e.g. a:b,c becomes a：b，c.
                            if (er != null) {
                                er = er.replace(":", "：");
                                er = er.replace("\"", "“");
                                er = er.replace(",", "，");
                                er = er.replace("[", "【");
                                er = er.replace("]", "】");
                            }
                            JsonUtil.putNested(json, "header", "er", er);
                        }

                        String bstr = json.toString();
                        Logger.info("sendData", bstr);
                        // The body is form-style: the whole JSON is URL-encoded into content, and
                        // k is the app key from appContext, not from the header.
                        bstr = "p=asdk&k=" + Logger.getAppKey(appContext) + "&content=" + Logger.urlEncode(bstr);
                        Logger.info("sendData", bstr);

                        ReportResult result = protocol.send(context, bstr);
                        Logger.info("Network", result.success + "-----------");
                        if (result.success) {
                            isSuccess = true;
                            try {
                                // The success bookkeeping has its own try, so a missing header or
                                // key cannot turn a delivered package into a failure.
                                DateStore.markDate(context, DateStore.DateKey.LastSendDate.name());
                                JSONObject headerobj = json.getJSONObject("header");
                                String appKey = JsonUtil.getString(headerobj, "k","");
                                Logger.info("Network", "解析出来的header里的appkey----------" + appKey);
                                //统计次数
                                incrementSendCount(context, appKey);

                                // Clearing PP and ER here keeps an old failure from being reported
                                // again.
                                SharedPrefs.remove(context, "Network_PP");
                                SharedPrefs.remove(context, "Network_ER");

                                SharedPrefs.putString(context, "LastVersion", SdkEnv.getSdkVersion());
                            }catch(Throwable th){
                                Logger.info("Network", th.toString());
                            }
                            return isSuccess;
                        } else {
                            // A failed result, or an exception below, records this protocol's id
                            // and error text for the next attempt, and the loop moves on to the
                            // next protocol.
                            SharedPrefs.putLong(context, "Network_PP", protocol.getId());
                            SharedPrefs.putString(context, "Network_ER", result.response);
                        }
                    } catch (Throwable e) {
                        Logger.error("Network", "", e);
                        SharedPrefs.putLong(context, "Network_PP", protocol.getId());
                        SharedPrefs.putString(context, "Network_ER", e.toString());
                    }
                }
            }

            return isSuccess;
        } catch (Throwable e) {
            Logger.error("Network", "", e);
        }
        return false;
    }

    public static void init(Context context) {
        // The code is read as decimal digits, and each of positions 0 to 9 may add a protocol. For
        // example, code 213 adds the shared instance at positions 0 and 1, position 2 adds
        // nothing, and the final protocolVersion is 1.
        String idStr = "" + SdkEnv.getProtocolCode(context);
        for (int i = 0, n = 10; i < n; ++i) {
            UploadProtocol protocol = createProtocol(idStr, i);
            if (null != protocol) {
                protocols.add(protocol);
            }
        }
        Logger.info("Network", "共有" + protocols.size() + "个协议");
        // Only the application context is stored, so the static field does not hold the caller's
        // context.
        appContext = context.getApplicationContext();
    }

    /**
     * Changes json in place and returns it. A package with no header gets the cached header for
     * the default app key, marked noH. A package with a header keeps it, and an exception package
     * also saves that header to the cache for later header-less packages. Errors are caught
     * inside; the stack is posted to StatAgent only when Logger.hasBit(level, 2) holds.
     */
    private static JSONObject fillHeaderInfo(Context context, JSONObject json) throws Exception{
        if (context == null || json == null) {
            return json;
        }
        try{
            JSONObject originalHeader = null;
            String defaultKey = Logger.getAppKey(context);
            boolean isException = json.has("exception");

            if (json.has("header")) {
                originalHeader = json.getJSONObject("header");
            }

            // A header's own k overrides the context's app key, so header caching and lookup use
            // the package's own key.
            if (originalHeader != null && originalHeader.has("k")) {
                defaultKey = originalHeader.getString("k");
            }
            JSONObject header = null;
            if (originalHeader == null) {
                header = CacheStore.loadHeader(context, defaultKey);
                JsonUtil.putValue(header, "noH", "1");
                if (header != null) {
                    json.put("header", header);
                }
            } else {
                if (isException) {
                    CacheStore.saveHeader(context, defaultKey, originalHeader);
                }
                header = originalHeader;
            }
            if (null == header){
                header = originalHeader;
            }

            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            try{
                // Each call adds a fresh lowercase UUID as tti, the device ids, and the send
                // counter for the header's k. dm1 is set only for a non-empty device id.
                String appKey =  header.getString("k");
                // cpi is the process name and the current thread id joined by an underscore.
                String cpi = Logger.getProcessName(android.os.Process.myPid()) + "_"+ Thread.currentThread().getId();
                JsonUtil.putValue(header, "tti", UUID.randomUUID().toString().toLowerCase());
                String deviceId =  DeviceInfo.getDeviceId(appContext, 24);
                if(!TextUtils.isEmpty(deviceId)) {
                    JsonUtil.putValue(header, "dm1", deviceId);
                }
                JsonUtil.putValue(header, "oaid", DeviceIds.getOaid(appContext));
                JsonUtil.putValue(header, "gaid", DeviceIds.getGaid(appContext));
                JsonUtil.putValue(header, "dnp", (SdkConfig.getHttpClient() instanceof HttpClientAdapter) ? 1 : 0);

                long ttimes = getSendCount(appContext, appKey);
                header.put("tt", ttimes);

                JsonUtil.putValue(header, "cpi", cpi);
            }catch(Throwable e){
                if(Logger.hasBit(SdkConfig.getLogLevel(), 2)) {
                    StatAgent.postError(appContext, Logger.stackTraceOf(e),"dcsdk");
                }
                Logger.error("Network", "", e);
            }

            // LIP is added only when Logger.hasBit(level, 0) holds, and its value is the last
            // stored IP or null.
            if (Logger.hasBit(SdkConfig.getLogLevel(), 0)) {
                String lastIp = SharedPrefs.getString(appContext, "LastIP", null);
                JsonUtil.putValue(header, "LIP", lastIp);
            }

        }catch(Throwable e){
            if(Logger.hasBit(SdkConfig.getLogLevel(), 2)) {
                StatAgent.postError(appContext, Logger.stackTraceOf(e),"dcsdk");
            }
        }
        return json;
    }

    /**
     * Returns the shared PlogProtocol only for digit 1 or 2 at position i. Any other digit, a
     * non-digit or a position past the end gives null. Because protocolVersion is set on the
     * shared instance, the last matching digit wins: code "12" adds the same instance twice with
     * version 2.
     */
    private static UploadProtocol createProtocol(String idStr, int i) {
        if(idStr == null){
            return null;
        }
        // When i equals the length, the substring below throws and the catch returns null, the
        // same result as this early return for positions further out.
        if(idStr.length() < i){
            return null;
        }
        try {
            int id = Integer.parseInt(idStr.substring(i, i + 1));
            if (id == 1 || id == 2) {
                PlogProtocol.protocolVersion = id;
                if (PlogProtocol.instance == null) {
                    PlogProtocol.instance = new PlogProtocol();
                }
                return PlogProtocol.instance;
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * True once init has registered at least one protocol; a code with no digit 1 or 2 leaves it
     * false.
     */
    public static boolean isInitialized() {
        return protocols.size() != 0;
    }

    /**
     * Sends only if the report lock is free right now. A busy lock returns false without waiting,
     * and this method does not store the package.
     */
    public static boolean sendNow(Context context, JSONObject json) {
        Logger.info("QHStatAgent", "sendNow 实时上报");
        ReportLock lock = ReportLock.open(appContext, "report");
        try {
            if (lock.tryLock()) {
                return sendData(context, json);
            }
        } catch (Throwable e) {
            Logger.error("Network", "", e);
        } finally {
            lock.unlock();
            lock.close();
        }
        return false;
    }

    /**
     * Reads the first stored package, sends it and removes it, repeating until the store is empty
     * or a send fails. n counts failed removals across empty, unparsable and sent packages alike;
     * at the third one, the whole store is cleared and the loop ends.
     */
    public static void sendAllCached() {
        Logger.info("Network", "get next Package");
        int n = 0;

        while (true) {
            if (Uploader.store == null) {
                Uploader.init(appContext);
            }
            byte[] buf = Uploader.store.readPackage(appContext);
            // An empty buffer ends the drain.
            if(buf.length <= 0){
                return;
            }
            JSONObject json = null;
            try {
                String bodystr = Logger.bytesToString(buf);

                // An empty {} package is removed without being sent.
                if(bodystr.equals("{}")) {
                    if (!Uploader.removeFirst(appContext) && ++n >= 3) {
                        Uploader.store.clear();
                        return;
                    }
                    continue;
                }
                json = new JSONObject(bodystr);

                Logger.info("QHStatAgent", "FileData: " + json.toString());


            } catch (Throwable e) {
                // An unparsable package is logged as hex and removed, so one bad entry does not
                // stop the rest.
                Logger.info("QHStatAgent", Logger.bytesToHex(buf));
                Logger.error("Network", "", e);
                if (!Uploader.removeFirst(appContext) && ++n >= 3) {
                    Uploader.store.clear();
                    return;
                }
                if(Logger.hasBit(SdkConfig.getLogLevel(), 2)) {
                    StatAgent.postError(appContext, Logger.stackTraceOf(e),"dcsdk");
                }
                continue;
            }

            try {
                boolean ok = sendData(appContext, json);
                StatAgent.setUploadFailed(!ok);
                // When SdkConfig.hasFeature(2) holds, a package is removed even after a failed
                // send. Otherwise a failure leaves it stored and ends the drain until a later
                // call.
                if (ok || SdkConfig.hasFeature(2)) {
                    if (!Uploader.removeFirst(appContext)) {
                        Logger.info("Network", "上报成功，删除数据失败，失败次数为：" + (n + 1));
                        if (++n >= 3) {
                            Logger.info("Network", "连续上报失败3次，删除文件");
                            if (Uploader.store == null) {
                                Uploader.init(appContext);
                            }
                            Uploader.store.clear();
                            break;
                        }
                    }
                } else {
                    return;
                }
            } catch (Throwable e) {
                // A send that throws marks the upload as failed and stops the drain.
                Logger.error("Network", "Got exception while trying to submit event data: " + json.toString(), e);
                StatAgent.setUploadFailed(true);
                break;
            }
        }
    }
}
