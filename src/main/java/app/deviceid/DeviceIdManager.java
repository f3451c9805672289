/*
 * Hands out device identifiers through DeviceIdService: IMEI, serial, Android ID and OAID. The
 * reads are delegated to an IdReader, and results are kept in IdReader's static fields so later
 * calls skip the read. init must run before any getter, because it creates the reader and the
 * ActiveMonitor, registers a receiver for BroadcastHub.ACTIONS that routes into onActive, and
 * starts the monitor. OAID is resolved off the caller's thread by OaidFetcher and delivered only
 * through the callback.
 */
package app.deviceid;

import app.AppConfig;
import app.OaidCallback;
import app.util.Log2;
import app.util.ThreadPools;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;

public final class DeviceIdManager implements BroadcastHub.Listener, DeviceIdService {
    /**
     * Shared pool from ThreadPools; getOAID queues its work here so the calling thread never waits
     * on the fetch.
     */
    private static ExecutorService executor = ThreadPools.getExecutor();
    private AppConfig config;
    private Context context;
    private IdReader idReader;
    private BroadcastHub broadcastHub;
    private ActiveMonitor activeMonitor;

    @Override
    public final String getDeviceId() {
        try {
            // Returns null in safe mode or on API 29 and above; otherwise it uses the static
            // cache, and only then reads. Any Throwable, including one raised because init never
            // ran, is logged and turned into a RuntimeException named after the method.
            if (config.isSafeMode()) {
                Log2.debug("getDeviceId now is safe mode");
                return null;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                Log2.debug("current os version is not support imei");
                return null;
            }
            if (!TextUtils.isEmpty(IdReader.imei)) {
                Log2.log(" user memory cache imei/meid");
                return IdReader.imei;
            }
            // The assignment both caches and returns the value; an empty result is not treated as
            // cached, so the next call reads again.
            return IdReader.imei = idReader.readId(idReader.context, IdType.IMEI, 2L, 172800000L);
        } catch (Throwable e) {
            Log2.log("getDeviceId", e);
        }
        throw new RuntimeException("getDeviceId");
    }

    @Override
    public final String getAndroidId() {
        try {
            if (!TextUtils.isEmpty(IdReader.androidId)) {
                Log2.log(" user memory cache androidID");
                return IdReader.androidId;
            }
            // Unlike IMEI and serial, there is no safe-mode or SDK check here, and readId gets
            // different arguments (1 and 0 instead of 2 and 172800000).
            return IdReader.androidId = idReader.readId(idReader.context, IdType.ANDROID_ID, 1L, 0L);
        } catch (Throwable e) {
            Log2.log("getAndroidId", e);
        }
        throw new RuntimeException("getAndroidId");
    }

    @Override
    public final String getSerial() {
        try {
            if (config.isSafeMode()) {
                Log2.debug("getSerial now is safe mode");
                return null;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                Log2.debug("current os version is not support serNo");
                return null;
            }
            if (!TextUtils.isEmpty(IdReader.serialNo)) {
                Log2.log(" user memory cache serNo");
                return IdReader.serialNo;
            }
            // Same gates, arguments and caching as getDeviceId, stored in IdReader.serialNo.
            return IdReader.serialNo = idReader.readId(idReader.context, IdType.SERIAL_NO, 2L, 172800000L);
        } catch (Throwable e) {
            Log2.log("getSerial", e);
        }
        throw new RuntimeException("getSerial");
    }

    /**
     * 初始化
     * 建议在application里初始化
     *
     * @param context 上下文, 建议传递application的context
     * @param config  配置
     */
    @Override
    public final void init(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
        // The reader is built from the fields just assigned, so context and config must be set
        // first.
        this.idReader = new IdReader(this.context, config);
        this.activeMonitor = new ActiveMonitor(context, config);

        broadcastHub = new BroadcastHub();
        // Adding this as a listener before registering the receiver means any broadcast that
        // arrives reaches onActive.
        broadcastHub.listeners.add(this);
        IntentFilter filter = new IntentFilter();
        for (String action : BroadcastHub.ACTIONS) {
            filter.addAction(action);
        }
        this.context.registerReceiver(new BroadcastHub.Receiver(broadcastHub), filter);

        // Starts the monitor only after the receiver is live; onActive restarts it for broadcast
        // types 1 and 2.
        activeMonitor.start();
    }

    /**
     * 建议在启动时回调，比如application oncreate
     *
     * @param callback oaid的回调
     */
    @Override
    public final void getOAID(OaidCallback callback) {
        try {
            // With no callback nothing is scheduled, since the result has nowhere to go.
            if (callback == null) {
                Log2.debug("getOAID callback is null ");
                return;
            }
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    IdReader reader = idReader;
                    try {
                        // The checks run on the pool thread; if the MSA SDK is disabled, the
                        // callback gets null at once.
                        if (!reader.config.isMsaSdkEnabled()) {
                            Log2.debug("getOAID msa sdk is disable ");
                            callback.onOaidResult(null);
                            return;
                        }
                        OaidFetcher fetcher = reader.oaidFetcher;
                        Context appContext = reader.context;
                        // The static cache is shared by every fetcher, so a hit answers without
                        // taking the file lock.
                        if (OaidFetcher.cachedInfo != null) {
                            Log2.log(" user memory cache oaid");
                            callback.onOaidResult(OaidFetcher.cachedInfo);
                            return;
                        }
                        fetcher.getIdWithLock(appContext, callback, IdType.OAID);
                    } catch (Throwable e) {
                        Log2.log("DeviceManager.getOAID occur  exceptioin", e);
                        try {
                            callback.onOaidResult(null);
                        } catch (Throwable t) {
                            Log2.log("getOAID callback", t);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Reached only if submit fails, for example when it is rejected; the callback is then
            // never called.
            Log2.log("getOAID", e);
        }
    }

    @Override
    public final void onActive(int type) {
        try {
            Log2.log("onActive:type %d ", type);
            // Types 1 and 2 restart the monitor, 3 refreshes the config, and any other value is
            // only logged.
            switch (type) {
                case 1:
                case 2:
                    activeMonitor.start();
                    break;
                case 3:
                    config.refresh();
                    break;
            }
        } catch (Throwable e) {
            Log2.log("onActive", e);
        }
    }
}
