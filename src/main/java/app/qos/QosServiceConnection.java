/*
 * Receives the bound service, asks whether it is enabled and, if so, starts an OaidReader thread
 * that fills the shared result slot and releases the latch. The connection is unbound in finally
 * right after that check, whatever the outcome. When the service is disabled or the check throws,
 * nothing counts the latch down, so the waiting fetchOaid call runs to its timeout.
 */
package app.qos;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

class QosServiceConnection implements ServiceConnection {

    final OaidFetcher fetcher;
    final String[] results;
    final CountDownLatch latch;

    QosServiceConnection(OaidFetcher fetcher, String[] results, CountDownLatch latch) {
        this.fetcher = fetcher;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // A null binder gives null here, so the isEnabled call throws NullPointerException, which
        // the Throwable catch absorbs.
        OaidService oaidService = OaidService.Stub.asInterface(service);

        try {
            boolean isEnable = oaidService.isEnabled();

            if (isEnable) {
                new Thread(new OaidReader(this, oaidService)).start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                fetcher.context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
