/*
 * Looks up the OAID by binding to a service in this app's own package, then waits on a latch that
 * QosServiceConnection and OaidReader release once the value is read. fetchOaid blocks the calling
 * thread. getOaidAsync therefore runs it on a lazily created single-thread executor and returns
 * the result to the main thread through handler, via AsyncOaidTask and CallbackRunner.
 */
package app.qos;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class OaidFetcher {

    final Context context;
    ExecutorService executor;
    Handler handler;


    public OaidFetcher(Context cxt) {
        context = cxt;
    }

    public String fetchOaid(int timeout, TimeUnit unit) throws InterruptedException {

        // This one-slot array is shared with the connection so the reader thread can hand back its
        // value.
        final String[] results = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);

        ServiceConnection conn = new QosServiceConnection(this, results, latch);
        Intent intent = new Intent("com.qihoo360.qos.QosService");
        intent.setPackage(context.getPackageName());
        try {
            // A bind failure or exception returns "" at once instead of waiting.
            boolean bindResult = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (!bindResult) {
                Log.e("app", "unable bind qos service");
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // The result of await is ignored. If the service reports it is not enabled, nothing
        // releases the latch, so this waits the full timeout and returns null.
        latch.await(timeout, unit);
        return results[0];
    }

    public void getOaidAsync(Callback callback) {
        // The class lock guards creation of the executor and handler; CallbackRunner sets executor
        // back to null after each result.
        synchronized (OaidFetcher.class) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }

        String[] results = new String[1];
        executor.execute(new AsyncOaidTask(this, results, callback));
    }

    public interface Callback {
        void onResult(String oaid);
    }
}
