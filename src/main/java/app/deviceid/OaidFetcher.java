/*
 * Resolves the OAID once per process and passes the result to every waiting callback.
 * getIdWithLock runs under a cross-process file lock and reads a config type that picks between
 * disabled, local-first and API access. On the API path only one caller starts the MSA SDK call
 * while later callers queue weakly held callbacks. The SDK answer, an SDK failure or a 3-second
 * timeout all end in notifyCallbacks, which caches the result, clears the queue and persists a
 * non-null value. Cache, queue and in-flight flag are static, so all instances share them.
 */
package app.deviceid;

import app.AppConfig;
import app.DeviceInfo;
import app.OaidCallback;
import app.util.ConfigUpdater;
import app.util.FileLock;
import app.util.Log2;
import app.util.Task;
import app.util.ThreadPools;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OaidFetcher {
    /**
     * Guards fetching, callbacks and the cachedInfo check, so a caller either sees the cached
     * result or is already queued when notifyCallbacks runs.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Also read without the lock by DeviceIdManager and loadLocalOaid; volatile so those reads see
     * the latest write.
     */
    static volatile DeviceInfo cachedInfo;
    /**
     * Weak references: a callback whose holder has been collected is skipped at notify time.
     */
    private static List<WeakReference<OaidCallback>> callbacks = new CopyOnWriteArrayList<>();
    private static volatile CountDownLatch latch;
    /**
     * True from the moment one caller claims the fetch until notifyCallbacks resets it.
     */
    private static volatile boolean fetching;
    /**
     * No core threads, idle threads end after 60 s, and SynchronousQueue hands each task straight
     * to a new or idle thread.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadPools.NamedThreadFactory());
    IdReader idReader;
    private Context context;
    private AppConfig config;

    public OaidFetcher(Context context, IdReader idReader, AppConfig config) {
        this.context = context;
        this.config = config;
        this.idReader = idReader;
    }

    /**
     * 从各种地方，比如缓存文件、msa sdk回调等 获取oaid
     */
    final void getIdWithLock(Context context, OaidCallback callback, final IdType idType) {
        FileLock fileLock = null;
        boolean started = false;
        try {
            // The lock file in the config directory serialises this method across processes; it is
            // released in the finally block.
            fileLock = FileLock.acquire(context, "LD_SP_LOCK_FILE", config.getDirectory());
            fileLock.lock();
            //获取oaid的时候 先判断一下异常 通过接口获取 还是通过上次内存文件的
            long configType = IdReader.readConfigType(this.context, idType, 1L);
            Log2.log(idType.toString() + " get id current config  type is %d", configType);

            //如果禁用的，直接返回
            if (configType == 2L) {
                Log2.log(idType.toString() + " get id  now is disable");
                callback.onOaidResult(null);
                return;
            }

            // Type 3 prefers a stored value and falls through to the permission check if none is
            // stored.
            if (configType == 3L) {
                Log2.log(idType.toString() + " get id try use local info first");
                String value = IdReader.readLocal(this.context, idType);
                //如果本地存在 那么就用本地的
                if (!TextUtils.isEmpty(value)) {
                    cachedInfo = new DeviceInfo(value);
                    callback.onOaidResult(cachedInfo);
                    return;
                }
            }

            //判断本次调用之后 是否还能使用
            boolean hasPermission = IdReader.requestId(context, idType, 0L);

            //如果没有权限，直接返回本地的
            if (configType != 1L && !hasPermission) {
                //如果正在申请，那么等申请完成
                synchronized (lock) {
                    // A fetch already in flight is joined rather than answered locally, so this
                    // caller gets the fresh result.
                    if (fetching) {
                        Log2.log("now is calling msa sdk get oaid");
                        callbacks.add(new WeakReference<>(callback));
                        return;
                    }
                }
                //否则直接返回，使用本地
                Log2.log("cant not get oaid from api  try use local info");
                // May be null when nothing is cached or stored.
                DeviceInfo deviceInfo = loadLocalOaid(idType);
                callback.onOaidResult(deviceInfo);
                return;
            }

            Log2.log(idType.toString() + " cloud config Meet the conditions to obtain ID");
            //如果有权限，那么先判断一下是否有缓存，有则使用 ，无则获取
            Log2.debug(idType.toString() + " get id is  has permission true");
            synchronized (lock) {
                // lock 内读取，确保一致
                if (cachedInfo != null) {
                    Log2.log("getOAIDByMsaSDK  now deviceInfo is not null");
                    callback.onOaidResult(cachedInfo);
                    return;
                }
                callbacks.add(new WeakReference<>(callback));
                if (fetching) {
                    Log2.log("getOAIDByMsaSDK  now is calling msa sdk interface to get id");
                    return;
                }
                // started marks this call as the owner of the fetch, so the catch below notifies
                // every queued caller instead of only this one.
                fetching = true;
                started = true;
            }

            idReader.markPending(idType);
            //需要开启新线程开始异步
            executor.submit(new Task() {
                @Override
                public final void execute() {
                    Log2.log(idType.toString() + " try to get id from API");
                    try {
                        latch = new CountDownLatch(1);
                        // The listener reports through notifyCallbacks and then counts the latch
                        // down.
                        MdidSdkHelper.InitSdk(context, Log2.appId, new MdidListener(OaidFetcher.this));
                    } catch (Throwable t) {
                        Log2.log("callMsaSdk", t);
                        //如果出现异常，那么使用本地的id
                        latch.countDown();
                        notifyCallbacks(loadLocalOaid(idType));
                    }
                    try {
                        // 外层保证了 只接受一个线程的调用
                        if (!latch.await(3, TimeUnit.SECONDS)) {
                            //如果超时 使用本地的
                            Log2.log("getOAID timeout");
                            notifyCallbacks(loadLocalOaid(idType));
                        }
                    } catch (Exception e) {
                        Log2.log("await", e);
                    }
                }
            });
        } catch (Exception e) {
            Log2.log("getIdWithFileLock", e);
            // Only the owner empties the queue; otherwise this caller alone gets whatever is
            // cached, possibly null.
            if (started) {
                notifyCallbacks(null);
            } else {
                callback.onOaidResult(cachedInfo);
            }
        } finally {
            if (fileLock != null) {
                try {
                    // Unlock and close errors are swallowed so they cannot mask the result already
                    // delivered.
                    fileLock.unlock();
                    fileLock.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Checks the cache first, then the stored string, and fills the cache so later calls skip the
     * read; an empty stored value gives null without caching.
     */
    private DeviceInfo loadLocalOaid(IdType idType) {
        // 这里无需加锁，因为只要读到值就可以了
        if (cachedInfo != null) {
            return cachedInfo;
        }
        String oldId = IdReader.readLocal(context, idType);
        if (TextUtils.isEmpty(oldId)) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo(oldId);
        cachedInfo = deviceInfo;
        return deviceInfo;
    }

    private void notifyCallbacks(DeviceInfo deviceInfo) {
        synchronized (lock) {
            // A null result keeps any earlier cached value, but fetching is still reset so a later
            // call can start a new fetch.
            if (deviceInfo != null) {
                cachedInfo = deviceInfo;
            }
            fetching = false;
            Log2.log("notify OAID callback.list.size is %d", callbacks.size());
            for (WeakReference<OaidCallback> weakReference : callbacks) {
                OaidCallback callBack = weakReference.get();
                if (callBack == null) {
                    Log2.log("callDeviceIdCallBack.callBack is null");
                } else {
                    try {
                        // Each callback is guarded separately, so one that throws does not stop
                        // the rest.
                        callBack.onOaidResult(deviceInfo);
                    } catch (Throwable e) {
                        Log2.log("callDeviceIdCallBack", e);
                    }
                }
            }
            callbacks.clear();
        }
        if (deviceInfo == null) {
            Log2.log("complete deviceInfo is null");
            return;
        }
        // Only a non-null result is persisted, and only after ConfigUpdater signals completion.
        ConfigUpdater.update(context, config.getDirectory(), new OaidReadyCallback(this, deviceInfo));
    }

    /**
     * MSA SDK listener; with a null supplier it returns without notifying or counting down, so the
     * waiting task ends by timeout.
     */
    static final class MdidListener implements IIdentifierListener {
        private final OaidFetcher fetcher;

        MdidListener(OaidFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public final void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            if (idSupplier == null) {
                Log2.log("idSupplier is null");
                return;
            }
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            Log2.log("isSupport is %b oaid is %s; vaid is %s; aaid is %s", isSupport, oaid, vaid, aaid);
            DeviceInfo deviceInfo = new DeviceInfo(oaid, vaid, aaid);
            fetcher.notifyCallbacks(deviceInfo);
            // Counted down after notifying, so the waiting task never sees a timeout for a result
            // that was already delivered.
            latch.countDown();
            try {
                idSupplier.shutDown();
            } catch (Exception e) {
                Log2.log("shutDown", e);
            }
        }
    }

    /**
     * Once ConfigUpdater completes, saves the result's string form under IdType.OAID through
     * IdReader.
     */
    static final class OaidReadyCallback implements ConfigUpdater.Callback {
        final OaidFetcher fetcher;
        final DeviceInfo info;

        OaidReadyCallback(OaidFetcher fetcher, DeviceInfo info) {
            this.fetcher = fetcher;
            this.info = info;
        }

        @Override
        public final void onComplete() {
            fetcher.idReader.save(IdType.OAID, info.toString());
        }
    }

}
