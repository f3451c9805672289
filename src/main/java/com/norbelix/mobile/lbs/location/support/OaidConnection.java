/*
 * Queries the connected QoS service through IQosService. It records support in
 * DeviceUtils.oaidSupported, which lets fetchOaid skip binding once the service has reported no
 * support.
 */
package com.norbelix.mobile.lbs.location.support;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * Receives the QoS binder for DeviceUtils.fetchOaid and appfactory.DeviceUtils.getOaid. It writes
 * the OAID into the caller's shared holder and then releases the waiting latch.
 */
public final class OaidConnection implements ServiceConnection {
    private String packageName;
    private String[] oaidHolder;
    private CountDownLatch latch;

    public OaidConnection(final String packageName, final String[] holder, final CountDownLatch latch) {
        this.packageName = packageName;
        this.oaidHolder = holder;
        this.latch = latch;
    }

    /**
     * The holder is written only when the service is supported and ready; on every other path,
     * including exceptions, it keeps the caller's value. The countdown in finally wakes the waiter
     * on every connection instead of leaving it to time out.
     */
    public final void onServiceConnected(final ComponentName n, final IBinder s) {
        IQosService logway = IQosService.IQosServiceStub.asInterface(s);
        try {
            if (logway == null) {
                Log.e("DeviceUtils1", "oaid get error " + this.packageName + "-->service is null");
            } else if (!logway.isSupported()) {
                DeviceUtils.oaidSupported = false;
                Log.e("DeviceUtils1", "oaid get error " + this.packageName + "-->service not surpport");
            } else {
                DeviceUtils.oaidSupported = true;
                boolean id = logway.isReady();
                if (id) {
                    this.oaidHolder[0] = logway.getOaid();
                } else {
                    Log.e("DeviceUtils1", "oaid get error " + this.packageName + "-->service not ready");
                }
            }
        } catch (Throwable e) {
            Log.e("DeviceUtils1", "oaid get error " + this.packageName + "\n" + e.getMessage());
        } finally {
            this.latch.countDown();
        }

    }

    /**
     * Nothing is held here, because the caller unbinds after its wait.
     */
    public final void onServiceDisconnected(final ComponentName s) {
    }
}
