/*
 * Resolves a push server address for the current network. It keeps a cache of server lists keyed
 * by network kind, plus the WiFi SSID, and refreshes that cache over HTTP through a Volley queue.
 * loadConfig() answers from the cache through pickServer() when it can. Otherwise fetchConfig()
 * and requestConfig() send a dispatcher request, and the response listener runs parseResponse() to
 * fill the cache before the callback picks again. PushClientConfig.isSupportOpenApi() chooses
 * between a plain-text host list and a JSON reply. The cache is touched only under the instance
 * lock, and results reach callers only through ConfigListener.
 */
package com.qihoo.c.dispatch;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.pushsdk.volley.RequestQueue;
import com.qihoo.pushsdk.volley.Response;
import com.qihoo.pushsdk.volley.VolleyError;
import com.qihoo.pushsdk.volley.toolbox.StringRequest;
import com.qihoo.pushsdk.volley.toolbox.Volley;
import com.qihoo.qdas.QDasManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchManager {
    private static final String TAG = "a";

    /**
     * Kept as passed in, not converted to the application context.
     */
    private Context context;

    private RequestQueue requestQueue;

    /**
     * Holds the most recent request; each fetch overwrites it.
     */
    private StringRequest request;
    private DispatchSettings settings;

    /**
     * Server lists per dispatcher key, such as wifi:Office or other. Every read and write happens
     * under this object's monitor.
     */
    private Map<String, ServerList> configCache = new HashMap<String, ServerList>();

    private static DispatchManager instance = null;

    /**
     * Base URL chosen in the constructor; buildDispatchUrl() appends the query string to it.
     */
    private static String dispatchUrl = "https://dispatcher.example/v1/list/ip";


    /**
     * The open-API flag selects the list/get style of URL, and the test-server flag selects a
     * fixed test host. Otherwise a stored dispatcher URL is used unless it is empty. Any throwable
     * is reported to QDasManager instead of propagating.
     */
    private DispatchManager(Context context) {
        try {
            this.context = context;
            if (requestQueue == null) {
                requestQueue = Volley.newHttpsRequestQueue(context);
                requestQueue.start();
            }
            settings = DispatchSettings.getInstance();

            boolean isSupportOpenApi = SharePreferenceUtils.getInstance(context).getSupportOpenApi();
            if (isSupportOpenApi) {
                if(PushClientConfig.isIsTestServer()) {
                    dispatchUrl = "http://203.0.113.10/list/get";
                }else {
                    if(SharePreferenceUtils.getInstance(context.getApplicationContext()).getDispatcherUrl().equals("")){
                        dispatchUrl = "https://gateway.example/list/get";
                    }else
                        dispatchUrl = SharePreferenceUtils.getInstance(context.getApplicationContext()).getDispatcherUrl();
                }
            } else {
                if(PushClientConfig.isIsTestServer()) {
                    dispatchUrl = "http://203.0.113.20/v1/list/ip";
                }else {
                    if(SharePreferenceUtils.getInstance(context.getApplicationContext()).getDispatcherUrl().equals(""))
                        dispatchUrl = "https://dispatcher.example/v1/list/ip";
                    else
                        dispatchUrl = SharePreferenceUtils.getInstance(context.getApplicationContext()).getDispatcherUrl();
                }
            }
        }catch (Throwable t) {
            QDasManager.onError(context, t, "error_qihoo");

        }
    }

    /**
     * Double-checked creation; only the first caller's context is used.
     */
    public static DispatchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DispatchManager.class) {
                if (instance == null) {
                    instance = new DispatchManager(context);
                }
            }
        }

        return instance;

    }

    private interface FetchCallback {
        void onResult(boolean success);
    }

    /**
     * A known SSID is appended on WiFi so each WiFi network gets its own cache entry: wifi:Office
     * versus plain wifi when no SSID is readable.
     */
    private static String buildDispatcherKey(Context context) {
        String networkKind = getNetworkKind(context);

        if (networkKind.equals("wifi")) {
            String ssid = NetUtils.getSSID(context);
            if (!TextUtils.isEmpty(ssid)) {
                networkKind += ":" + ssid;
            }
        }
        LogUtils.d(TAG, "getDispatcherKey : " + networkKind);
        return networkKind;
    }

    /**
     * The app id is sent both as the product or app id and as the source parameter.
     */
    private void fetchConfig(String appId, String userId, String retryFlag, FetchCallback callback) {
        requestConfig(appId, PushClientConfig.getSDKVersion(), appId, userId, retryFlag, callback);
    }

    /**
     * WiFi takes precedence over the APN; an APN ending in wap, in any case, gives wap, and
     * everything else gives other.
     */
    private static String getNetworkKind(Context context) {
        boolean isWiFi = NetUtils.isWiFi(context);
        String apn = NetUtils.getNetworkType(context);
        if (isWiFi) {
            return "wifi";
        } else if (!TextUtils.isEmpty(apn) && apn.toLowerCase(Locale.getDefault()).endsWith("wap")) {
            return "wap";
        } else {
            return "other";
        }
    }

    /**
     * An empty URL returns without calling the callback. Otherwise the request skips the cache, so
     * every call reaches the server, and the URL doubles as the request tag.
     */
    private void requestConfig(String appId, String sdkVersion, String source,
                               String userId, String retryFlag, final FetchCallback callback) {

        String dispatchUrl = buildDispatchUrl(appId, sdkVersion, source, userId, retryFlag);
        if (TextUtils.isEmpty(dispatchUrl)) {
            return;
        }


        // If parsing throws, the failure is reported and the callback is told the fetch failed.
        request = new StringRequest(dispatchUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        LogUtils.i(TAG, "getPushConfigListByHttp response:" + result);
                        // parsed stays false only when parseResponse throws, so the failure result
                        // is sent only then. If callback.onResult(true) itself throws, the
                        // exception is reported but no second, failing result follows.
                        boolean parsed = false;
                        try {
                            parseResponse(result);
                            parsed = true;
                            callback.onResult(true);
                        }catch (Throwable t) {
                            QDasManager.onError(context, t, "error_qihoo");
                            if (!parsed) {
                                try {
                                    callback.onResult(false);
                                } catch (Throwable e) {
                                    QDasManager.onError(context, e, "error_qihoo");
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    // Network and HTTP errors reach the callback as failure; the VolleyError is
                    // not logged.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            callback.onResult(false);
                        } catch (Throwable t) {
                            QDasManager.onError(context, t, "error_qihoo");

                        }


                    }
                });
        request.setTag(dispatchUrl);
        request.setShouldCache(false);
        requestQueue.add(request);
    }


    /**
     * Builds a fresh server list from the reply and stores it under the current dispatcher key.
     * The stored list is replaced only when at least one valid entry was parsed, so an empty or
     * fully invalid reply leaves the old cache untouched. Storing resets the retry count and
     * stamps elapsedRealtime, which ServerList uses for expiry.
     */
    private synchronized void parseResponse(String response) throws JSONException {
        if(PushClientConfig.isSupportOpenApi(context)) {
            LogUtils.d(TAG, String.format("parserResponse:%s", response));
            if (TextUtils.isEmpty(response)) {
                return;
            }

            // The network is read again at parse time, so after a network change between request
            // and reply the servers are filed under the new network.
            String key = getNetworkKind(context);
            ServerList localEntry = configCache.get(buildDispatcherKey(context));
            if (localEntry == null) {
                localEntry = new ServerList();
            }

            List<PushConfig> pushConfigList = new ArrayList<PushConfig>();
            if (localEntry.isEmpty()) {
                pushConfigList = new ArrayList<>();
            }

            // one "ip" or "ip:port" entry per line
            String[] serverHosts = response.trim().split("\n");
            for (int i = 0; i < serverHosts.length; i++) {
                if (!TextUtils.isEmpty(serverHosts[i])) {
                    PushConfig pushConfig = new PushConfig();
                    pushConfig.setNetworkType(key);
                    String[] temp = serverHosts[i].split(":");
                    if (key.equals("wifi")) {
                        pushConfig.setServerHost(NetUtils.getSSID(context));
                    }
                    // A line without a colon gets port 80. For h:5222 the port is 5222, and any
                    // parts after a second colon are ignored. A non-numeric port throws inside the
                    // try, is reported, and the line is skipped. Hosts failing NetUtils.validate()
                    // are dropped in both branches.
                    if (temp.length > 0 && temp.length < 2) {
                        String ip = temp[0].toString().trim();
                        if (!NetUtils.validate(ip)) {
                            continue;
                        }
                        pushConfig.setServerIp(ip);
                        pushConfig.setServerPort(80);
                    } else if (temp.length >= 2) {
                        try {
                            String ip = temp[0].toString().trim();
                            LogUtils.d(TAG, String.format("parserResponse ip : [%s]", ip));
                            if (!NetUtils.validate(ip)) {
                                LogUtils.d(TAG, String.format("ip address is invalidate:%s", ip));
                                continue;
                            }

                            pushConfig.setServerIp(ip);
                            pushConfig.setServerPort(Integer.parseInt(temp[1].trim()));
                        } catch (Exception e) {
                            QDasManager.onError(context, e, "error_qihoo");

                            continue;
                        }
                    }

                    pushConfigList.add(pushConfig);
                }
            }

            if (!pushConfigList.isEmpty()) {
                localEntry.setLastUpdateTime(SystemClock.elapsedRealtime());
                localEntry.setRetryCount(0);
                String dispatcherKey = buildDispatcherKey(context);
                configCache.put(dispatcherKey, localEntry);
                localEntry.setServers(pushConfigList);
            }
        }else {
            LogUtils.d(TAG, String.format("parserResponse:%s", response));
            if (TextUtils.isEmpty(response)) {
                return;
            }

            String key = getNetworkKind(context);
            ServerList localEntry = configCache.get(buildDispatcherKey(context));
            if (localEntry == null) {
                localEntry = new ServerList();
            }

            List<PushConfig> pushConfigList = new ArrayList<PushConfig>();
            if (localEntry.isEmpty()) {
                pushConfigList = new ArrayList<>();
            }


            JSONObject json = new JSONObject(response);
            // Any errno other than "0" abandons the reply without touching the cache; optString
            // also turns a numeric 0 into "0".
            if (!TextUtils.equals(json.optString("errno"), "0")) {
                return;
            }

            // Without a data array, data is null and the loop throws; the response listener then
            // reports the fetch as failed.
            JSONArray data = json.optJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);

                if (item != null) {
                    PushConfig pushConfig = new PushConfig();
                    pushConfig.setNetworkType(key);
                    if (key.equals("wifi")) {
                        pushConfig.setServerHost(NetUtils.getSSID(context));
                    }
                    String ip = item.optString("ip");
                    // The port key is p; a missing or zero port becomes 80.
                    int port = item.optInt("p");

                    if (TextUtils.isEmpty(ip)) {
                        continue;
                    }
                    if (!NetUtils.validate(ip)) {
                        continue;
                    }
                    if (port == 0){
                        port = 80;
                    }
                    pushConfig.setServerIp(ip);
                    pushConfig.setServerPort(port);
                    pushConfigList.add(pushConfig);
                }
            }

            if (!pushConfigList.isEmpty()) {
                localEntry.setLastUpdateTime(SystemClock.elapsedRealtime());
                localEntry.setRetryCount(0);
                String dispatcherKey = buildDispatcherKey(context);
                LogUtils.d(TAG, "parserResponse put dispatcherKey:" + dispatcherKey);
                configCache.put(dispatcherKey, localEntry);
                localEntry.setServers(pushConfigList);
                LogUtils.d(TAG, "[pushConfigList]:" + pushConfigList.toString());
            }
        }
    }

    /**
     * Empty source, user, version or retry values are left out, and the values are appended as
     * they are, without URL encoding. For example, app id 42 with retry 1 and no user gives
     * base?appId=42&source=42&version=...&retry=1 in the non-open-API form.
     */
    private String buildDispatchUrl(String appId, String version, String source, String userId, String fetchType) {
        if(PushClientConfig.isSupportOpenApi(context)) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(dispatchUrl);
            urlBuilder.append("?product=").append(appId);
            if (!TextUtils.isEmpty(source)) {
                urlBuilder.append("&source=").append(source);
            }
            if (!TextUtils.isEmpty(userId)) {
                urlBuilder.append("&user=").append(userId);
            }
            if (!TextUtils.isEmpty(version)) {
                urlBuilder.append("&version=").append(1);
            }
            if (!TextUtils.isEmpty(fetchType)) {
                urlBuilder.append("&retry=").append(fetchType);
            }
            String result = urlBuilder.toString();
            LogUtils.d(TAG, String.format("DispatchURL:%s", result));
            return result;
        }else {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(dispatchUrl);
            urlBuilder.append("?appId=").append(appId);
            if (!TextUtils.isEmpty(source)) {
                urlBuilder.append("&source=").append(source);
            }
            if (!TextUtils.isEmpty(userId)) {
                urlBuilder.append("&user=").append(userId);
            }
            if (!TextUtils.isEmpty(version)) {
                urlBuilder.append("&version=").append(version);
            }
            if (!TextUtils.isEmpty(fetchType)) {
                urlBuilder.append("&retry=").append(fetchType);
            }
            String result = urlBuilder.toString();
            LogUtils.i(TAG, String.format("DispatchURL-new:%s", result));
            return result;
        }
    }

    /**
     * An entry whose retry count exceeds the retry interval is emptied first. A missing, expired
     * or empty entry yields null, which makes loadConfig fetch; isExpired() also empties the list.
     * Otherwise a random server from the list is returned.
     */
    private synchronized PushConfig pickServer(String key) {
        ServerList localEntry = configCache.get(key);
        if (localEntry == null) {
            return null;
        }

        if (localEntry.getRetryCount() > settings.getRetryInterval()) {
            localEntry.servers.clear();
        }
        if (localEntry.isExpired() || localEntry.isEmpty()) {
            return null;
        }

        int pos = AndroidUtils.randInt(0, localEntry.servers.size() - 1);

        return localEntry.servers.get(pos);
    }

    /**
     * load push config
     */
    public synchronized void loadConfig(final ConfigListener listener, final boolean needToServer) {

        if (listener == null) {
            return;
        }

        if (!NetUtils.networkIsConnected(context)) {
            listener.onConfigLoad(null, null, false, 1, needToServer);
            return;
        }

        final String key = buildDispatcherKey(context);
        ServerList localEntry = configCache.get(key);

        String fetchType = "";
        boolean fetchRemote = false;
        // Retry counts that are multiples of the retry interval (3, 6, 9 with an interval of 3)
        // bypass the cache and ask the server with retry=1. The count is not changed here.
        if (localEntry != null && localEntry.getRetryCount() > 0
                && ((localEntry.getRetryCount() % settings.getRetryInterval()) == 0)) {
            fetchRemote = true;
            fetchType = "1";
        }

        if (!fetchRemote) {
            PushConfig pushConfig = pickServer(key);
            if (pushConfig != null) {
                listener.onConfigLoad(localEntry, pushConfig, true, 0, needToServer);
                return;
            }
        }

        // This callback runs after loadConfig has returned and released the lock, so pickServer
        // and the synchronized block take the lock again.
        fetchConfig(settings.getProductId(), settings.getUserId(), fetchType, new FetchCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    PushConfig pushConfig = pickServer(key);
                    if (pushConfig != null) {
                        ServerList localEntry;
                        synchronized (DispatchManager.this) {
                            localEntry = configCache.get(key);
                        }
                        // The entry passed on is the one after the parse, which may differ from
                        // the one checked before the fetch.
                        listener.onConfigLoad(localEntry, pushConfig, true, 0, needToServer);
                        return;
                    } else {
                        listener.onConfigLoad(null, null, false, 3, needToServer);
                    }
                } else {
                    listener.onConfigLoad(null, null, false, 2, needToServer);
                }
            }
        });
    }

    /**
     * config load callback.
     */
    public interface ConfigListener {

        /**
         * serverList and config are null whenever success is false.
         */
        void onConfigLoad(ServerList serverList, PushConfig config,
                          boolean success, int error, boolean needToServer);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * After clearing, pickServer finds nothing, so the next connected loadConfig goes to the
     * server.
     */
    public synchronized void clearCache() {
        if (configCache != null) {
            configCache.clear();
        }
    }

}
